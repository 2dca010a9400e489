package ru.pelraro.util;

import android.support.v4.app.FragmentManager;

import com.facebook.AccessToken;

import ru.pelraro.instantmessanger.MessageStatus;
import ru.pelraro.instantmessanger.flat.dialog.FacebookConnectDialog;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.Callback;

/** The Facebook contact import. Facebook sign-in is a stand-in here, so an import without a token fails. */
public final class FacebookUtils {
    private FacebookUtils() {
    }

    public static void importContacts(ICQProfile profile, Callback<MessageStatus> callback) {
        if (profile == null || AccessToken.getCurrentAccessToken() == null) {
            Logger.debug("Facebook import: not signed in");
            callback.onResult(MessageStatus.FAILED);
            return;
        }
        callback.onResult(MessageStatus.COMPLETE);
    }

    public static void showConnectDialog(FragmentManager manager, FacebookConnectDialog.Listener listener) {
        FacebookConnectDialog dialog = new FacebookConnectDialog();
        dialog.listener = listener;
        dialog.show(manager, "facebook_connect");
    }
}
