/*
 * Builds the intent that opens this activity, with a RegistrationMode stored under the "mode"
 * extra. The intent is started from a fragment, an Activity or a plain context, whichever the
 * builder was made with. withContext or withFragment creates the builder, mode() fills the intent,
 * and startForResult launches it.
 */
package com.cyrevia.mobile.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cyrevia.mobile.registration.mode.RegistrationMode;

/**
 * A plain stand-in for the registration screen: the registration flow is not in this tree (see README),
 * so the screen is empty; the intent builder starts it in a mode as its callers ask.
 */
public class RegistrationActivity_ extends Activity {
    /**
     * Key that mode() writes the enum under; whatever reads the mode must use the same key.
     */
    public static final String MODE_EXTRA = "mode";

    public static IntentBuilder_ withContext(Context context) {
        return new IntentBuilder_(context, null);
    }

    public static IntentBuilder_ withFragment(Fragment fragment) {
        return new IntentBuilder_(fragment.getContext(), fragment);
    }

    public static final class IntentBuilder_ {
        private final Context context;
        private final Fragment fragment;
        public final Intent intent;

        IntentBuilder_(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
            this.intent = new Intent(context, RegistrationActivity_.class);
        }

        public IntentBuilder_ mode(RegistrationMode mode) {
            // An enum is Serializable, so this resolves to putExtra(String, Serializable). Calling
            // it twice keeps only the last mode.
            intent.putExtra(MODE_EXTRA, mode);
            return this;
        }

        /**
         * Launchers are tried in a fixed order. A fragment comes first, so its own
         * onActivityResult receives requestCode. An Activity context comes next.
         */
        public void startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A non-Activity context cannot return a result, so requestCode is dropped here.
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from outside an
                // Activity.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
