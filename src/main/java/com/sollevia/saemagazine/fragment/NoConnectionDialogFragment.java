/*
 * Builds a non-cancellable alert with the no-connection message and a single button that opens the
 * system's wireless settings screen.
 */
package com.sollevia.saemagazine.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import edu.cyrino.magazine.R;

/**
 * Tells the user there is no connection and offers the network settings; it can't be cancelled.
 * Back in the app, MainActivity.onStart checks the connection again.
 */
public class NoConnectionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Set on the fragment rather than the dialog, so Back and outside touches don't dismiss
        // it; the button is the only way out.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.error_no_connection)
                .setPositiveButton(R.string.network_settings, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started through the fragment, so the host activity launches the settings
                        // screen.
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .create();
    }
}
