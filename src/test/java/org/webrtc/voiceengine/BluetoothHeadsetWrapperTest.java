/*
 * Verifies that BluetoothHeadsetWrapper counts connected headsets and reports the count through
 * its callback on the given handler. A dynamic proxy stands in for the headset profile, and the
 * shadow adapter hands that proxy to whoever asks for the HEADSET profile. After init,
 * GetNumberOfConnectedBtDevices returns true, and the count reaches the callback once the main
 * looper has run.
 */
package org.webrtc.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHeadsetWrapperTest {
    @Test
    public void reportsTheConnectedHeadsets() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        final Object headset = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        // Every method on the proxy returns the same one-element list holding one remote device,
        // so whichever list query the wrapper makes sees exactly one headset.
        BluetoothProfile proxy = (BluetoothProfile) Proxy.newProxyInstance(BluetoothProfile.class.getClassLoader(),
                new Class<?>[]{BluetoothProfile.class}, (p, method, args) -> Collections.singletonList(headset));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, proxy);
        // A one-element array lets the lambda store the count; the -1 shows the callback never
        // ran.
        final int[] reported = {-1};

        BluetoothHeadsetWrapper wrapper = new BluetoothHeadsetWrapper(n -> reported[0] = n, new Handler(Looper.getMainLooper()));
        wrapper.init(app);
        assertTrue(wrapper.GetNumberOfConnectedBtDevices(app));
        // The wrapper's handler is on the main looper, so its posted work runs only when the
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reported[0]);
    }
}
