package com.sollevia.saemagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpsServer;

import com.sollevia.saemagazine.activity.MainActivity;
import com.sollevia.saemagazine.activity.PdfReaderActivity;
import com.sollevia.saemagazine.util.DownloadUtil;

import edu.cyrino.magazine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Download, cancel, completion, read and delete from a cell.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The newest issue, shown in the first cell.
     */
    private static final String TITLE = "July 2013";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DownloadManager mDownloads = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    /**
     * Gives access to the requests the app enqueued and lets the tests read and change them.
     */
    private final ShadowDownloadManager mShadowDownloads = Shadow.extract(mDownloads);
    private HttpsServer mServer;
    private MainActivity mActivity;
    private Button mButton;
    private Button mDelete;

    @Before
    public void setUp() throws Exception {
        // Downloads go to external storage, so the tests start with it mounted; one test unmounts
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = StoreHelper.startStore();
        mActivity = StoreHelper.launchMain();
        View cell = StoreHelper.cells(mActivity).get(0);
        mButton = (Button) cell.findViewById(R.id.read_download_or_cancel);
        mDelete = (Button) cell.findViewById(R.id.delete);
    }

    @After
    public void tearDown() {
        // Stopping with no delay ends the store before the next test starts another.
        mServer.stop(0);
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        // Wraps the shadow's stored request so its title, URI, destination and status can be read
        // and set.
        return Shadow.extract(mShadowDownloads.getRequest(id));
    }

    /**
     * Does the download service's part: the file, the status and the broadcast. A device hands a
     * receiver the activity that registered it; Robolectric would hand it the activity's base context.
     */
    private void complete(long id) throws Exception {
        ShadowDownloadManager.ShadowRequest request = request(id);
        // Puts the sample PDF where the app asked the file to go; Files.copy throws if a file is
        // already there.
        Files.copy(new File("stubs/store/issues/issue7.pdf").toPath(), new File(request.getDestination().getPath()).toPath());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        broadcastCompletion(id);
    }

    private void broadcastCompletion(long id) {
        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // Calls each receiver registered for completion directly, on this thread, instead of
        // sending a broadcast.
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) mContext).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                receiver.broadcastReceiver.onReceive(mActivity, intent);
            }
        }
    }

    @Test
    public void downloadEnqueuesTheIssueAndShowsCancel() {
        mButton.performClick();
        ShadowDownloadManager.ShadowRequest request = request(0);
        assertEquals(TITLE, request.getTitle());
        // The URI is the one in the sample store's list for this issue, and the file under issues
        // is named after the title.
        assertEquals("https://cdn.magazine-store.example/issues/issue7.pdf", request.getUri().toString());
        assertEquals(new File(mContext.getExternalFilesDir(null), "issues/July 2013.pdf").getPath(),
                request.getDestination().getPath());
        assertEquals(mContext.getString(R.string.downloading_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel", mButton.getText().toString());
    }

    @Test
    public void cancelRemovesTheDownloadAndShowsDownload() {
        mButton.performClick();
        // The second click hits Cancel, which removes the request.
        mButton.performClick();
        assertEquals(0, mShadowDownloads.getRequestCount());
        assertEquals("Download", mButton.getText().toString());
        // Cancel must succeed quietly, with no failure toast.
        assertFalse(ShadowToast.showedToast(mContext.getString(R.string.error_download_cancel_failed)));
    }

    @Test
    public void completionToastsTheTitleAndShowsReadAndDelete() throws Exception {
        mButton.performClick();
        complete(0);
        // Only a successful status brings the completion toast with the title.
        assertEquals(TITLE + " downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals("Read", mButton.getText().toString());
        assertEquals(View.VISIBLE, mDelete.getVisibility());
        assertEquals(DownloadUtil.Status.SUCCESSFUL, DownloadUtil.getStatus(mContext, TITLE));
    }

    @Test
    public void aFailedDownloadShowsDownloadAgainWithoutTheCompletionToast() {
        mButton.performClick();
        // Marks the request failed and writes no file before the broadcast.
        request(0).setStatus(DownloadManager.STATUS_FAILED);
        broadcastCompletion(0);
        assertFalse(ShadowToast.showedToast(TITLE + " downloaded"));
        assertEquals("Download", mButton.getText().toString());
        assertEquals(View.GONE, mDelete.getVisibility());
    }

    @Test
    public void readOpensTheDownloadedIssueInTheReader() throws Exception {
        mButton.performClick();
        complete(0);
        mButton.performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        // The reader gets the download's destination URI and the PDF type.
        assertEquals(request(0).getDestination(), intent.getData());
        assertEquals("application/pdf", intent.getType());
        // setup runs the reader through create, start and resume; not finishing means it accepted
        // the intent.
        assertFalse(Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void deleteRemovesTheDownloadAndShowsDownload() throws Exception {
        mButton.performClick();
        complete(0);
        mDelete.performClick();
        assertEquals(0, mShadowDownloads.getRequestCount());
        assertEquals("Download", mButton.getText().toString());
        assertEquals(View.GONE, mDelete.getVisibility());
    }

    @Test
    public void readOnAVanishedDownloadToastsAndShowsDownload() throws Exception {
        mButton.performClick();
        complete(0);
        // Removes the download from the manager only, while the cell still shows Read.
        mDownloads.remove(0);
        mButton.performClick();
        assertEquals(mContext.getString(R.string.error_download_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("Download", mButton.getText().toString());
    }

    @Test
    public void successfulDownloadWhoseFileIsGoneReadsFailed() throws Exception {
        mButton.performClick();
        complete(0);
        // The manager still reports success, but the missing file makes getStatus answer FAILED.
        new File(request(0).getDestination().getPath()).delete();
        assertEquals(DownloadUtil.Status.FAILED, DownloadUtil.getStatus(mContext, TITLE));
    }

    @Test
    public void storageNotMountedToastsAndEnqueuesNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Called directly, as the cell's button is not needed to test the storage check.
        DownloadUtil.download(mContext, TITLE, "https://cdn.magazine-store.example/issues/issue7.pdf");
        assertEquals(0, mShadowDownloads.getRequestCount());
        assertEquals(mContext.getString(R.string.error_media_not_mounted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void charactersNotAllowedInFileNamesLeaveTheDestination() {
        // Slash, colon, quotes and question mark are dropped from the file name but kept in the
        // title: "Issue 3/4: \"Spring\"?" becomes "Issue 34 Spring.pdf".
        DownloadUtil.download(mContext, "Issue 3/4: \"Spring\"?", "https://cdn.magazine-store.example/issues/issue3.pdf");
        assertEquals("Issue 3/4: \"Spring\"?", request(0).getTitle());
        assertTrue(request(0).getDestination().getPath().endsWith("/issues/Issue 34 Spring.pdf"));
    }
}
