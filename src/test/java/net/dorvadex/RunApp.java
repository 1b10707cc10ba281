/*
 * Runs the app without a device. main puts its arguments in a system property and runs this class
 * under JUnit, so Robolectric can build the activities; the single test then reads the arguments
 * back. Unlike the tests, nothing here pauses AsyncTask, so the work runs on real threads and the
 * code waits on a latch before printing. The process exits with 0 only when the test passed.
 */
package net.dorvadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches MainActivity under Robolectric as a device would and prints its
 * screen once the import is done. With a search text it types it and presses Search; with a row
 * number too it taps that row and prints the episode screen that opens.
 * mvn -q test-compile exec:java -Dexec.arguments=Comet,0
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private static final String ARGS = "net.dorvadex.RunApp.args";

    public static void main(String[] args) {
        // A system property carries the array because JUnit builds the test class itself and
        // passes it no arguments; put, rather than setProperty, keeps the value a String array.
        System.getProperties().put(ARGS, args);
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        // Only main sets this property, so start depends on being launched through main.
        String[] args = (String[]) System.getProperties().get(ARGS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForBackground();
        print(main);
        if (args.length == 0) {
            return;
        }
        ((TextView) main.findViewById(R.id.editText)).setText(args[0]);
        main.findViewById(R.id.btnSearch).performClick();
        ListView list = main.findViewById(R.id.list);
        System.out.println("Search \"" + args[0] + "\":");
        print(list, "  ");
        if (args.length == 1) {
            return;
        }
        int row = Integer.parseInt(args[1]);
        // The parsed row number is used as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Robolectric records the started intent but does not launch the screen, so a ListActivity
        // is built from that intent by hand.
        Intent episode = shadowOf(main).getNextStartedActivity();
        Activity episodes = Robolectric.buildActivity(ListActivity.class, episode).setup().get();
        waitForBackground();
        print(episodes);
    }

    /** AsyncTask runs its tasks one after another: this one ends when the earlier ones have. */
    private static void waitForBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Idling the main looper afterwards runs the tasks' onPostExecute steps, so the lists are
        // filled before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            // The cast assumes that every image set on an ImageView is a BitmapDrawable; a null
            // drawable prints as no image.
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            line += image == null ? " [no image]"
                    : " [image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + "]";
        }
        System.out.println(line);
        // A ListView is printed through its adapter rather than its children, since it may have
        // laid out none of its rows.
        if (view instanceof ListView) {
            Adapter adapter = ((ListView) view).getAdapter();
            System.out.println(indent + "  " + adapter.getCount() + " rows");
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row gets its index in the indent; for example, row 0 under indent "  "
                // prints with "    0 " in front.
                print(adapter.getView(i, null, (ViewGroup) view), indent + "  " + i + " ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
