/*
 * Stores titles in one SQLite table and reads them back as Anime objects. Callers must call open()
 * first, which creates the helper and the writable database that every other method uses through
 * ourDatabase, and then close() afterwards. Names act as the key against duplicates: both insert
 * methods ask isEntryExist first and skip a name that is already stored. Thumbnails are written as
 * BLOB bytes from RemoteUtil and come back through Anime.setThumbnail(byte[]).
 */
package net.dorvadex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import net.dorvadex.remote.RemoteUtil;

public class DBConn {

    /**
     * Named _id, the row id column name that Android's cursor adapters expect.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_DESC = "description";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_STATUS = "status";
    public static final String KEY_PERMALINK = "permalink";
    private static final String DATABASE_NAME = "animedb";
    private static final String DATABASE_TABLE = "animetable";
    /**
     * Raising this makes the next open run DbHelper.onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private DbHelper ourHelper;
    private final Context ourContext;
    private SQLiteDatabase ourDatabase;

    /**
     * Returns the sum of the insert results, not a row count. Each insert adds the new row id, or
     * -1 on failure, so two new rows with ids 4 and 5 return 9. Every key is put again on each
     * pass, so no value carries over from the previous title in the reused ContentValues. Each
     * insert is visible to the next isEntryExist check, so a name repeated within the list is
     * stored once.
     */
    long createEntry(ArrayList<Anime> animeList) {
        ContentValues cv = new ContentValues();
        long count = 0;
        for (Anime a : animeList) {
            if (!isEntryExist(a.getName())) {
                Log.d("WOWOWOOWOWOWOW", "POGPOGPGOPGOPGO");
                cv.put(KEY_NAME, a.getName());
                cv.put(KEY_THUMBNAIL, a.getThumbnail() == null ? null : RemoteUtil.byteArrayFromBitmap(a.getThumbnail()));
                cv.put(KEY_DESC, a.getDescription());
                cv.put(KEY_GENRE, a.getGenre());
                cv.put(KEY_STATUS, a.getStatus());
                cv.put(KEY_PERMALINK, a.getPermalink());
                count += ourDatabase.insert(DATABASE_TABLE, null, cv);
            }
        }
        return count;
    }

    /**
     * The name must match a stored one exactly. Any query failure is logged and reported as not
     * existing.
     */
    public boolean isEntryExist(String entry) {
        boolean isExist = false;
        try {
            String COLUMNS[] = new String[]{KEY_NAME};
            // The name is bound as a ? argument, so quotes in a title need no escaping.
            Cursor c = ourDatabase.query(DATABASE_TABLE, COLUMNS, KEY_NAME + " = ?", new String[]{entry}, null, null, null);
            if (c != null) {
                int count = c.getCount();
                if (count > 0) {
                    isExist = true;
                }
                c.close();
            }
        } catch (Exception e) {
            Log.d("DEBUG", e.getMessage());
        }
        return isExist;
    }

    /**
     * Prefix search: tag followed by % matches names that start with tag, so an empty tag matches
     * every row, and the limit "30" caps the result. SQLite's LIKE ignores ASCII case by default,
     * so "ab" also matches "Abc". A % or _ inside tag acts as a wildcard.
     */
    ArrayList<Anime> getData(String tag) {
        ArrayList<Anime> animeData = new ArrayList<Anime>();
        String[] columns = new String[]{KEY_ROWID, KEY_NAME, KEY_THUMBNAIL, KEY_DESC, KEY_GENRE, KEY_STATUS, KEY_PERMALINK};
        Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + " LIKE ?", new String[]{tag + "%"}, null, null, null, "30");
        Log.d(tag, String.valueOf(c.getCount()));

        Anime anime = null;
        // Columns are read by position, following the order of the columns array: 1 is the name
        // and 6 is the permalink.
        while (c.moveToNext()) {
            try {
                // A fresh Anime is made for each row and added in finally. A row that throws while
                // being read is therefore still listed, with only the fields set before the
                // failure. NULL columns are skipped, leaving those fields null.
                anime = new Anime();
                if (c.getString(1) != null) {
                    anime.setName(c.getString(1));
                }
                if (c.getBlob(2) != null) {
                    anime.setThumbnail(c.getBlob(2));
                }
                if (c.getString(3) != null) {
                    anime.setDescription(c.getString(3));
                }
                if (c.getString(4) != null) {
                    anime.setGenre(c.getString(4));
                }
                if (c.getString(5) != null) {
                    anime.setStatus(c.getString(5));
                }
                if (c.getString(6) != null) {
                    anime.setPermalink(c.getString(6));
                }
            } catch (Exception e) {
                Log.d("DEBUGGG", e.getMessage());
            } finally {
                animeData.add(anime);
            }
        }
        c.close();
        return animeData;
    }

    /**
     * Returns the number of rows in the table.
     */
    int getEntryCount() {
        String[] columns = new String[]{KEY_ROWID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Null fields are left out, so their columns store NULL. The name column is NOT NULL, so a
     * null name makes insert return -1. The result is the new row id narrowed to int, or 0 when
     * the name is already stored.
     */
    int createEntry(Anime anime) {
        int count = 0;
        ContentValues cv = new ContentValues();
        Log.d("WOWOWOOWOWOWOW", "POGPOGPGOPGOPGO");
        if (!isEntryExist(anime.getName())) {
            if (anime.getName() != null) {
                cv.put(KEY_NAME, anime.getName());
            }
            try {
                // If this throws NullPointerException, the thumbnail key is left out and the row
                // is stored with a NULL thumbnail.
                cv.put(KEY_THUMBNAIL, RemoteUtil.byteArrayFromBitmap(anime.getThumbnail()));
            } catch (NullPointerException ne) {
                Log.d("Debug", "NO IMAGE");
            }
            if (anime.getDescription() != null) {
                cv.put(KEY_DESC, anime.getDescription());
            }
            if (anime.getGenre() != null) {
                cv.put(KEY_GENRE, anime.getGenre());
            }
            if (anime.getStatus() != null) {
                cv.put(KEY_STATUS, anime.getStatus());
            }
            if (anime.getPermalink() != null) {
                cv.put(KEY_PERMALINK, anime.getPermalink());
            }
            count += ourDatabase.insert(DATABASE_TABLE, null, cv);
        }
        return count;
    }

    public DBConn(Context c) {
        ourContext = c;
    }

    /**
     * getWritableDatabase creates the database file and runs onCreate on first use. Returning this
     * allows new DBConn(c).open() to be chained.
     */
    public DBConn open() throws Exception {
        ourHelper = new DbHelper(ourContext);
        ourDatabase = ourHelper.getWritableDatabase();
        return this;
    }

    /**
     * ourHelper is set only in open(), so open() must have been called before this.
     */
    public void close() {
        ourHelper.close();
    }

    /**
     * Holds the database name and version and creates the table; DBConn uses it only through
     * open() and close().
     */
    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Table creation
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT NOT NULL, " + KEY_THUMBNAIL + " BLOB, " + KEY_DESC + " TEXT, " + KEY_GENRE + " TEXT, " + KEY_STATUS + " TEXT, " + KEY_PERMALINK + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop the old table
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        }

    }
}
