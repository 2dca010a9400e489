/*
 * A picker screen whose fields GalleryActivity_ fills before use: it injects the flags and
 * helpers, initComponents settles pickMode, and setupViews gives the pager one GalleryFragment
 * page built from the filter flags. GalleryFragment reads presenter back from this activity to
 * toggle selections, and taps are ignored while presenter is null.
 */
package com.cyrevia.mobile.client.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyrevia.mobile.camera.CameraHelper;
import com.cyrevia.mobile.camera.artisto.ArtistoHelper;
import com.cyrevia.mobile.camera.vinci.VinciHelper;
import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.controller.Controller;
import com.cyrevia.mobile.masks.MasksHelper;
import com.cyrevia.mobile.photoeditor.PhotoEditor;
import com.cyrevia.mobile.photoeditor.stickerpipe.StickerPipeHelper;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import ru.pelraro.widget.LockableRtlViewPager;

/**
 * Gallery / camera picker screen. GalleryActivity_ reads the extras, injects the helpers and binds
 * the views; this class sets the layout and puts the album page into the pager.
 */
public class GalleryActivity extends FragmentActivity {

    GalleryPresenter presenter;
    CameraHelper cameraHelper;
    Controller controller;
    MasksHelper masksHelper;
    PhotoEditor photoEditor;
    ArtistoHelper artistoHelper;
    StickerPipeHelper stickerPipeHelper;
    VinciHelper vinciHelper;

    boolean galleryStart;
    boolean photoOnly;
    boolean hideGalleryIcon;
    boolean exceptGif;
    boolean cameraStart;
    boolean forceFront;
    boolean onlyImages;
    /**
     * Starts true; the other flags start false and the ints start at 0 until the extras set them.
     */
    boolean swipeEnabled = true;
    int pickMode;
    int clickType;
    int maxGalleryPhoto;
    String recipient;
    String extraFrom;

    LockableRtlViewPager viewPager;
    SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
    }

    /** Runs before super.onCreate, once the extras are read. */
    void initComponents() {
        // A pickMode of 0 falls back to clickType: pickMode 0 with clickType 2 becomes 2, while
        // pickMode 1 stays 1.
        if (pickMode == 0) {
            pickMode = clickType;
        }
    }

    /** Runs after each setContentView, with viewPager and swipeBackLayout bound. */
    void setupViews() {
        // Without a bound pager no adapter is set and the screen shows no page.
        if (viewPager == null) {
            return;
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Videos are left out when photoOnly or onlyImages is set, and GIFs when exceptGif
                // is. FragmentPagerAdapter calls this only when it has no fragment for the page in
                // the fragment manager yet.
                return GalleryFragment.create(photoOnly || onlyImages, exceptGif);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }
}
