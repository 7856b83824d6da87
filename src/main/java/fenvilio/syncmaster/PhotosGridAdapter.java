package fenvilio.syncmaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Grid of the user's photos: each cell shows the photo's thumbnail and whether it is checked for
 * backup. The check state is read from the item whenever a cell is bound.
 */
public class PhotosGridAdapter extends ArrayAdapter<PhotoListItem> {

    private final int layout;

    public PhotosGridAdapter(Context context, int layout, List<PhotoListItem> photos) {
        super(context, layout, photos);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every bind must reset both the thumbnail and the check box;
        // otherwise a cell keeps showing the previous photo's state.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        PhotoListItem photo = getItem(position);

        loadPhoto((ImageView) view.findViewById(R.id.item_thumb), photo);
        checkItem(view, photo.isCheckedForBackup());
        return view;
    }

    public void checkItem(View view, boolean checked) {
        ((CheckBox) view.findViewById(R.id.item_check_box)).setChecked(checked);
    }

    /**
     * Shows the placeholder, then the photo's thumbnail once it is downloaded, unless the view was
     * bound to another photo in between.
     */
    static void loadPhoto(final ImageView view, final PhotoListItem photo) {
        // The tag records which photo the view shows now. onPostExecute compares it by identity,
        // so a late download for a view that was bound again is dropped.
        view.setTag(photo);
        // The placeholder replaces the previous photo's bitmap at once, before the download
        // starts.
        view.setImageResource(R.drawable.photo_loading);
        // The thread pool lets thumbnails download side by side instead of one after another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // With no thumbnail URL, the placeholder stays.
                if (photo.getThumbnail() == null)
                    return null;
                try (InputStream input = photo.getThumbnail().openStream()) {
                    return BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    // A failed download also returns null, which keeps the placeholder.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && view.getTag() == photo)
                    view.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
