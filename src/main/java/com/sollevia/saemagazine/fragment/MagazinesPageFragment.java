/*
 * Shows one page of magazine issues as a two-by-two grid, where each cell offers download, cancel,
 * read or delete for one issue. A factory sets the issue range, which is saved and restored when
 * the fragment is recreated. Once the activity exists, a range loader fetches those issues and the
 * first list delivered fills the grid. Each cell's buttons start in the state matching the
 * download status looked up by the issue title, and click handlers then switch between the
 * download, running and downloaded states. While the fragment is started, a broadcast receiver
 * moves cells whose title matches a finished download into the downloaded or download state.
 */
package com.sollevia.saemagazine.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevia.common.imageloader.ImageLoader;
import com.sollevia.saemagazine.activity.PdfReaderActivity;
import com.sollevia.saemagazine.loader.MagazinesRangeLoader;
import com.sollevia.saemagazine.model.MagazineIssue;
import com.sollevia.saemagazine.util.DownloadUtil;

import edu.cyrino.magazine.R;

import java.util.List;

/**
 * Provides a view of 4 (2x2) adjacent magazines.
 */
public class MagazinesPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<MagazineIssue>> {
    /**
     * Identifies the single loader in this fragment's LoaderManager; initLoader with the same id
     * reconnects to an existing loader instead of creating a new one.
     */
    private static final int ISSUES_LOADER_ID = 0;
    private static final String STATE_START = "start";
    private static final String STATE_END = "end";

    /**
     * -1 marks an unset bound, and onCreate refuses to continue unless both bounds came from
     * newInstance or the saved state. The loader passes the range to List.subList, so start is
     * inclusive and end exclusive.
     */
    private int mStart = -1;
    private int mEnd = -1;

    private ImageLoader mImageLoader;
    /**
     * One receiver instance is kept so that onStop unregisters exactly the object onStart
     * registered.
     */
    private final BroadcastReceiver mDownloadCompleteReceiver = new DownloadCompleteReceiver();


    /**
     * The bounds are written straight into fields, not into arguments, so a fragment recreated by
     * the system relies on the values onSaveInstanceState put in its bundle.
     */
    public static MagazinesPageFragment newInstance(int start, int end) {
        MagazinesPageFragment f = new MagazinesPageFragment();
        f.mStart = start;
        f.mEnd = end;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = new ImageLoader();

        // On recreation the saved values replace the fields.
        if (savedInstanceState != null) {
            mStart = savedInstanceState.getInt(STATE_START);
            mEnd = savedInstanceState.getInt(STATE_END);
        }

        // Fails fast when either bound is still -1, for example when the no-argument constructor
        // was used and there is no saved state.
        if (mStart == -1 || mEnd == -1) {
            throw new AssertionError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page layout is returned empty; its content container is filled only in
        // onLoadFinished once issues arrive.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here so the loader is created with the attached activity as its context.
        getLoaderManager().initLoader(ISSUES_LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so completion broadcasts that arrive while the
        // fragment is stopped are not seen here.
        getActivity().registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mDownloadCompleteReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_START, mStart);
        outState.putInt(STATE_END, mEnd);
    }

    @Override
    public Loader<List<MagazineIssue>> onCreateLoader(int id, Bundle args) {
        return new MagazinesRangeLoader(getActivity(), mStart, mEnd);
    }

    @Override
    public void onLoadFinished(Loader<List<MagazineIssue>> loader, List<MagazineIssue> issues) {
        // A null list, which comes from a load failure or an invalid range, or a view that does
        // not exist leaves the page blank.
        View view = getView();
        if (issues == null || view == null) {
            return;
        }

        final ViewGroup content = (ViewGroup) view.findViewById(R.id.content);

        // LoaderManager can deliver the same result again, for example after the fragment
        // restarts, and rebuilding would add a second set of rows below the first.
        if (content.getChildCount() > 0) {
            // Already populated
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        int numRows = 2;
        int numColumns = 2;

        for (int row = 0; row < numRows; ++row) {
            LinearLayout rowView = new LinearLayout(getActivity());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setVerticalGravity(Gravity.CENTER_VERTICAL);
            rowView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

            for (int col = 0; col < numColumns; ++col) {
                View itemView = inflater.inflate(R.layout.magazine_rowgrid, rowView, false);
                // Row-major index: row 1, column 0 gives 1 * 2 + 0 = 2, the third issue in the
                // range. If the range holds only three issues, index 3 passes null and that cell
                // is hidden.
                int issueIndex = col + row * numColumns;
                initItemView(getActivity(), itemView, issueIndex < issues.size() ? issues.get(issueIndex) : null);
                // Zero width with weight 1 splits the row's width equally between its two cells.
                rowView.addView(itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }

            // Zero height with weight 1 gives each of the two rows half of the content's height.
            content.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }


    /**
     * Nothing to release, because the grid is built once and keeps no reference to the list.
     */
    @Override
    public void onLoaderReset(Loader<List<MagazineIssue>> loader) {
    }


    /**
     * Fills one cell. The passed context goes to the button handlers, while the status lookup uses
     * the fragment's activity.
     */
    private void initItemView(final Context context, View root, final MagazineIssue issue) {
        TextView titleView = (TextView) root.findViewById(R.id.title);
        ImageView coverView = (ImageView) root.findViewById(R.id.image);
        TextView freeView = (TextView) root.findViewById(R.id.free);
        final Button button = (Button) root.findViewById(R.id.read_download_or_cancel);
        final Button delete = (Button) root.findViewById(R.id.delete);

        if (issue == null) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the other cells stay in
            // their grid positions.
            root.setVisibility(View.INVISIBLE);
        } else {
            root.setVisibility(View.VISIBLE);
            titleView.setText(issue.getTitle());

            // With no cover URL, the layout's own image stays.
            if (!TextUtils.isEmpty(issue.getCoverUrl())) {
                mImageLoader.loadImage(issue.getCoverUrl(), coverView);
            }

            freeView.setVisibility(issue.isFree() ? View.VISIBLE : View.INVISIBLE);

            // The title is the key that links a cell to its download record, both here and in the
            // receiver.
            DownloadUtil.Status status = DownloadUtil.getStatus(getActivity(), issue.getTitle());
            switch (status) {
                // Failed, paused and unknown downloads all offer a fresh download.
                case FAILED:
                case PAUSED:
                case UNKNOWN:
                    updateUnknownFailedPausedStatus(context, button, delete, issue.getTitle(), issue.getDownloadUrl());
                    break;

                case PENDING:
                case RUNNING:
                    updateRunningStatus(context, button, delete, issue.getTitle(), issue.getDownloadUrl());
                    break;

                case SUCCESSFUL:
                    updateSuccessfulStatus(context, button, delete, issue.getTitle(), issue.getDownloadUrl());
                    break;
            }
        }
    }


    /**
     * Downloaded state: the button opens the stored file and delete is shown. The local URI is
     * looked up at click time, and if none is found the cell drops back to the download state
     * after a toast.
     */
    private static void updateSuccessfulStatus(final Context context, final Button button, final Button delete,
                                               final String issueTitle, final String issueUrl) {
        button.setText(R.string.read);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String localUri = DownloadUtil.getLocalUri(context, issueTitle);
                if (localUri == null) {
                    Toast.makeText(context, R.string.error_download_not_found, Toast.LENGTH_LONG).show();
                    updateUnknownFailedPausedStatus(context, button, delete, issueTitle, issueUrl);
                } else {
                    // The explicit class sends the file to the in-app PDF reader, with the PDF
                    // MIME type set together with the URI.
                    intent.setClass(context, PdfReaderActivity.class);
                    intent.setDataAndType(Uri.parse(localUri), "application/pdf");
                    context.startActivity(intent);
                }
            }
        });

        // Delete is visible only in this state; the download state hides it again.
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value of cancel is ignored here, unlike in the running state, and the
                // cell resets either way.
                DownloadUtil.cancel(context, issueTitle);
                updateUnknownFailedPausedStatus(context, button, delete, issueTitle, issueUrl);
            }
        });
    }


    /**
     * Download state. A click starts the download and switches to the running state at once,
     * before any progress is known, so cancel appears immediately.
     */
    private static void updateUnknownFailedPausedStatus(final Context context, final Button button, final Button delete,
                                                        final String issueTitle, final String issueUrl) {
        button.setText(R.string.download);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadUtil.download(context, issueTitle, issueUrl);
                updateRunningStatus(context, button, delete, issueTitle, issueUrl);
                Toast.makeText(context, R.string.downloading_toast, Toast.LENGTH_LONG).show();
            }
        });

        delete.setVisibility(View.GONE);
    }


    /**
     * Running state: the button cancels. Delete's visibility is not changed here; when this state
     * is reached from the download state, delete stays hidden.
     */
    private static void updateRunningStatus(final Context context, final Button button, final Button delete,
                                            final String issueTitle, final String issueUrl) {
        button.setText(R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed cancel is reported, but the cell still returns to the download state.
                if (!DownloadUtil.cancel(context, issueTitle)) {
                    Toast.makeText(context, R.string.error_download_cancel_failed, Toast.LENGTH_LONG).show();
                }
                updateUnknownFailedPausedStatus(context, button, delete, issueTitle, issueUrl);
            }
        });
    }

    
    /**
     * Marks a cell as downloaded when the DownloadManager reports a finished download whose title
     * matches that cell's title. A failed download sends the same broadcast; its cell goes back to
     * the download state, with no toast.
     */
    private final class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(DownloadManager.EXTRA_DOWNLOAD_ID)) {
                // -1 is only the fallback default of getLongExtra, and the id is passed on as it
                // is.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                downloadComplete(context, id);
            }
        }

        private void downloadComplete(Context context, long id) {
            // A null pair, meaning the id maps to no issue, ends the handling.
            Pair<String, String> titleAndUrl = DownloadUtil.getTitleAndUrlFromDownloadId(context, id);
            if (titleAndUrl == null) {
                return;
            }
            String issueTitle = titleAndUrl.first;
            String issueUrl = titleAndUrl.second;
            // The status is read again by id because the same broadcast also fires for failed
            // downloads.
            boolean successful = DownloadUtil.getStatus(context, id) == DownloadUtil.Status.SUCCESSFUL;

            if (successful) {
                Toast.makeText(getActivity(),
                        context.getString(R.string.download_complete_toast, issueTitle),
                        Toast.LENGTH_LONG).show();
            }

            if (issueTitle != null) {
                // The broadcast can arrive when the fragment has no view, and then there is
                // nothing to update.
                View view = getView();
                if (view == null) {
                    return;
                }

                ViewGroup content = (ViewGroup) view.findViewById(R.id.content);

                // Walks rows, then cells, and compares each cell's title text with the download's
                // title; cells with empty title text are skipped.
                for (int r = 0; r < content.getChildCount(); ++r) {
                    View rowView = content.getChildAt(r);

                    if (rowView instanceof ViewGroup) {
                        ViewGroup rowViewGroup = (ViewGroup) rowView;

                        for (int c = 0; c < rowViewGroup.getChildCount(); ++c) {
                            View itemView = rowViewGroup.getChildAt(c);

                            TextView titleView = (TextView) itemView.findViewById(R.id.title);
                            if (!TextUtils.isEmpty(titleView.getText()) && titleView.getText().toString().equals(issueTitle)) {
                                Button button = (Button) itemView.findViewById(R.id.read_download_or_cancel);
                                Button delete = (Button) itemView.findViewById(R.id.delete);
                                if (successful) {
                                    updateSuccessfulStatus(context, button, delete, issueTitle, issueUrl);
                                } else {
                                    updateUnknownFailedPausedStatus(context, button, delete, issueTitle, issueUrl);
                                }
                                // Leaves only the current row, so later rows are still scanned and
                                // a title repeated in another row is updated too.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
