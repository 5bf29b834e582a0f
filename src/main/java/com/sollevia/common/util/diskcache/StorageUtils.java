/*
 * Keeps cached images in an "images" folder under the app's internal cache directory, made on
 * demand.
 */
package com.sollevia.common.util.diskcache;

import android.content.Context;

import java.io.File;

/**
 * Cache directory helpers.
 */
public final class StorageUtils {

    private static final String INDIVIDUAL_DIR_NAME = "images";

    private StorageUtils() {

    }

    /**
     * Returns the application's own cache subdirectory, made when missing.
     */
    public static File getIndividualCacheDirectory(Context context) {

        // getCacheDir is private to the app, and the system may clear it when storage runs low.
        File dir = new File(context.getCacheDir(), INDIVIDUAL_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
