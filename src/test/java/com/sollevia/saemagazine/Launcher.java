package com.sollevia.saemagazine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import com.sollevia.saemagazine.activity.MainActivity;

import edu.cyrino.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app on its host, Robolectric: the store stand-in on stubs/store (or -Dstore=folder),
 * mounted storage and the launcher activity. Prints what each page shows and saves
 * target/screenshot.png. Not a test: it asserts nothing, and surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        HttpsServer server = StoreHelper.startStore();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            MainActivity activity = StoreHelper.launchMain();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
            for (int page = 0; page < adapter.getCount(); page++) {
                // false jumps to the page without a scroll animation, so it is current at once.
                pager.setCurrentItem(page, false);
                final Fragment fragment = adapter.getItem(page);
                // idleUntil gives up after its retries without failing; the page is then printed
                // with whatever cells it has.
                StoreHelper.idleUntil(() -> fragment.getView() != null && !StoreHelper.cells(fragment.getView()).isEmpty());
                System.out.println("Page " + (page + 1));
                for (View cell : StoreHelper.cells(fragment.getView())) {
                    System.out.println("  " + ((TextView) cell.findViewById(R.id.title)).getText()
                            + (cell.findViewById(R.id.free).getVisibility() == View.VISIBLE ? " [free]" : "")
                            + " - " + ((TextView) cell.findViewById(R.id.read_download_or_cancel)).getText());
                }
            }

            pager.setCurrentItem(0, false);
            final List<View> firstPage = StoreHelper.cells(adapter.getItem(0).getView());
            // Covers load on background threads, so the screenshot waits until every first-page
            // cell has a drawable.
            StoreHelper.idleUntil(() -> firstPage.stream()
                    .allMatch(cell -> ((ImageView) cell.findViewById(R.id.image)).getDrawable() != null));
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes the
            // drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target folder must exist, as FileOutputStream makes no folders; PNG ignores the
            // quality of 100.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            server.stop(0);
        }
    }
}
