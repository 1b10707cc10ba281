/*
 * Robolectric tests of the main screen. Every AsyncTask the screens start is held on a paused
 * executor until finishBackground runs it. This lets a test check the loading dialogs both before
 * and after the work. The helpers read rows through each adapter view's tvAnime text, and search
 * types the text and presses Search. The episode test passes the started intent on to
 * ListActivity, with its link replaced by a local file.
 */
package net.dorvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tasks queue here instead of running, so no background work happens until finishBackground
     * calls runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdBackgroundTasks() {
        // Installed before each test builds its activity, so the tasks started during setup land
        // in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs what the screens handed to AsyncTask, then what they posted back. */
    private void finishBackground() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] rows(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Rows are built fresh from the adapter, so they show its current contents even when
            // the ListView has laid out no children.
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvAnime)).getText().toString();
        }
        return rows;
    }

    private static void search(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void startShowsStoredTitlesSearchBoxBannerAndMenu() throws Exception {
        // The import runs before the screen opens, so the four bundled titles are already stored
        // when it first lists them.
        new XParser(RuntimeEnvironment.getApplication()).importEntries();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.editText));
        assertNotNull(activity.findViewById(R.id.btnSearch));
        assertEquals(4, rows(activity.findViewById(R.id.list)).length);
        LinearLayout layout = activity.findViewById(R.id.linearLayout);
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
        // The dialog titled "table" stays open while start-up work is held and closes only once
        // finishBackground lets that work finish.
        Dialog table = ShadowDialog.getLatestDialog();
        assertEquals("table", shadowOf(table).getTitle());
        assertTrue(table.isShowing());
        finishBackground();
        assertFalse(table.isShowing());
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    @Test
    public void searchListsTheTitlesThatStartWithTheText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This test runs no import, yet the search below finds titles, so the start-up background
        // work must fill the table before any search.
        finishBackground();
        ListView list = activity.findViewById(R.id.list);

        search(activity, "Comet");
        // Each row shows the title name, a space, then its permalink.
        assertEquals("Comet Riders http://localhost:8000/comet-riders.xml", rows(list)[0]);
        assertEquals("Comet Garden http://localhost:8000/comet-garden.xml", rows(list)[1]);
        assertEquals(2, rows(list).length);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A search with no match empties the list and opens no dialog.
        search(activity, "Nothing");
        assertEquals(0, rows(list).length);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingARowOpensItsEpisodes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        finishBackground();
        search(activity, "Iron");
        ListView list = activity.findViewById(R.id.list);

        // After the "Iron" search, row 0 is Iron Tide, and its name and link travel as the "title"
        // and "permalink" extras.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent episode = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals("Iron Tide", episode.getStringExtra("title"));
        assertEquals("http://localhost:8000/iron-tide.xml", episode.getStringExtra("permalink"));
        // The tap also opens a loading dialog, which stays open until the main screen is paused
        // and resumed below.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The stored link points at a local server, so it is replaced with the file copy in
        // stubs/site before ListActivity reads it.
        episode.putExtra("permalink", new File("stubs/site/iron-tide.xml").toURI().toString());
        ListActivity episodes = Robolectric.buildActivity(ListActivity.class, episode).setup().get();
        finishBackground();
        assertEquals("Iron Tide", episodes.getTitle());
        assertEquals(2, episodes.getListAdapter().getCount());
        // The episode list holds only the names, such as "Episode 1: Harbour Bells", not their
        // links.
        assertEquals("Episode 1: Harbour Bells", episodes.getListAdapter().getItem(0));

        controller.pause().resume();
        assertFalse(loading.isShowing());
    }
}
