/*
 * Two static helpers that share no state: one streams an image link into a Bitmap, and the other
 * compresses a Bitmap into PNG bytes for storage.
 */
package net.dorvadex.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads images from links and turns bitmaps into the bytes stored in the thumbnail column.
 */
public class RemoteUtil {

    /**
     * Opens the link and decodes the image it serves. A link that can't be opened throws.
     */
    public static Bitmap drawableFromUrl(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            // BitmapFactory.decodeStream returns null rather than throwing when the served bytes
            // are not an image, so callers can get null here.
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closing in finally releases the connection whether decoding succeeds or throws.
            in.close();
        }
    }

    /**
     * PNG bytes of the bitmap. A null bitmap throws NullPointerException.
     */
    public static byte[] byteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect and decoding gives back the
        // same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
