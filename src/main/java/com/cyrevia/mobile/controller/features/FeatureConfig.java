/*
 * Gives one feature-switch holder per application context. load reads the three switches from the
 * "feature_config" preferences into volatile fields, and the getters return those fields without
 * touching storage. Until load has run, and again on each new instance made for a new application
 * context, all three read as off.
 */
package com.cyrevia.mobile.controller.features;

import android.content.Context;
import android.content.SharedPreferences;

/** Server-given switches of the three gated features, loaded from their saved values. */
public class FeatureConfig {
    private static volatile FeatureConfig instance;

    public final Context context;
    /**
     * The switches are volatile so that values loaded on one thread are seen by getters on other
     * threads.
     */
    private volatile boolean firstFeatureEnabled;
    private volatile boolean secondFeatureEnabled;
    private volatile boolean thirdFeatureEnabled;

    FeatureConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FeatureConfig getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (FeatureConfig.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new FeatureConfig(context);
                }
            }
        }
        return instance;
    }

    /** Reads the saved switches; a switch never saved is off. */
    public void load() {
        // Each call reads the saved values again, so calling load after the saved values change
        // brings the getters up to date.
        SharedPreferences prefs = context.getSharedPreferences("feature_config", Context.MODE_PRIVATE);
        firstFeatureEnabled = prefs.getBoolean("first_feature", false);
        secondFeatureEnabled = prefs.getBoolean("second_feature", false);
        thirdFeatureEnabled = prefs.getBoolean("third_feature", false);
    }

    public boolean isFirstFeatureEnabled() {
        return firstFeatureEnabled;
    }

    public boolean isSecondFeatureEnabled() {
        return secondFeatureEnabled;
    }

    public boolean isThirdFeatureEnabled() {
        return thirdFeatureEnabled;
    }
}
