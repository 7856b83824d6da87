/*
 * Holds one photo's id, its thumbnail and full-size URLs, and whether the user checked it for
 * backup. It is serializable, so lists of items can travel as intent extras. The String setters
 * and constructors parse URLs and leave the field null on malformed input. getThumbnail falls back
 * to the full URL.
 */
package fenvilio.syncmaster;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoListItem implements Serializable {
    //region - members -
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to empty rather than null, because equalTo calls id.equals.
     */
    private String id = "";
    private URL thumbnail = null;
    private URL url = null;
    private boolean checkedForBackup = false;
    //endregion ==========================================================================================================================================================================================

    //region - constructors -
    public PhotoListItem() {

    }

    /**
     * Each string is parsed by its setter, so a malformed thumbnail or url becomes null and is
     * logged instead of throwing.
     */
    public PhotoListItem(String id, String thumbnail, String url) {
        this.id = id;
        setThumbnail(thumbnail);
        setUrl(url);
    }

    public PhotoListItem(String id, String thumbnail, URL url) {
        this.id = id;
        setThumbnail(thumbnail);
        this.url = url;
    }

    public PhotoListItem(String id, URL thumbnail, String url) {
        this.id = id;
        this.thumbnail = thumbnail;
        setUrl(url);
    }

    public PhotoListItem(String id, URL thumbnail, URL url) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    //endregion ==========================================================================================================================================================================================

    //region - getters & setters -
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public URL getThumbnail() {
        // Example: an item built with a malformed thumbnail string but a valid url returns that
        // url here.
        return thumbnail == null ? url : thumbnail;
    }

    public void setThumbnail(URL thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        try {
            this.thumbnail = new URL(thumbnail);
        } catch (MalformedURLException e) {
            this.thumbnail = null;
            e.printStackTrace();
        }
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setUrl(String url) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            this.url = null;
            e.printStackTrace();
        }
    }

    public boolean isCheckedForBackup() {
        return checkedForBackup;
    }

    public void setCheckedForBackup(boolean checkedForBackup) {
        this.checkedForBackup = checkedForBackup;
    }

    //endregion ==========================================================================================================================================================================================

    public boolean equalTo(PhotoListItem item) {
        // A URL field is compared only when this item's own value is non-null, so the check is not
        // symmetric. If this thumbnail is null and the other's is set, they still count as equal.
        // URL.equals may resolve host names.
        boolean res = id.equals(item.id);

        if(thumbnail != null) res &= thumbnail.equals(item.thumbnail);
        if(url != null) res &= url.equals(item.url);

        return res;
    }
}
