/*
 * Replaces Robolectric's DownloadManager query with a copy of its rows in a MatrixCursor. query
 * runs the parent's query, reads the five needed columns from each row by name, adds them in
 * COLUMNS order, then closes the parent's cursor and returns the copy.
 */
package com.sollevia.saemagazine;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's part: Robolectric's DownloadManager answers with a cursor that has no isAfterLast, which
 * a device's cursor has and DownloadUtil uses. This hands the same rows on in a full cursor.
 */
@Implements(DownloadManager.class)
public class FullCursorShadowDownloadManager extends ShadowDownloadManager {

    /**
     * This order is the order of values in each added row; changing one means changing the other.
     */
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE,
            DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS};

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor rows = super.query(query);
        MatrixCursor result = new MatrixCursor(COLUMNS);
        while (rows.moveToNext()) {
            result.addRow(new Object[] {rows.getLong(rows.getColumnIndex(COLUMNS[0])),
                    rows.getString(rows.getColumnIndex(COLUMNS[1])), rows.getString(rows.getColumnIndex(COLUMNS[2])),
                    rows.getString(rows.getColumnIndex(COLUMNS[3])), rows.getInt(rows.getColumnIndex(COLUMNS[4]))});
        }
        // The parent's cursor is closed here; the caller closes only the returned one.
        rows.close();
        return result;
    }
}
