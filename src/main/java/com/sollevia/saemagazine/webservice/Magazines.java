/*
 * Downloads the store's magazine issue list, parses it with MagazinesParser and keeps the parsed
 * list in a static cache shared by every caller. getIssues returns the cached list when one is
 * present, otherwise fetches and parses, caching the result; onLowMemory clears the cache so the
 * next call refetches.
 */
package com.sollevia.saemagazine.webservice;

import android.content.Context;
import android.util.Log;

import com.sollevia.common.util.HttpUtils;
import com.sollevia.saemagazine.model.MagazineIssue;
import com.sollevia.saemagazine.parser.MagazinesParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class Magazines {

    private static final String TAG = "Magazines";

    /**
     * Null means the list has not been fetched yet or was dropped; volatile so a list stored by
     * one thread is seen by others.
     */
    private static volatile List<MagazineIssue> sCachedIssues = null;

    private Magazines() {

    }

    public static void onLowMemory() {
        sCachedIssues = null;
    }

    public static boolean issuesAreAvailable() {
        return sCachedIssues != null;
    }

    public static List<MagazineIssue> getIssues(Context context) {
        List<MagazineIssue> result = null;
        HttpURLConnection urlConnection=null;
        // Read once, so a list dropped by onLowMemory meanwhile is still returned.
        List<MagazineIssue> cachedIssues = sCachedIssues;
        if (cachedIssues == null) {
            InputStream inputStream = null;
            try {
                inputStream = HttpUtils.get("https://cdn.magazine-store.example/store.plist");
                // A null stream leaves result null and the cache empty, so the next call tries
                // again.
                if (inputStream != null) {
                    MagazinesParser parser = new MagazinesParser();
                    parser.parse(inputStream);

                    result = parser.getResult();
                    sCachedIssues = result;
                }
            } catch (IOException e) {
                // An IOException here returns null and caches nothing.
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Couldn't close webservice input stream", e);
                    }
                }
                if(urlConnection!=null){
                	urlConnection.disconnect();
                }
            }
        } else {
            result = cachedIssues;
        }

        return result;
    }

}
