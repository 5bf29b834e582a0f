/*
 * deliverResult stores each result and passes it on only while started, onStartLoading replays the
 * stored one or calls forceLoad, and onReset drops it so the next start loads again.
 */
package com.sollevia.common.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps its result and delivers it again when started; it loads only when it has none.
 */
public abstract class AbstractAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mResult;

    public AbstractAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T result) {

        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {

        // A null result counts as none, so a load that produced null runs again on every start.
        if (mResult != null) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {

        super.onReset();
        mResult = null;
    }
}
