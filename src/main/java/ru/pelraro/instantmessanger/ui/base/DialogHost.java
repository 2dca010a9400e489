/*
 * A screen implements this so contact actions can show dialogs and a blocking progress through it.
 */
package ru.pelraro.instantmessanger.ui.base;

import android.app.Activity;
import android.app.Dialog;

/**
 * A screen that shows dialogs and a blocking progress for contact actions.
 */
public interface DialogHost {
    Activity getHostActivity();

    void showDialog(Dialog dialog);

    void showProgress();

    void hideProgress();
}
