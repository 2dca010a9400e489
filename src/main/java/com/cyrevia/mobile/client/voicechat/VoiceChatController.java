/*
 * A process-wide voice chat controller, made lazily and rebuilt when it is asked for with a
 * different application context.
 */
package com.cyrevia.mobile.client.voicechat;

import android.content.Context;

/** Controller of voice chats. One instance per process, made on first use from the application context. */
public class VoiceChatController {
    private static volatile VoiceChatController instance;

    public final Context context;

    VoiceChatController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VoiceChatController getInstance(Context context) {
        // Double-checked: the unlocked test skips the lock when the instance fits, and the locked
        // test keeps two threads that both saw a miss from each creating one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (VoiceChatController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new VoiceChatController(context);
                }
            }
        }
        return instance;
    }
}
