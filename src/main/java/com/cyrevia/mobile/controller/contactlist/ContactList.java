package com.cyrevia.mobile.controller.contactlist;

import android.content.Context;

/** The contact list. One instance per process, made on first use from the application context. */
public class ContactList {
    private static volatile ContactList instance;

    public final Context context;

    ContactList(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContactList getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactList.class) {
                if (instance == null) {
                    instance = new ContactList(context);
                }
            }
        }
        return instance;
    }
}
