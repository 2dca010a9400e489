// Stand-in for the native VoIP engine's audio module, the part that starts BluetoothHeadsetWrapper through JNI and
// takes its answer: the number of connected Bluetooth headsets.
package org.webrtc.voiceengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudioEngineHost implements BluetoothHeadsetWrapper.BluetoothHeadsetListener {
    public int headsets = -1;
    private Runnable onChange;

    public void start(Context context, Runnable onChange) {
        this.onChange = onChange;
        BluetoothHeadsetWrapper wrapper = new BluetoothHeadsetWrapper(this, new Handler(Looper.getMainLooper()));
        wrapper.init(context);
        wrapper.GetNumberOfConnectedBtDevices(context);
    }

    @Override
    public void OnGetNumberConnectedBtDevices(int numberOfDevices) {
        boolean changed = headsets != numberOfDevices;
        headsets = numberOfDevices;
        if (changed) onChange.run();
    }
}
