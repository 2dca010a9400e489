/*
 * Keeps one app-wide instance, built on the main thread from the application context, that adds
 * main-thread checks to listener registration. getInstance returns it directly off the main thread
 * once initPending is cleared; otherwise it runs createInstance, directly or through a FutureTask
 * given to UiThreadCall.call. createInstance holds the class lock while it builds and sets up the
 * object, and the listener methods reject calls off the main thread.
 */
package com.cyrevia.mobile.client.background;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadCall;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BackgroundSingleton extends ListenerManager {
    
    private static BackgroundSingleton instance;
    
    /**
     * Stays true until createInstance finishes, so until then getInstance off the main thread does
     * not return the cached object.
     */
    private boolean initPending = true;
    private int userCount;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    
    private BackgroundSingleton(Context context) {
        BackgroundExecutor.checkUiThread();
        appContext = context;
    }
    
    /**
     * Runs createInstance directly when isUiThread() is true; otherwise it returns the cached instance
     * only after initPending is cleared, and any other case goes through f.a with a FutureTask
     * that wraps createInstance.
     */
    public static BackgroundSingleton getInstance(final Context context) {
        if (BackgroundExecutor.isUiThread()) {
            return createInstance(context);
        }
        // Reads instance under the same lock createInstance holds while building it, so a
        // half-built object is not returned.
        synchronized (BackgroundSingleton.class) {
            if (instance != null && !instance.initPending) {
                return instance;
            }
        }
        return UiThreadCall.call(new FutureTask<BackgroundSingleton>(new Callable<BackgroundSingleton>() {
            @Override
            public BackgroundSingleton call() {
                return createInstance(context);
            }
        }));
    }
    
    private static BackgroundSingleton createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // Detaches the active view notifier while the object is built, and restores it afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
        synchronized (BackgroundSingleton.class) {
            instance = new BackgroundSingleton(context.getApplicationContext());
            // userCount goes from 0 to 1 and back to 0 around the context assignment, so the check
            // below clears initPending.
            instance.userCount++;
            instance.context = instance.appContext;
            instance.userCount--;
            if (instance.userCount == 0 && instance.initPending) {
                instance.initPending = false;
            }
            
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
    
    @Override
    public final void registerListener(Listener listener) {
        BackgroundExecutor.checkUiThread();
        super.registerListener(listener);
    }
    
    @Override
    public final void unregisterListener(Listener listener) {
        BackgroundExecutor.checkUiThread();
        super.unregisterListener(listener);
    }
}
