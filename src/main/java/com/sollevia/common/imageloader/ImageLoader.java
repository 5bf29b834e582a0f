/*
 * Loads a remote image into an ImageView in the background, going through a disk cache. loadImage
 * creates the cache on first use from the view's context and starts an AsyncTask: the background
 * step takes the URL's file from the cache, downloads into it and registers it with put when it
 * doesn't exist yet, then decodes it; the main-thread step sets the bitmap.
 */
package com.sollevia.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.sollevia.common.util.HttpUtils;
import com.sollevia.common.util.diskcache.FastLimitedDiskCache;
import com.sollevia.common.util.diskcache.HashCodeFileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads images off the main thread through a disk cache and shows them in ImageViews.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private FastLimitedDiskCache mDiskCache;

    /**
     * Takes the image from the disk cache, or downloads it there first, and sets it on the view.
     */
    public void loadImage(final String url, final ImageView imageView) {

        if (mDiskCache == null) {
            mDiskCache = new FastLimitedDiskCache(imageView.getContext(), new HashCodeFileNameGenerator());
        }

        // THREAD_POOL_EXECUTOR lets several images load at once instead of one after another on
        // the default serial executor.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {

                File file = mDiskCache.get(url);
                if (!file.exists()) {
                    try {
                        // A non-200 answer returns before any file is opened, so nothing is set
                        // and the next call for this URL tries again.
                        if (!download(url, file)) {
                            return null;
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "Couldn't download image " + url, e);
                        // A partly written file is removed so the exists check won't take it for a
                        // cached image next time.
                        file.delete();
                        return null;
                    }
                    mDiskCache.put(url, file);
                }
                // decodeFile returns null for data it can't decode, leaving the view as it was.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static boolean download(String url, File file) throws IOException {

        InputStream in = HttpUtils.get(url);
        if (in == null) {
            return false;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
        return true;
    }
}
