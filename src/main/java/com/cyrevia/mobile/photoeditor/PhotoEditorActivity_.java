/*
 * Activity subclass that fills previewExtras and recipientId from the intent and tells view
 * listeners whenever a content view is set. onCreate reads the extras before the base class runs,
 * so they are ready there, and installs its own notifier for that call so anything registered
 * during it hears the later view change. Each setContentView override calls notifyViewChanged
 * after the view exists.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevia.mobile.camera.preview.PreviewExtras;
import com.cyrevia.mobile.client.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoEditorActivity_ extends BaseEditorActivity
        implements HasViews {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(this.viewNotifier);
        this.loadIntentExtras();
        super.onCreate(savedInstanceState);
        // The previous notifier is put back once the base onCreate returns.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        this.setContentView(R.layout.editor_activity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before SDK 5 the platform has no back-press callback, so the first back key press is
        // mapped to onBackPressed here.
        if (SdkVersionHelper.getSdkInt() < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadIntentExtras() {
        Intent intent_ = this.getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_ != null) {
            // Keys that are absent leave the current field values untouched.
            if (extras_.containsKey("previewExtras")) {
                this.previewExtras = ((PreviewExtras) extras_
                        .getSerializable("previewExtras"));
            }
            if (extras_.containsKey("recipientId")) {
                this.recipientId = extras_.getString("recipientId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent reloads the extras, overwriting only the keys it contains.
        this.loadIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewNotifier.notifyViewChanged(this);
    }
}
