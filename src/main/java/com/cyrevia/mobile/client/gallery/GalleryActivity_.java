/*
 * Extends GalleryActivity with Intent extras parsing, view binding and helper setup, plus a
 * builder that writes those extras. onCreate makes viewNotifier current, registers this activity
 * with it, gets and prepares the helpers, reads the extras and then runs the base onCreate. After
 * that, each setContentView overload calls onViewChanged, which binds the pager and swipe layout
 * and calls setupViews. setIntent reads the extras again. IntentBuilder writes the same keys
 * readExtras reads and chooses how to start the activity.
 */
package com.cyrevia.mobile.client.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.cyrevia.mobile.camera.CameraHelper;
import com.cyrevia.mobile.camera.artisto.ArtistoHelper;
import com.cyrevia.mobile.camera.vinci.VinciHelper;
import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.controller.Controller;
import com.cyrevia.mobile.masks.MasksHelper;
import com.cyrevia.mobile.photoeditor.PhotoEditor;
import com.cyrevia.mobile.photoeditor.stickerpipe.StickerPipeHelper;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.widget.LockableRtlViewPager;

public final class GalleryActivity_ extends GalleryActivity implements HasViews, OnViewChangedListener {
    
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    
    /**
     * Changes only the fields whose key is present, so a missing key leaves the field's current
     * value. With no extras bundle at all, nothing changes.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("extraGalleryStart")) {
                galleryStart = extras.getBoolean("extraGalleryStart");
            }
            if (extras.containsKey("photoOnly")) {
                photoOnly = extras.getBoolean("photoOnly");
            }
            if (extras.containsKey("hideGalleryIcon")) {
                hideGalleryIcon = extras.getBoolean("hideGalleryIcon");
            }
            if (extras.containsKey("exceptGif")) {
                exceptGif = extras.getBoolean("exceptGif");
            }
            if (extras.containsKey("extraCameraStart")) {
                cameraStart = extras.getBoolean("extraCameraStart");
            }
            if (extras.containsKey("pickMode")) {
                pickMode = extras.getInt("pickMode");
            }
            if (extras.containsKey("recipient")) {
                recipient = extras.getString("recipient");
            }
            if (extras.containsKey("forceFront")) {
                forceFront = extras.getBoolean("forceFront");
            }
            if (extras.containsKey("onlyImages")) {
                onlyImages = extras.getBoolean("onlyImages");
            }
            if (extras.containsKey("extraFrom")) {
                extraFrom = extras.getString("extraFrom");
            }
            if (extras.containsKey("clickType")) {
                clickType = extras.getInt("clickType");
            }
            if (extras.containsKey("maxGalleryPhoto")) {
                maxGalleryPhoto = extras.getInt("maxGalleryPhoto");
            }
            if (extras.containsKey("swipeEnabled")) {
                swipeEnabled = extras.getBoolean("swipeEnabled");
            }
        }
    }
    
    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }
    
    public static IntentBuilder fragmentIntentBuilder(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }
    
    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Binds views only once a content view exists; setupViews runs after both fields are set.
        viewPager = (LockableRtlViewPager) hasViews.findViewById(R.id.view_pager);
        swipeBackLayout = (SwipeBackLayout) hasViews.findViewById(R.id.swipeBackLayout);
        setupViews();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes viewNotifier the current notifier so that the registration below attaches this
        // activity to it; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        presenter = new GalleryPresenter(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Gets all helper singletons before preparing any of them.
        cameraHelper = CameraHelper.getInstance(this);
        controller = Controller.getInstance(this);
        masksHelper = MasksHelper.getInstance(this);
        photoEditor = PhotoEditor.getInstance(this);
        artistoHelper = ArtistoHelper.getInstance(this);
        stickerPipeHelper = StickerPipeHelper.getInstance(this);
        vinciHelper = VinciHelper.getInstance(this);
        cameraHelper.prepare();
        controller.prepare();
        masksHelper.prepare();
        photoEditor.prepare();
        artistoHelper.prepare();
        stickerPipeHelper.prepare();
        vinciHelper.prepare();
        // Extras are read, and initComponents runs, before the base onCreate, so the fields are
        // set before any code it calls.
        readExtras();
        initComponents();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5, a first Back press (repeat count 0) calls onBackPressed; the event is
        // still passed to the base class afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload ends by notifying listeners, which triggers onViewChanged.
        viewNotifier.notifyViewChanged(this);
    }
    
    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }
    
    @Override
    public final void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }
    
    @Override
    public final void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement Intent is read the same way, again changing only the keys it contains.
        readExtras();
    }
    
    /**
     * Each with method writes one fixed value, for example pickMode 101, maxGalleryPhoto 1 and
     * swipeEnabled false. Only recipient and extraFrom take an argument.
     */
    public static final class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        
        private android.app.Fragment nativeFragment;
        private Fragment supportFragment;
        
        public IntentBuilder(Context context) {
            super(context, GalleryActivity_.class);
        }
        
        /**
         * Uses the fragment's activity as the context and keeps the fragment, so startForResult
         * delivers the result to the fragment.
         */
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), GalleryActivity_.class);
            supportFragment = fragment;
        }
        
        public final IntentBuilder withExtraGalleryStart() {
            return super.extra("extraGalleryStart", true);
        }
        
        public final IntentBuilder withExtraCameraStart() {
            return super.extra("extraCameraStart", true);
        }
        
        public final IntentBuilder withPickMode() {
            return super.extra("pickMode", 101);
        }
        
        public final IntentBuilder withForceFront() {
            return super.extra("forceFront", true);
        }
        
        public final IntentBuilder withOnlyImages() {
            return super.extra("onlyImages", true);
        }
        
        public final IntentBuilder withClickType() {
            return super.extra("clickType", 101);
        }
        
        public final IntentBuilder withMaxGalleryPhoto() {
            return super.extra("maxGalleryPhoto", 1);
        }
        
        public final IntentBuilder withSwipeEnabled() {
            return super.extra("swipeEnabled", false);
        }
        
        public final IntentBuilder withRecipient(String recipient) {
            return super.extra("recipient", recipient);
        }
        
        public final IntentBuilder withExtraFrom(String extraFrom) {
            return super.extra("extraFrom", extraFrom);
        }
        
        @Override
        public final void startForResult(int requestCode) {
            // Chooses the first that applies: the support fragment, then the platform fragment,
            // then an Activity context. Otherwise it calls plain startActivity, and requestCode is
            // not used.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
                return;
            }
            if (nativeFragment != null) {
                // lastOptions is passed only on Jelly Bean and later, because the overloads that
                // take a Bundle need that API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                    return;
                } else {
                    nativeFragment.startActivityForResult(intent, requestCode);
                    return;
                }
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivityForResult(intent, requestCode, lastOptions);
                    return;
                } else {
                    activity.startActivityForResult(intent, requestCode);
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, lastOptions);
                return;
            } else {
                context.startActivity(intent);
                return;
            }
        }
    }
}
