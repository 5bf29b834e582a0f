/*
 * Loads all magazine issues in the background and returns the slice from start, inclusive, to end,
 * exclusive, which is one grid page. It returns null when the full list is null or the range does
 * not fit the list.
 */
package com.sollevia.saemagazine.loader;

import android.content.Context;
import android.util.Log;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;
import com.sollevia.saemagazine.model.MagazineIssue;
import com.sollevia.saemagazine.webservice.Magazines;

import java.util.List;

public class MagazinesRangeLoader extends AbstractAsyncTaskLoader<List<MagazineIssue>> {

    private static final String TAG = "MagazinesRangeLoader";

    private int mStart;
    private int mEnd;

    public MagazinesRangeLoader(Context context, int start, int end) {
        super(context);

        mStart = start;
        mEnd = end;
    }

    @Override
    public List<MagazineIssue> loadInBackground() {
        List<MagazineIssue> allIssues = Magazines.getIssues(getContext());

        if (allIssues == null) {
            return null;
        }

        try {
            // For start 4 and end 8 this yields issues 4 to 7; an end of 10 against 9 issues
            // throws and is handled below.
            return allIssues.subList(mStart, mEnd);
        } catch (IndexOutOfBoundsException e) {
            // Logs both bounds and the size, for example 4, 10 (size=9), then returns null so the
            // page stays empty.
            Log.e(TAG, String.format("Invalid issues range %d, %d (size=%d)", mStart, mEnd, allIssues.size()), e);
            return null;
        }
    }
}
