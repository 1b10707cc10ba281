/*
 * Imports the bundled anime_info XML resource into the database through DBConn, one Anime per
 * record. The first attribute value of each start tag names the field that the following text
 * belongs to. An id field starts a new Anime and a permalink field inserts it, so within a record
 * id must come first and permalink last. Titles whose name is already stored are skipped with the
 * isExist flag. The database is opened once for the whole pass and closed in finally.
 */
package net.dorvadex;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XParser {

    private static final String NAME = "name";
    private static final String IMAGE = "image";
    private static final String DESCRIPTION = "description";
    private static final String PERMALINK = "permalink";
    private static final String GENRE = "genres";
    private static final String STATUS = "status";
    private static final String ID = "id";
    /**
     * Static, so constructing a new XParser replaces the context that every instance uses.
     */
    private static Context c = null;

    public XParser(Context context) {
        c = context;
    }

    public void importEntries() throws XmlPullParserException, IOException {
        Anime anime = null;
        String tag = null;
        boolean isExist = false;
        DBConn animeDb = null;
        try {
            XmlResourceParser xpp = c.getResources().getXml(R.xml.anime_info);
            int eventType = xpp.getEventType();
            animeDb = new DBConn(c);
            animeDb.open();
            animeDb.getEntryCount();
            // Any failure while reading stops the parsing
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    // Do nothing
                } else if (eventType == XmlPullParser.START_TAG) {
                    // Reads the first attribute's value, not the element name, as the field name.
                    // A start tag without attributes throws here, and the outer catch ends the
                    // import.
                    tag = xpp.getAttributeValue(0);
                } else if (eventType == XmlPullParser.TEXT) {
                    if (ID.equals(tag)) {
                        System.gc();
                        // Each id field starts a new record object; the id text itself is only
                        // logged.
                        anime = new Anime();
                        Log.d("DEBUG", xpp.getText());
                    } else if (NAME.equals(tag) && xpp.getText() != null) {
                        // isExist marks the rest of the record to be skipped. It is set when the
                        // name is already stored and cleared at permalink. The name must
                        // therefore come before the other fields.
                        if (!animeDb.isEntryExist(xpp.getText())) {
                            anime.setName(xpp.getText());
                            Log.d(tag, xpp.getText());
                        } else {
                            isExist = true;
                        }
                    } else if (IMAGE.equals(tag) && xpp.getText() != null) {
                        // A failed image fetch is logged, and the record continues without a
                        // thumbnail.
                        try {
                        if (!isExist) {
                            anime.setThumbnail(xpp.getText());
                        }
                        } catch (Exception e) {
                            Log.d("Debug", "FileNotFound");
                        }
                    } else if (DESCRIPTION.equals(tag) && xpp.getText() != null) {
                        if (!isExist) {
                            anime.setDescription(xpp.getText());
                            Log.d(tag, xpp.getText());
                        }
                    } else if (GENRE.equals(tag) && xpp.getText() != null) {
                        if (!isExist) {
                            Log.d(tag, xpp.getText());
                            anime.setGenre(xpp.getText());
                        }
                    } else if (STATUS.equals(tag) && xpp.getText() != null) {
                        if (!isExist) {
                            Log.d(tag, xpp.getText());
                            anime.setStatus(xpp.getText());
                        }
                    } else if (PERMALINK.equals(tag) && xpp.getText() != null) {
                        if (!isExist) {
                            Log.d(tag, xpp.getText());
                            anime.setPermalink(xpp.getText());
                            // The permalink ends a record, so it is inserted here; createEntry
                            // checks the name against the database again.
                            int rowId = animeDb.createEntry(anime);
                            Log.d(tag, String.valueOf(rowId));
                        } else {
                            // Clears the skip flag so that the next record is read normally.
                            isExist = false;
                        }
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception ex) {
            Logger.getLogger(XParser.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                // animeDb is still null if reading the resource fails before it is created. The
                // exception that close then throws is caught and logged below.
                animeDb.close();
            } catch (Exception e) {
                Logger.getLogger(XParser.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }
}
