/*
 * Offers the contact import and the connect dialog. The import never leaves the device and always
 * reports failure. The dialog is a real fragment shown through the given manager.
 */
package ru.pelraro.util;

import android.support.v4.app.FragmentManager;

import ru.pelraro.instantmessanger.MessageStatus;
import ru.pelraro.instantmessanger.flat.dialog.FacebookConnectDialog;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.Callback;

/**
 * A plain stand-in for the Facebook contact import: Facebook sign-in is a sign-in service that this
 * build does not reach (see README), so there is no access token and every import reports FAILED.
 */
public final class FacebookUtils {
    private FacebookUtils() {
    }

    public static void importContacts(ICQProfile profile, Callback<MessageStatus> callback) {
        Logger.debug("Facebook import: not signed in");
        // The result arrives at once on the calling thread, before importContacts returns.
        // Callback forwards onResult to invoke, so either override receives it.
        callback.onResult(MessageStatus.FAILED);
    }

    public static void showConnectDialog(FragmentManager manager, FacebookConnectDialog.Listener listener) {
        FacebookConnectDialog dialog = new FacebookConnectDialog();
        // The listener is set before show, so it is in place when the dialog's callbacks begin.
        // The fixed tag lets the manager find the dialog again.
        dialog.listener = listener;
        dialog.show(manager, "facebook_connect");
    }
}
