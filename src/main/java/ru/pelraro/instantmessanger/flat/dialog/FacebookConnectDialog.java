/*
 * DialogFragment with a fixed message and OK and Cancel buttons that reports to an optional
 * Listener. OK calls onConnected, and any dismissal calls onDismiss afterwards. So an OK press
 * produces onConnected followed by onDismiss.
 */
package ru.pelraro.instantmessanger.flat.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** Asks to connect Facebook; the listener hears a connect and the dialog closing. */
public class FacebookConnectDialog extends DialogFragment {
    /**
     * Set by the caller after construction; may stay null, and both callbacks check for that.
     */
    public Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Facebook")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConnected();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for OK, Cancel, back press and outside touches alike.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface Listener {
        void onConnected();

        void onDismiss();
    }
}
