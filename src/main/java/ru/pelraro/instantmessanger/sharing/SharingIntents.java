/*
 * Builds a send intent for a MIME type, then narrows it to the picked app and, when known, to that
 * app's receiving activity.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Builds the ACTION_SEND intents that go to the app picked in the share chooser.
 */
public final class SharingIntents {
    private SharingIntents() {
    }

    public static Intent createSendIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        return intent;
    }

    public static void applyItem(Intent intent, SharingItem item) {
        // setPackage limits delivery to that one app.
        intent.setPackage(item.package_name);
    }

    public static void applyItemDetails(Intent intent, SharingItem item) {
        // Without an activity name only the package is set, and the system chooses the app's
        // matching activity.
        if (!TextUtils.isEmpty(item.activity_name)) {
            intent.setClassName(item.package_name, item.activity_name);
        }
    }
}
