/*
 * Counts connected Bluetooth headset devices asynchronously and reports the count to a listener
 * through a given Handler. init looks up the adapter, retrying once after preparing a Looper if
 * the first try fails. GetNumberOfConnectedBtDevices then asks for a HEADSET profile proxy, and
 * the service callbacks store the proxy, its profile type and the device count in shared fields
 * before posting the notification task. CancelRequest drops a notification that is still queued.
 */
package org.webrtc.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BluetoothHeadsetWrapper {
	protected interface BluetoothHeadsetListener {
		void OnGetNumberConnectedBtDevices(int numberOfDevices);
	}

	public BluetoothProfile   _profile          = null;
	private BluetoothAdapter  _adapter          = null;	
	public int                _profileType      = -1;
	public int                _connectedDevices = 0;
	
	public final Handler _handler;
	public final BluetoothHeadsetListener _listener;
	
	public Runnable   _notificationTask;

	
	protected BluetoothHeadsetWrapper(BluetoothHeadsetListener listener, Handler handler)
	{
		_listener = listener;
		_handler =  handler;
		// The task reads _connectedDevices when it runs, so it reports the latest stored count
		// rather than the count at posting time.
		_notificationTask = new Runnable() {
	        public void run() {
	        	if (_listener != null) {
					_listener.OnGetNumberConnectedBtDevices(_connectedDevices);
				}
	        }
	    };
	}
	
	/**
	 * Any throwable during lookup leaves the adapter null and yields false; an existing adapter is
	 * kept and reused.
	 */
	private boolean createAdapter(Context context) {
		if (_adapter != null) {
			return true;
		}
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				BluetoothManager bm = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
				_adapter = bm.getAdapter();
				
			} else {
				_adapter = BluetoothAdapter.getDefaultAdapter();
			}
		} catch (Throwable e) {
			_adapter = null;
		}

		if (_adapter == null) {
			return false;
		} else {
			return true;
		}
	}

	protected void CancelRequest() {
		_handler.removeCallbacks(_notificationTask);
	}

	
	/**
	 * The return value only says whether the proxy request started; the count arrives later
	 * through the listener.
	 */
	protected boolean GetNumberOfConnectedBtDevices(Context context) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			return false;
		}

		BluetoothProfile.ServiceListener serviceListener =
				new BluetoothProfile.ServiceListener() {
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				// Each query binds a new proxy, so the one it replaces is closed.
				if (_profile != null && _profile != proxy) {
					_adapter.closeProfileProxy(_profileType, _profile);
				}
				_profileType = profile;
				_profile = proxy;
				
				try {
					// If counting fails, zero is reported.
					_connectedDevices = (_profile != null) ? _profile.getConnectedDevices().size() : 0;
				} catch (Exception e) {
					_connectedDevices = 0;
				}
				_handler.post(_notificationTask);
			}
			
			public void onServiceDisconnected(int profile) {
				// The stored proxy is cleared only when the disconnected profile matches it, but
				// the count is reset to zero either way.
				if (_profileType == profile) {
					_profile = null;
					_profileType = -1;
				}
				_connectedDevices = 0;
				// try to report back
				_handler.post(_notificationTask);
			}
		};

		try {
			// With a null adapter this call throws, so false is returned.
			return _adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
		} catch (Throwable e) {
			return false;
		}

	}

	protected void init(Context context) {
		
		if (!createAdapter(context)) {
			// prepare a looper for the current thread if needed and retry
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// The retry's result is ignored; a later query returns false if the adapter is still
			// null.
			createAdapter(context);
		}
		
		
	}
	
}
