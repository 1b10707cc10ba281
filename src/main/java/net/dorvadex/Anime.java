/*
 * Holds one title's text fields and a thumbnail bitmap, which is either fetched through RemoteUtil
 * from an image link and scaled to 50x50, or decoded from stored bytes with BitmapFactory. DBConn
 * reads rows back through the byte[] paths, and XParser fills fields through the setters. A failed
 * fetch or decode is caught and logged by every path except setThumbnail(String), which throws
 * IOException to its caller.
 */
package net.dorvadex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dorvadex.remote.RemoteUtil;

public class Anime {

    private String name;
    private Bitmap thumbnail;
    private String description;
    private String genre;
    private String status;
    private String permalink;

    public Anime() {
    }

    /**
     * Resets every text field to an empty string and fetches the thumbnail again. If the fetch
     * throws IOException, the thumbnail becomes null rather than keeping its old value, because b
     * starts as null and is assigned either way.
     */
    public void setDefault() {
        this.name = "";
        Bitmap b = null;
        try {
            b = RemoteUtil.drawableFromUrl("");
            b = Bitmap.createScaledBitmap(b, 50, 50, false);
        } catch (IOException ex) {
            Logger.getLogger(Anime.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.thumbnail = b;
        this.description = "";
        this.genre = "";
        this.status = "";
        this.permalink = "";
    }

    /**
     * Downloads the image and scales it to 50x50 pixels without filtering, the same size that
     * setThumbnail(String) produces. A failed download is only logged, and the thumbnail stays
     * null.
     */
    public Anime(String name, String image, String desc, String genre, String status, String permalink) {
        this.name = name;
        Bitmap b = null;
        try {
            b = RemoteUtil.drawableFromUrl(image);
            b = Bitmap.createScaledBitmap(b, 50, 50, false);
        } catch (IOException ex) {
            Logger.getLogger(Anime.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.thumbnail = b;
        this.description = desc;
        this.genre = genre;
        this.status = status;
        this.permalink = permalink;
    }

    /**
     * Builds a title from stored bytes. decodeByteArray returns null for bytes it cannot decode,
     * and a null array throws when its length is read; both cases leave the thumbnail null, and
     * the exception is caught here.
     */
    Anime(String name, byte[] thumbnail, String description, String genre, String status, String permalink) {
        this.name = name;
        try {
            this.thumbnail = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        } catch (Exception e) {
            Log.d("Debug", e.getMessage());
        }
        this.description = description;
        this.genre = genre;
        this.status = status;
        this.permalink = permalink;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Unlike the constructor, this lets IOException reach the caller and keeps the previous
     * thumbnail. XParser catches that exception for each record.
     */
    public void setThumbnail(String imageLinkToSetup) throws IOException {
        Bitmap b = RemoteUtil.drawableFromUrl(imageLinkToSetup);
        b = Bitmap.createScaledBitmap(b, 50, 50, false);
        this.thumbnail = b;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    /**
     * Called by DBConn.getData with the stored blob. Bytes that do not decode set the thumbnail to
     * null, while an exception keeps the earlier one.
     */
    void setThumbnail(byte[] thumbnail) {
        try {
        this.thumbnail = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        } catch (Exception e) {
            Log.d("NYARE!!!", e.getMessage());
        }
    }
}
