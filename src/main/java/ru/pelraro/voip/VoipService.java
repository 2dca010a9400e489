/*
 * VoipCall.release calls stop, and both start and stop address the service through the App
 * instance's context. START_NOT_STICKY keeps the system from recreating the service after killing
 * the process, and onBind returns null, so the service cannot be bound.
 */
package ru.pelraro.voip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.instantmessanger.App;

/**
 * Keeps the app's process running while a call is connected.
 */
public class VoipService extends Service {
    public static void start() {
        App.getInstance().startService(new Intent(App.getInstance(), VoipService.class));
    }

    public static void stop() {
        App.getInstance().stopService(new Intent(App.getInstance(), VoipService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
