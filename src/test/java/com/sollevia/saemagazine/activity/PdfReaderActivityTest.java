/*
 * Robolectric tests that drive the PDF reader activity through its intents and the callbacks of
 * its reader view. Each test copies the sample issue into a fresh temporary folder with samplePdf,
 * and open starts the activity on a view intent for that file and runs the main looper long enough
 * for the first page to be placed. The tap, link and selection tests then act on the views or call
 * the listener methods directly, and read back visibility, scroll, the next started intent or the
 * latest toast. The last three tests check only isFinishing, which the activity is expected to set
 * when it cannot open what it was given.
 */
package com.sollevia.saemagazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.radaee.reader.PDFReader;

import edu.cyrino.magazine.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The reader: opening documents and what its taps and selections do.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderActivityTest {

    /**
     * JUnit makes a new folder for every test and deletes it afterwards, so the copies and
     * generated files never outlive a test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File samplePdf() throws Exception {
        // newFile fails when the name is already taken, so samplePdf can be called at most once
        // per test.
        File file = mFolder.newFile("issue.pdf");
        // The source path is relative, so the tests must run with the project root as their
        // working directory; REPLACE_EXISTING is needed because newFile has already created the
        // empty target, and the copy would fail without it.
        Files.copy(new File("stubs/store/issues/issue1.pdf").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static PdfReaderActivity open(Uri uri) {
        // setup runs the activity through create, start and resume, so any failure to open has
        // already happened when get returns.
        PdfReaderActivity activity = Robolectric.buildActivity(PdfReaderActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")).setup().get();
        // The first page is placed 100 ms after opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void tapsToggleTheThumbnailsAndAThumbnailGoesToItsPage() throws Exception {
        PdfReaderActivity activity = open(Uri.fromFile(samplePdf()));
        PDFReader reader = (PDFReader) activity.findViewById(R.id.view);
        View thumbs = activity.findViewById(R.id.thumbs);

        // performClick on the reader calls its single-tap listener; the test expects one tap to
        // hide the visible strip and the next to show it again.
        reader.performClick();
        assertEquals(View.GONE, thumbs.getVisibility());
        reader.performClick();
        assertEquals(View.VISIBLE, thumbs.getVisibility());

        // Thumbnails are square slots side by side: a tap in the second goes to page 1, and the
        // strip follows the page.
        assertTrue(thumbs.getHeight() > 0);
        // The strip's onTouchEvent divides the x position plus the scroll by the height: 1.5 × h /
        // h gives slot 1, which is reported only when the sample has at least two pages.
        float x = thumbs.getHeight() * 1.5f;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is acted on, so one up event is enough; the y of 10 is never read.
        thumbs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        // A scroll of one height is what thumbGotoPage(1) sets, so the page click must come back
        // to the strip as a move to page 1.
        assertEquals(thumbs.getHeight(), thumbs.getScrollX());
    }

    @Test
    public void aLinkOpensActionView() throws Exception {
        PdfReaderActivity activity = open(Uri.fromFile(samplePdf()));
        // Called directly, as the reader view would call it on a link tap.
        activity.OnOpenURI("https://cdn.magazine-store.example/");
        // Null when nothing was started, which would fail the next line with a
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://cdn.magazine-store.example/", intent.getDataString());
    }

    private static void answerSelection(PdfReaderActivity activity, int choice) {
        activity.OnSelectEnd("selected words");
        // This finds only a dialog built with android.app.AlertDialog and already shown by
        // OnSelectEnd.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.rad_group)).check(choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper, such as a toast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectionDialogHighlightsOrCopies() throws Exception {
        PdfReaderActivity activity = open(Uri.fromFile(samplePdf()));
        answerSelection(activity, R.id.rad_highlight);
        // Highlighting must show no toast at all, so this count also covers anything shown while
        // opening.
        assertEquals(0, ShadowToast.shownToastCount());
        // A second selection opens a new dialog, and getLatestAlertDialog returns that newer one.
        answerSelection(activity, R.id.rad_copy);
        assertEquals("todo copy text:selected words", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aViewUriEndingInADownloadIdOpensThatDownload() throws Exception {
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Under Robolectric nothing is fetched; the entry only records the sample copy as its
        // destination, which the reader is expected to find from the id alone.
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("https://cdn.magazine-store.example/issues/issue1.pdf"))
                .setTitle("January 2013").setDestinationUri(Uri.fromFile(samplePdf())));
        // The URI ends in the id from enqueue, so the activity must look that download up rather
        // than read the URI as a file.
        assertFalse(open(Uri.parse("content://downloads/my_downloads/" + id)).isFinishing());
    }

    @Test
    public void thePathExtraAloneOpensTheReader() throws Exception {
        // An explicit intent with neither action nor data, only the path extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfReaderActivity.class)
                .putExtra("path", samplePdf().getPath());
        // Unlike open, this does not idle the looper, so it checks only what setup decided.
        assertFalse(Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aLockedDamagedOrMissingPdfClosesTheReader() throws Exception {
        File locked = mFolder.newFile("locked.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            // The user password encrypts the file; without it, Document.Open gets
            // InvalidPasswordException and returns -1.
            document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            document.save(locked);
        }
        File damaged = mFolder.newFile("damaged.pdf");
        // With no PDF header, loading fails with a plain IOException, which Document.Open maps to
        // -3.
        Files.write(damaged.toPath(), "not a pdf".getBytes());

        // Each case must end with the activity finishing, whatever negative code Document.Open
        // returns.
        assertTrue(open(Uri.fromFile(locked)).isFinishing());
        assertTrue(open(Uri.fromFile(damaged)).isFinishing());
        // Unlike newFile, new File creates nothing, so this path does not exist.
        assertTrue(open(Uri.fromFile(new File(mFolder.getRoot(), "missing.pdf"))).isFinishing());
    }
}
