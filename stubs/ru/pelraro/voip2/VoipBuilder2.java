// Stand-in for the native VoIP engine's factory (ru.pelraro.voip2.VoipBuilder2 of the engine's JNI facade). It
// asks LibLoader2 for the engine library as the real factory does, and builds the Voip2 stand-in whether or not a
// library was found, since the stand-in needs none.
package ru.pelraro.voip2;

import android.content.Context;

public class VoipBuilder2 {
    static final String LIBRARY = "voip";

    public static Voip2 Create(Context context, String logDirPath, String paramDbJson) throws VoipException2 {
        return new Voip2(context, LibLoader2.LoadLibrary(LIBRARY, context));
    }

    public static boolean VideoSupported() {
        return true;
    }
}
