/*
 * Lists the episode names of one title. onCreate reads the title and link extras, sets the screen
 * title, installs an empty string adapter, and only then starts LongOperation on the link. The
 * task fetches the episodes through AnimeUtil.episodeXML off the main thread. Its onPostExecute
 * runs on the main thread and appends each name to the adapter field that onCreate set.
 */
package net.dorvadex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Episode screen of one title, opened from MainActivity with the "title" and "permalink" extras.
 */
public class ListActivity extends android.app.ListActivity {

    /**
     * Used here only as the extra key for the link, so it must match the key the opening screen
     * puts the permalink under.
     */
    private static final String COLUMN_PERMALINK = "permalink";
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        // The episode XML is read on a worker thread and listed when it is done.
        new LongOperation().execute(getIntent().getStringExtra(COLUMN_PERMALINK));
    }

    private class LongOperation extends AsyncTask<String, Void, ArrayList<XAnime>> {

        /**
         * A link that fails is only logged, and the list stays empty.
         */
        @Override
        protected ArrayList<XAnime> doInBackground(String... params) {
            try {
                return new AnimeUtil().episodeXML(params[0]);
            } catch (Exception ex) {
                Logger.getLogger(ListActivity.class.getName()).log(Level.SEVERE, null, ex);
                // An empty list rather than null lets the loop in onPostExecute run without a null
                // check.
                return new ArrayList<XAnime>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<XAnime> episodes) {
            // Only names reach the adapter; each episode's link is dropped at this point.
            for (XAnime episode : episodes) {
                adapter.add(episode.getName());
            }
        }
    }
}
