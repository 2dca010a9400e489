/*
 * Starts the app's screens in two ways. show swaps a fragment into an activity's content view. The
 * static methods build intents for the launcher screen and the chat screen, with caller parameters
 * added as extras. The chat screen is named by a string instead of a class, so this code compiles
 * and runs without loading that screen's classes.
 */
package com.cyrevia.mobile.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import ru.pelraro.instantmessanger.AppData;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Opens the app's screens.
 */
public final class FragmentNavigator {
    /** The chat screen, named here so that navigation does not load the chat UI classes. */
    static final String CHAT_ACTIVITY = "ru.pelraro.instantmessanger.flat.chat.ChatActivity";

    /** Shows the fragment over the activity's content, optionally as a back-stack step. */
    public void show(FragmentActivity activity, Fragment fragment, boolean addToBackStack, boolean animated) {
        // Every step below changes this one transaction, and nothing takes effect until commit.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        // replace drops whatever fragments are in the content container before adding this one. It
        // only sits on top of the activity's own layout because android.R.id.content is the
        // window's root content view.
        transaction.replace(android.R.id.content, fragment);
        if (addToBackStack) {
            // With a null entry name, Back pops this step and restores the fragments that were
            // replaced.
            transaction.addToBackStack(null);
        }
        // commit is scheduled, not immediate: the new fragment is shown on a later pass of the
        // main thread.
        transaction.commit();
    }

    /**
     * An intent for the app's main screen (the package's launcher activity); params go along as
     * extras.
     */
    public static Intent createIntent(Context context, Bundle params) {
        // This is null when the package declares no launcher activity, which is why the fallback
        // below is needed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            // The fallback is an implicit MAIN intent limited to this package, so the system
            // resolves it only among the app's own activities.
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        if (params != null) {
            // Extras are added after the intent is chosen, so they go with either the launcher
            // intent or the fallback.
            intent.putExtras(params);
        }
        return intent;
    }

    /** Opens the chat with the contact; params go along as extras (e.g. "open_gallery"). */
    public static void openChat(Context context, IMContact contact, Bundle params) {
        // The component is set by class name so the chat activity is resolved at start time and
        // not linked here.
        Intent intent = new Intent().setClassName(context, CHAT_ACTIVITY);
        AppData.putContact(intent, contact);
        if (params != null) {
            intent.putExtras(params);
        }
        // When started from a service or the application context, an activity needs
        // FLAG_ACTIVITY_NEW_TASK because there is no calling task to join; an Activity context
        // starts the chat in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
