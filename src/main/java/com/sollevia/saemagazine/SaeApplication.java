/*
 * Passes the system's low-memory callback to Magazines after the base Application has handled it.
 */
package com.sollevia.saemagazine;

import android.app.Application;

import com.sollevia.saemagazine.webservice.Magazines;

/**
 * Application class.
 */
public class SaeApplication extends Application {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLowMemory() {

        super.onLowMemory();
        Magazines.onLowMemory();
    }
}
