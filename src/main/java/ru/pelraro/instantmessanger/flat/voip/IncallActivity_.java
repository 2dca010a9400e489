/*
 * Builds explicit intents for IncallActivity_ through a small builder whose public intent field
 * callers pass to startActivity.
 */
package ru.pelraro.instantmessanger.flat.voip;

import android.content.Context;
import android.content.Intent;

/**
 * The screen as the manifest names it, with the intent builder its callers use.
 */
public class IncallActivity_ extends IncomingCallBaseActivity {
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ {
        public final Intent intent;

        IntentBuilder_(Context context) {
            // The target is fixed to this class, so the intent always opens the incoming call
            // screen.
            intent = new Intent(context, IncallActivity_.class);
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set before instead of combining with them.
            intent.setFlags(flags);
            return this;
        }
    }
}
