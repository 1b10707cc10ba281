/*
 * Robolectric tests of the stored catalogue. XParser.importEntries fills the table through DBConn.
 * Anime builds a thumbnail from an image link. DBConn.getData reads titles back whose names start
 * with the given text. Every query opens and closes its own DBConn through the helper stored.
 */
package net.dorvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closing in finally keeps the connection from staying open if getData throws; an empty tag
     * returns every stored title, as the import test shows.
     */
    private ArrayList<Anime> stored(String tag) throws Exception {
        DBConn db = new DBConn(context).open();
        try {
            return db.getData(tag);
        } finally {
            db.close();
        }
    }

    private static String site(String file) {
        // The path is relative, so the tests must run from the project root, where stubs/site
        // holds the sample pages and images.
        return new File("stubs/site/" + file).toURI().toString();
    }

    @Test
    public void importStoresEveryBundledTitleOnce() throws Exception {
        new XParser(context).importEntries();

        ArrayList<Anime> titles = stored("");
        assertEquals(4, titles.size());
        Anime first = titles.get(0);
        assertEquals("Comet Riders", first.getName());
        assertEquals("Three couriers race cargo between the moons of a gas giant.", first.getDescription());
        assertEquals("Action, Space", first.getGenre());
        assertEquals("Finished", first.getStatus());
        assertEquals("http://localhost:8000/comet-riders.xml", first.getPermalink());
        assertEquals("Iron Tide", titles.get(3).getName());

        // A second import still leaves four rows, so repeating importEntries adds no duplicates.
        new XParser(context).importEntries();
        assertEquals(4, stored("").size());
    }

    @Test
    public void titleFromALinkKeepsA50PixelThumbnailThroughTheTable() throws Exception {
        Anime anime = new Anime("Comet Riders", site("comet-riders.png"), "desc", "genre", "status", "link");
        Bitmap thumbnail = anime.getThumbnail();
        assertEquals(50, thumbnail.getWidth());
        assertEquals(50, thumbnail.getHeight());

        DBConn db = new DBConn(context).open();
        db.createEntry(anime);
        db.close();
        Bitmap back = stored("Comet").get(0).getThumbnail();
        assertEquals(50, back.getWidth());
        // Reading the centre pixel at (25, 25) checks that the colour survives the round trip
        // through the stored PNG bytes.
        assertEquals(Color.rgb(200, 40, 40), back.getPixel(25, 25));

        // setThumbnail throws on a link that can't be read and leaves the earlier bitmap in place.
        assertThrows(IOException.class, () -> anime.setThumbnail(site("missing.png")));
        assertSame(thumbnail, anime.getThumbnail());

        // Unlike setThumbnail, the constructor does not throw on a bad link; it leaves the
        // thumbnail null.
        assertNull(new Anime("Iron Tide", site("missing.png"), "desc", "genre", "status", "link").getThumbnail());
        Anime blank = new Anime();
        blank.setDefault();
        // setDefault leaves the thumbnail null as well.
        assertNull(blank.getThumbnail());
    }

    @Test
    public void titlesWithoutImageAreStoredWithoutThumbnailEvenUnderALongerName() throws Exception {
        Anime anime = new Anime();
        anime.setName("Iron Tide");
        Anime shorter = new Anime();
        shorter.setName("Iron");
        DBConn db = new DBConn(context).open();
        db.createEntry(anime);
        db.createEntry(shorter);
        db.close();

        // Both names start with "Iron", so both rows come back. Neither was stored with an image,
        // so the thumbnail reads back as null rather than as an empty bitmap.
        ArrayList<Anime> titles = stored("Iron");
        assertEquals(2, titles.size());
        assertNull(titles.get(0).getThumbnail());
    }
}
