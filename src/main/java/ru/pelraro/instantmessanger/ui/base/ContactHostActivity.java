/*
 * Activity base that owns at most one progress dialog at a time.
 */
package ru.pelraro.instantmessanger.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * An activity whose fragments act on contacts; it shows their blocking progress.
 */
public class ContactHostActivity extends FragmentActivity {
    private ProgressDialog progress;

    public void showProgress(int messageResId) {
        // Dismisses any earlier dialog first, so two calls never leave one on screen with no
        // reference to it.
        hideProgress();
        progress = new ProgressDialog(this);
        progress.setMessage(getString(messageResId));
        // Back cannot dismiss it; only hideProgress or onDestroy does.
        progress.setCancelable(false);
        progress.show();
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive its window.
        hideProgress();
        super.onDestroy();
    }
}
