package com.sollevia.saemagazine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import com.sollevia.saemagazine.activity.MainActivity;
import com.sollevia.saemagazine.webservice.Magazines;

import edu.cyrino.magazine.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import storeserver.StoreServer;

/**
 * Starts the sample store and the app's launcher activity, and finds the cells it shows.
 */
public final class StoreHelper {

    private StoreHelper() {
    }

    /** Starts the store stand-in; the app's list, cached by an earlier test, is dropped first. */
    public static HttpsServer startStore() throws Exception {
        Magazines.onLowMemory();
        // The store folder comes from the "store" system property, stubs/store by default.
        return StoreServer.start(new File(System.getProperty("store", "stubs/store")));
    }

    /** Runs the main looper, with short sleeps for the loaders' threads, until the test holds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep, about ten seconds; each idle runs what background
        // work posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check after the loop, so the answer reflects work posted during the
        // final sleep; false means it never held.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Launches MainActivity and waits until its first page's cells are filled. */
    public static MainActivity launchMain() throws InterruptedException {
        // setupActivity takes the activity through create, start and resume.
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idleUntil(() -> !cells(activity).isEmpty());
        return activity;
    }

    /** The shown cells (with a title), page by page, top left first. */
    public static List<View> cells(MainActivity activity) {
        return cells(activity.findViewById(R.id.pager));
    }

    /** The cells with a title under a view, top left first. */
    public static List<View> cells(View root) {
        List<View> cells = new ArrayList<View>();
        collect(root, cells);
        return cells;
    }

    private static void collect(View view, List<View> cells) {
        if (view.getId() == R.id.title) {
            // Empty titles are skipped, so slots without an issue don't count as cells.
            if (((TextView) view).length() > 0) {
                cells.add((View) view.getParent());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }
}
