/*
 * Forwards operating-system events to native code identified by _nativeHandler: headset plugs, GSM
 * call state, network changes, screen on/off, proximity readings, app foreground/background
 * transitions and memory pressure. One object acts as broadcast receiver, activity lifecycle and
 * component callback, and sensor listener; start registers it everywhere and stop unregisters it,
 * with _running gating nearly every native call. Foreground and proximity changes are debounced by
 * CHECK_DELAY_MS through a main-looper Handler. The context must be an Application, since start
 * and stop cast it.
 */
package ru.pelraro.voip2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OsMonitor extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2, SensorEventListener {
    /**
     * Starting value for the cached network type and subtype; it differs from -1 (no connected
     * network) and from real types, so the first connectivity check after start always reports.
     */
    private static final int VALUE_UNINITIALIZED = -256;
    /**
     * Delay before a stop counts as going to background and before a proximity change reaches
     * native code; changes that reverse within it are never reported.
     */
    private static final long CHECK_DELAY_MS = 500;
    private static final String LOG_TAG = "os_monitor";

    public final Context _context;
    /**
     * Handle passed back on every native call; destroy sets it to 0.
     */
    public long _nativeHandler;

    public boolean _gsmCallActive;
    /**
     * Null until the first sensor reading after construction; proximityNotifyProc sends nothing
     * while it is null.
     */
    public Boolean _proximityClose;
    public boolean _foreground;
    /**
     * Starts true so the app counts as stopped until an activity starts.
     */
    public boolean _activityStopped;

    public boolean _running;
    private Sensor _sensor;
    private SensorManager _sensorManager;
    private ConnectivityManager _connectivityManager;
    /**
     * hashCode of the most recently started activity; only that activity's stop can trigger the
     * background check.
     */
    private Integer _activityId;
    private long _memoryWarningPrevMs;

    /**
     * Last network type and subtype sent to native code, used to drop broadcasts that change
     * neither.
     */
    private int _cur_net_type;
    private int _cur_net_subtype;

    private final String ANY_DATA_STATE_ACTION = "android.intent.action.ANY_DATA_STATE";

    private final IntentFilter headsetConnectFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private final IntentFilter gsmEventFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    private final IntentFilter phoneSvcFilter = new IntentFilter(ANY_DATA_STATE_ACTION);
    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private final IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

    /**
     * Main-looper handler, so delayed checks and notifications run on the UI thread alongside the
     * lifecycle callbacks.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    OsMonitor(Context context, long nativeHandler) {
        _activityStopped = true;
        _nativeHandler = nativeHandler;
        _sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        _sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        _connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        _context = context;
    }

    /**
     * Reads _proximityClose when it runs, not when posted, so after a burst of readings only the
     * latest value is sent.
     */
    private final Runnable proximityNotifyProc = new Runnable() {
        @Override
        public void run() {
            if (_running && _proximityClose != null) nativeOnProximityChanged(_nativeHandler, _proximityClose);
        }
    };

    /**
     * Reports -1 and 0 when there is no connected active network, otherwise the platform type and
     * subtype, and calls native code only when either differs from the last report.
     */
    private void OnSystemConnectivityChanged() {
        if (_connectivityManager != null) {
            int net_type = -1;
            int net_subtype = 0;

            NetworkInfo info = _connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                net_type = info.getType();
                net_subtype = info.getSubtype();
            }

            if (_cur_net_type != net_type || _cur_net_subtype != net_subtype) {
                _cur_net_type = net_type;
                _cur_net_subtype = net_subtype;
                nativeOnNetworkChanged(_nativeHandler, net_type, net_subtype);
            }
        }
    }

    /**
     * Runs CHECK_DELAY_MS after the tracked activity stops; if no activity started meanwhile, the
     * app is marked background and native code is told to disconnect.
     */
    private final Runnable _checkForegroundProc = new Runnable() {
        @Override
        public void run() {
            if (_foreground && _activityStopped) {
                _foreground = false;
                if (_running) nativeOnGoneToBackground(_nativeHandler, true);
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: moving from activity A to B, B starts before A stops, so _activityId becomes B
        // and A's later stop is ignored instead of scheduling a background check.
        _activityId = activity.hashCode();

        _activityStopped = false;
        final boolean was_background = !_foreground;
        _foreground = true;

        // Cancels a pending background check, so a stop followed by a start within 500 ms, as when
        // an activity is recreated, reports nothing.
        _handler.removeCallbacks(_checkForegroundProc);

        // Only a real return from background is reported, and only while running.
        if (was_background) if (_running) nativeOnGoneToBackground(_nativeHandler, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stops of activities other than the last started one are ignored.
        if (_activityId == null || !_activityId.equals(activity.hashCode())) return;
        _activityStopped = true;
        _handler.removeCallbacks(_checkForegroundProc);
        // Removing first means a repeated stop restarts the delay rather than queuing a second
        // check.
        _handler.postDelayed(_checkForegroundProc, CHECK_DELAY_MS);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // onLowMemory carries no trim level, so -1 is sent with low set true; onTrimMemory below
        // sends its level with low false.
        if (_running && !tooFrequentlyMemoryWarning()) {
            MemInfo info = new MemInfo(_context);
            nativeOnMemoryWarning(_nativeHandler, true, -1, info.totalMemMB, info.availMemMB);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (_running && !tooFrequentlyMemoryWarning()) {
            MemInfo info = new MemInfo(_context);
            nativeOnMemoryWarning(_nativeHandler, false, level, info.totalMemMB, info.availMemMB);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!_running) return;

        // Ignores any other sensor delivered to this listener.
        if (event.sensor != _sensor) return;

        Boolean oldProximity = _proximityClose;
        // A reading of exactly 0 counts as close and any other value as far.
        _proximityClose = event.values[0] == 0;
        // Autoboxing yields the shared Boolean.TRUE and Boolean.FALSE instances, so != compares
        // values here; the first reading after a null always schedules a report.
        if (_proximityClose != oldProximity || oldProximity == null) {
            if (_nativeHandler != 0) {
                _handler.removeCallbacks(proximityNotifyProc);
                // Restarting the delay on each change means native code hears only a state that
                // holds for CHECK_DELAY_MS.
                _handler.postDelayed(proximityNotifyProc, CHECK_DELAY_MS);
            }
        }
    }

    private static class MemInfo {
        private final Context _context;

        /**
         * Bytes per mebibyte, turning ActivityManager byte counts into MB.
         */
        private static long M = 1048576L;

        int availMemMB;
        int totalMemMB;

        MemInfo(Context context) {
            _context = context;
            readMemInfo();
        }

        /**
         * From API 16 the figures come from ActivityManager; before that /proc/meminfo is parsed,
         * and on any error the fields keep whatever was read so far, possibly 0.
         */
        private void readMemInfo() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                availMemMB = (int)(mi.availMem / M);
                totalMemMB = (int)(mi.totalMem / M);
            } else {
                InputStream in = null;
                try {
                    in = new FileInputStream("/proc/meminfo");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    long cachedMB = 0;
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;
                        // Strips every non-digit, so "MemTotal:  2048000 kB" gives 2048000, and
                        // dividing those kB by 1024 gives 2000 MB.
                        String value = line.replaceAll("[^0-9]", "");
                        if (value.length() > 0) {
                            int mb = (int)(Long.valueOf(value) / 1024);
                            if (line.contains("MemTotal")) totalMemMB = mb;
                            else if (line.contains("MemFree")) availMemMB = mb;
                            else if (line.contains("Cached")) cachedMB = mb;
                            // Stops reading once all three values have been found.
                            if (availMemMB > 0 && totalMemMB > 0 && cachedMB > 0) break;
                        }
                    }
                    // Available memory is reported as free plus cached.
                    availMemMB += cachedMB;
                } catch (Exception e) {
                } finally {
                    try {
                        if (in != null) in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Allows at most one memory warning per 1000 ms; the timestamp moves only when a warning goes
     * through, so a steady stream still yields one report each second.
     */
    private boolean tooFrequentlyMemoryWarning() {
        long ms = SystemClock.elapsedRealtime();
        boolean warning_due = ms - _memoryWarningPrevMs > 1000;
        if (warning_due) _memoryWarningPrevMs = ms;
        return !warning_due;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving after destroy or stop are dropped.
        if (_nativeHandler == 0 || !_running) return;

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            Integer state = (Integer) intent.getExtras().get("state");
            // The "state" extra is 1 when a headset is plugged, so any other value reports
            // unplugged.
            if (state != null) nativeOnAudioPathChanged(_nativeHandler, state == 1);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String str = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            int state = 0;       // disconnected
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(str)) {
                state = 1;   // in ringing
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(str)) {
                state = 2;   // active
            }
            // Ringing and off-hook both count as an active call; native code hears only changes
            // between active and idle.
            final boolean gsmCallActive = (state != 0);
            if (_gsmCallActive != gsmCallActive) {
                _gsmCallActive = gsmCallActive;
                nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);
            }
        } else if (ANY_DATA_STATE_ACTION.equals(intent.getAction()) ||
                ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            OnSystemConnectivityChanged();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // Screen on and off reuse the background notification without consulting or changing
            // _foreground.
            nativeOnGoneToBackground(_nativeHandler, false);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            nativeOnGoneToBackground(_nativeHandler, true);
        }
    }

    void destroy() {
        // With the handle at 0, onReceive and sensor events stop calling native code.
        _nativeHandler = 0;
    }

    void start() {
        // Repeated calls while running do nothing.
        if (_running) return;
        _running = true;

        // инициализируем переменные в непонятном состоянии
        _cur_net_type = VALUE_UNINITIALIZED;
        _cur_net_subtype = VALUE_UNINITIALIZED;

        // запускаем все монитора
        _sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_UI);
        _context.registerReceiver(this, headsetConnectFilter);
        _context.registerReceiver(this, gsmEventFilter);
        _context.registerReceiver(this, phoneSvcFilter);
        _context.registerReceiver(this, connectivityFilter);
        _context.registerReceiver(this, screenOnFilter);
        _context.registerReceiver(this, screenOffFilter);
        ((Application)_context).registerActivityLifecycleCallbacks(this);

        // Reports the current GSM call state once, so native code learns it without waiting for a
        // phone-state broadcast.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (_running) {
                    TelephonyManager telephonyManager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
                    int state = telephonyManager.getCallState();
                    _gsmCallActive = (state != TelephonyManager.CALL_STATE_IDLE);
                    nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);
                }
            }
        });
        // Sends the proximity state only if a value is already stored; otherwise nothing goes out
        // until the sensor reports.
        _handler.post(proximityNotifyProc);

        _context.registerComponentCallbacks(this);
    }

    void stop() {
        if (!_running) return;
        _running = false;

        // Resets to far rather than null, so after a restart the posted proximityNotifyProc
        // reports far, and a first reading of far is not re-sent.
        _proximityClose = false;
        _sensorManager.unregisterListener(this, _sensor);
        // All six filters share this receiver, so this single call removes every registration.
        _context.unregisterReceiver(this);
        _handler.removeCallbacks(proximityNotifyProc);

        _context.unregisterComponentCallbacks(this);

        ((Application)_context).unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Native callbacks; each receives the handle given at construction as its first argument.
     */
    protected native void  nativeOnAudioPathChanged(long nativeHandler, boolean headsetConnected);
    protected native void  nativeOnGsmCallStarted(long nativeHandler, boolean gsmCallActive);
    protected native void  nativeOnProximityChanged(long nativeHandler, boolean proximityClose);
    protected native void  nativeOnNetworkChanged(long nativeHandler, int networkType, int networkSubType);
    protected native void  nativeOnGoneToBackground(long nativeHandler, boolean disconnect);
    protected native void  nativeOnMemoryWarning(long nativeHandler, boolean low, int level, int totalMemMB, int availMemMB);
}
