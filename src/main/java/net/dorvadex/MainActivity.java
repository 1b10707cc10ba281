/*
 * Main screen: searches stored titles by name prefix and shows them in a list with thumbnails,
 * alongside a banner ad and an interstitial ad. onCreate loads the stored rows (at most 30) into
 * the static animeList. It then starts LongOperation to import the bundled XML into the database
 * on a worker thread, and shows a progress dialog that onPostExecute, or a later onResume,
 * cancels. The search button reloads animeList from DBConn and sets a new adapter. Tapping a row
 * opens ListActivity with that title's name and permalink. animeList, dialog and adapter are
 * static, so every instance of the activity shares them.
 */
package net.dorvadex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity implements View.OnClickListener {

    private static final String KEY_TABLE = "table";
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private EditText editText;
    private Button btn;
    /**
     * An ArrayAdapter keeps the list object it was built on. A search replaces this reference, so
     * only adapters created after the search see the new rows.
     */
    private static List<Anime> animeList;
    /**
     * Holds only the latest dialog from loadProgress. A later call replaces it, so pauseProgress
     * can cancel only the newest one.
     */
    private static ProgressDialog dialog;
    private static ArrayAdapter<Anime> adapter;
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_DESC = "description";
    private static final String COLUMN_GENRE = "genres";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_PERMALINK = "permalink";
    private ListView lv;
    private InterstitialAd interstitial;
    private AdView adView;
    /**
     * Checked in onResume so the import dialog is not cancelled while the import is still running.
     */
    private AsyncTask thread;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Create an ad.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);

        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        layout.addView(adView);

        // Create an ad request with the emulator and a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("a23e56a5")
                .build();

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Find EditText
        editText = (EditText) findViewById(R.id.editText);
        // Initialize ArrayList for ListView
        animeList = new ArrayList<Anime>();

        // Loads the startup list with an empty prefix, which means every stored title, at most 30.
        // If this fails, animeList stays the empty list made above.
        DBConn data = new DBConn(this);
        try {
            data.open();
            animeList = data.getData("");
        } catch (Exception ex) {
            Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            data.close();
        }

        // Button id
        btn = (Button) findViewById(R.id.btnSearch);
        btn.setOnClickListener(this);
        
        // Imports the bundled XML into the database on a worker thread. The list built below uses
        // the rows loaded above, so imported titles appear only after a search.
        // The progress dialog shows until LongOperation has finished.
        thread = new LongOperation().execute("");
        // Showing the dialog after execute still works, because onPostExecute runs on this same
        // main thread and cannot run before onCreate returns. The title and message are both
        // KEY_TABLE.
        loadProgress(this, KEY_TABLE, KEY_TABLE, true);
        adapter = new MyCustomAdapter();
        lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(adapter);
    }

    /**
     * Builds a new adapter over the current animeList instead of refreshing the old one, because
     * the old adapter still holds the previous list object. The static adapter field is not
     * changed here.
     */
    private void populateListView() {
        ArrayAdapter<Anime> adapter = new MyCustomAdapter();

        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on LongOperation's worker thread. Errors are logged and not rethrown, so the task
     * always reaches onPostExecute.
     */
    private void populateDB() {
        XParser xparse = new XParser(this);
        try {
            xparse.importEntries();
        } catch (XmlPullParserException ex) {
            Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Also cancels the dialog shown by onItemClick, once the user returns from ListActivity.
        // The import's dialog stays while the import runs.
        if (thread.getStatus() == AsyncTask.Status.FINISHED) {
            pauseProgress();
        }
        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
        // Shows the interstitial on each resume once it has loaded.
        displayInterstitial();
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    public void onPause() {
        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener is registered only on btnSearch, so this dialog always reaches the dismiss
        // in the finally below.
        final ProgressDialog dialog = ProgressDialog
                .show(this, "", "Loading. Please wait...", true);
        switch (id) {
            case R.id.btnSearch:
                DBConn data = new DBConn(this);
                try {
                    data.open();
                    // The typed text is used as a name prefix, so an empty box lists every title,
                    // up to 30.
                    animeList = data.getData(editText.getText().toString());
                    populateListView();
                } catch (Exception e) {
                    Log.d("DEBUG", "EROOOORRR");
                    Toast.makeText(this, "Search failed", Toast.LENGTH_SHORT).show();
                } finally {
                    data.close();
                    dialog.dismiss();
                }
        }
    }

    private void loadProgress(MainActivity activity, String title, String msg, boolean indeterminate) {
        dialog = ProgressDialog.show(activity, title, msg, indeterminate);
    }

    /**
     * Cancels whichever dialog loadProgress stored last; before the first call there is nothing to
     * cancel.
     */
    private void pauseProgress() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * doInBackground runs populateDB off the main thread, and onPostExecute cancels the import
     * dialog on the main thread.
     */
    private class LongOperation extends AsyncTask {

        Context context;

        public LongOperation() {
        }

        @Override
        protected String doInBackground(Object... params) {
            populateDB();
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            pauseProgress();
        }
    }

    /**
     * Counts the animeList object it was given at construction, while getView reads the static
     * field directly, so the two must still point at the same list.
     */
    private class MyCustomAdapter extends ArrayAdapter<Anime> implements AdapterView.OnItemClickListener {

        public MyCustomAdapter() {
            super(MainActivity.this, R.layout.list_row, animeList);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            View itemView = view;

            // Reuses the recycled row view when ListView passes one, and inflates list_row only
            // for a new row.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.list_row, parent, false);
            }

            //Find the anime to work with
            Anime currentAnime = animeList.get(position);

            // Fill the view
            ImageView imageView = (ImageView) itemView.findViewById(R.id.list_image);
            // A null thumbnail clears the image, so a recycled row does not show the previous
            // title's picture.
            imageView.setImageBitmap(currentAnime.getThumbnail());

            //The name and permalink
            TextView title = (TextView) itemView.findViewById(R.id.tvAnime);
            // A null name or permalink is printed as the text null.
            title.setText(currentAnime.getName() + " " + currentAnime.getPermalink());

            // Sets this same adapter as the list's click listener each time a row is drawn, so the
            // call repeats rather than adding listeners.
            lv.setOnItemClickListener(this);

            return itemView;
        }

        @Override
        public void onItemClick(AdapterView<?> av, View view, int pos, long i) {
            // Replaces the static dialog reference, so the dialog shown here is the one the next
            // onResume cancels.
            loadProgress(MainActivity.this, "", "Loading. Please wait...", true);
            // Reads the item from the list's current adapter, which after a search is a newer
            // adapter than this one.
            Anime anime = (Anime) av.getAdapter().getItem(pos);

            Intent episode = new Intent(MainActivity.this, ListActivity.class);
            episode.putExtra("title", anime.getName());
            episode.putExtra(COLUMN_PERMALINK, anime.getPermalink());
            startActivity(episode);

        }
    }
}
