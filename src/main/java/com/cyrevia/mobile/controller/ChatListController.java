package com.cyrevia.mobile.controller;

import android.content.Context;

/** Controller of the chat list. One instance per process, made on first use from the application context. */
public class ChatListController {
    private static volatile ChatListController instance;

    public final Context context;

    ChatListController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChatListController getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatListController.class) {
                if (instance == null) {
                    instance = new ChatListController(context);
                }
            }
        }
        return instance;
    }
}
