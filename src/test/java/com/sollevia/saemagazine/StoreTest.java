package com.sollevia.saemagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import com.sollevia.saemagazine.activity.MainActivity;
import com.sollevia.saemagazine.loader.MagazinesRangeLoader;
import com.sollevia.saemagazine.model.MagazineIssue;
import com.sollevia.saemagazine.webservice.Magazines;

import edu.cyrino.magazine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The issue list, offline start, covers and low memory.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Application mContext = RuntimeEnvironment.getApplication();
    private HttpsServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StoreHelper.startStore();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineStartListsIssuesNewestFirstFourToAPage() throws Exception {
        MainActivity activity = StoreHelper.launchMain();
        // The pager builds the second page beside the first.
        assertTrue(StoreHelper.idleUntil(() -> StoreHelper.cells(activity).size() == 7));
        // Seven issues at four a page make two pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        List<View> cells = StoreHelper.cells(activity);
        String[] titles = {"July 2013", "June 2013", "May 2013", "April 2013", "March 2013", "February 2013",
                "January 2013"};
        // Parallel to titles: true where the cell's free mark must be visible.
        boolean[] free = {false, true, false, false, true, false, true};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(cells.get(i), R.id.title));
            assertEquals(free[i], cells.get(i).findViewById(R.id.free).getVisibility() == View.VISIBLE);
            assertEquals("Download", text(cells.get(i), R.id.read_download_or_cancel));
            assertEquals(View.GONE, cells.get(i).findViewById(R.id.delete).getVisibility());
        }
        // Seven issues: the second page holds three, its fourth cell is kept but hidden.
        View lastRow = (View) cells.get(6).getParent();
        // INVISIBLE rather than GONE keeps the slot's space, so the last row lays out like a full
        // one.
        assertEquals(View.INVISIBLE, ((android.view.ViewGroup) lastRow).getChildAt(1).getVisibility());
    }

    @Test
    public void offlineStartShowsTheDialogOnlyWithoutAList() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fetched while the network is still up, so the list is cached before going offline.
        Magazines.getIssues(mContext);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(MainActivity.class);
        // With the list cached, starting offline shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        Magazines.onLowMemory();
        // After the list is dropped, the same offline start shows the dialog.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mContext.getString(R.string.error_no_connection), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before checking which activity it started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void coverReachesItsImageView() throws Exception {
        MainActivity activity = StoreHelper.launchMain();
        ImageView cover = (ImageView) StoreHelper.cells(activity).get(0).findViewById(R.id.image);
        assertTrue(StoreHelper.idleUntil(() -> cover.getDrawable() != null));
        // The sample covers are 60 x 80.
        assertEquals(60, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void lowMemoryDropsTheListAndTheNextLoadFetchesIt() {
        List<MagazineIssue> first = Magazines.getIssues(mContext);
        assertTrue(Magazines.issuesAreAvailable());
        // Going through the Application shows that low memory reaches Magazines, as the next
        // assert checks.
        mContext.onLowMemory();
        assertFalse(Magazines.issuesAreAvailable());
        List<MagazineIssue> second = Magazines.getIssues(mContext);
        // A new list object proves the second call fetched again rather than returning the cached
        // one.
        assertNotSame(first, second);
        assertEquals(7, second.size());
    }

    @Test
    public void rangeLoaderGivesItsRangeAndNullOutsideTheList() {
        // From 4 to 7 gives three issues, so the end is exclusive; 7 equals the list size.
        assertEquals(3, new MagazinesRangeLoader(mContext, 4, 7).loadInBackground().size());
        // An end of 8 lies past the seven issues, so the loader answers null.
        assertNull(new MagazinesRangeLoader(mContext, 4, 8).loadInBackground());
    }

    @Test
    public void unreachableStoreToastsTheError() throws Exception {
        // Stopped before the launch, so every request to the store fails.
        mServer.stop(0);
        Robolectric.setupActivity(MainActivity.class);
        String error = mContext.getString(R.string.error_getting_magazines);
        // The toast comes from background loading, so the test waits for it.
        assertTrue(StoreHelper.idleUntil(() -> ShadowToast.showedToast(error)));
    }
}
