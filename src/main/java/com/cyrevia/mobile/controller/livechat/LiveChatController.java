/*
 * Provides one LiveChatController per process and keeps the application context rather than an
 * activity's.
 */
package com.cyrevia.mobile.controller.livechat;

import android.content.Context;

/** Controller of live chats. One instance per process, made on first use from the application context. */
public class LiveChatController {
    private static volatile LiveChatController instance;

    public final Context context;

    LiveChatController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LiveChatController getInstance(Context context) {
        // An instance whose stored application context differs from the caller's is replaced. The
        // unlocked check avoids the lock on the common path, and the repeat inside the lock stops
        // a second thread from building another.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (LiveChatController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new LiveChatController(context);
                }
            }
        }
        return instance;
    }
}
