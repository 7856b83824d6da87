/*
 * Supplies a ViewPager with one ImageView page per photo in the shared list, creating pages on
 * demand and filling each through the grid's loadPhoto, which shows a placeholder and then the
 * downloaded thumbnail.
 */
package fenvilio.syncmaster;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per photo being backed up, showing the photo.
 */
public class BackupPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Read on every getCount and instantiateItem call, so changes to the list reach the pager only
     * after notifyDataSetChanged.
     */
    private final List<PhotoListItem> photos;

    public BackupPagerAdapter(Context context, List<PhotoListItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The root of the pager_item layout must be an ImageView, or this cast fails.
        ImageView page = (ImageView) LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        PhotosGridAdapter.loadPhoto(page, photos.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key instantiateItem returns is the page view itself, so identity is the whole test.
        return view == object;
    }
}
