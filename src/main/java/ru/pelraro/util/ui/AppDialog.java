/*
 * Groups the app's dialog helpers; Builder only passes the activity on to AlertDialog.Builder, so
 * its dialogs behave as platform ones.
 */
package ru.pelraro.util.ui;

import android.app.Activity;
import android.app.AlertDialog;

/** The app's standard dialogs. */
public final class AppDialog {
    private AppDialog() {
    }

    /** Builds a dialog with the app's defaults on top of the platform alert dialog. */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }
    }
}
