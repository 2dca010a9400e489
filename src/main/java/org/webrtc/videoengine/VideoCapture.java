/*
 * Runs one Android legacy Camera on a dedicated HandlerThread and passes its preview frames and
 * photos to native code through ProvideCameraFrame. The public entry points run on the caller's
 * thread and hold the instance lock. They hand work to the inner CameraThreadedWrapper, which
 * queues a command code, posts a runnable to the worker Handler and blocks until that runnable has
 * run. StartCapture depends on prepareHandlerThread for the handler and on SurfaceEventsHandler
 * for a surface; when the surface is missing it sets _waitingSurfaceCreation and surfaceReady
 * starts capture later. Orientation callbacks update the angles that getFrameRotation sums for
 * each frame. StopCapture releases the camera, joins the worker thread and resets the shared flags
 * so the next StartCapture begins from defaults.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class VideoCapture implements FocusControl.FocusListener, SurfaceEventsHandler.SurfaceEventsCallback {
	/**
	 * Flash codes taken by SetFlashMode; doSetFlashMode maps them to Camera.Parameters strings,
	 * and any other value falls back to the off string.
	 */
	final static int FLASH_MODE_OFF = 0;
	final static int FLASH_MODE_ON = 1;
	final static int FLASH_MODE_AUTO = 2;
	final static int TORCH_MODE_OFF = 0;
	final static int TORCH_MODE_ON = 1;

	final static int TORCH_ACTIVATION_TIMEOUT_MS = 200;
	final static int TORCH_DISABLE_TIMEOUT_MS = 750;

	/**
	 * Marks the native portrait orientation as not yet known; cameraSurfaceOrientationChanged
	 * replaces it with the first angle it is given.
	 */
	private static int kUnitialized = -1;
	/**
	 * Volatile so that the double-checked locking in Get never hands out a half-built instance.
	 */
	private static volatile VideoCapture instance;
	/**
	 * Extra rotation set through SetUserDefinedPreviewRotation, already snapped to 0, 90, 180 or
	 * 270; it is static, so it applies to every instance.
	 */
	private static int _userDefinedFrameRotation;

	/**
	 * Set after the first preview frame raises the callback thread's priority, so the raise is
	 * tried once; StopCapture does not clear it.
	 */
	public boolean _threadPrioritySet;

	/**
	 * Handler on the worker thread's looper; while it is null, processCommandSync returns false
	 * without running anything.
	 */
	public Handler _handler;
	private CameraThreadedWrapper _cameraWrapper;
	public SurfaceEventsHandler _surfaceEventsHandler;

	/**
	 * Byte length of one preview frame, set by preparePreview; frames of any other length are
	 * dropped, and StopCapture sets it to -1.
	 */
	public int _expectedFrameSize;

	/**
	 * True when a start was asked for before the surface existed; surfaceReady then starts capture
	 * with the saved device and capability.
	 */
	private boolean _waitingSurfaceCreation;
	/**
	 * Volatile because the frame callback reads it on the worker thread while callers write it
	 * under the instance lock.
	 */
	public volatile boolean _started;
	/**
	 * Fixed per device in the constructor; true means preview frames arrive in a small set of
	 * recycled buffers.
	 */
	public boolean _usePreAllocatedBufferForPreview;

	/**
	 * Device-specific correction and camera-to-screen angle, both recomputed on each orientation
	 * change and summed by getFrameRotation.
	 */
	private int _correctionAngle;
	private int _frameAngle;

	public static String LOG_TAG = "vie@cap:capture";

	private static Context _workingContext;

	/**
	 * True while a photo is pending; StillImageCapture refuses a new photo until onPreviewFrame
	 * clears it.
	 */
	public volatile boolean _performingPhoto;

	/**
	 * True after SetFlashMode(FLASH_MODE_ON); photos then go through takePicture and JPEG decoding
	 * instead of tagging a preview frame.
	 */
	public boolean _photoWithFlash;

	/**
	 * Flash code the camera last accepted, or -1 when none; SetFlashMode skips a request equal to
	 * it.
	 */
	public int _flashMode;

	public List<String> _supportedFlashModes;

	private int _torchMode;

	private int _nativePortraitOrientation;

	public List<String> _supportedFocusModes;

	/**
	 * When set, the next frame is passed to native code as a photo; onPreviewFrame clears it on
	 * that frame.
	 */
	public volatile boolean _makePhoto;

	/**
	 * Number of buffers queued by preparePreview when recycled preview buffers are used.
	 */
	private final int PREVIEW_BUFFERS_COUNT;

	/**
	 * Filled for PIXEL_FORMAT by StartCapture; its bitsPerPixel sizes the preview buffers.
	 */
	PixelFormat _pixelFormat;

	public int PIXEL_FORMAT;

	/**
	 * Posted with a delay for photos without flash; it marks the next preview frame as the photo.
	 */
	public final Runnable _makePhotoProc;

	/**
	 * Width, height and frame rate from the last StartCapture, reused by doStart, doRestartPreview
	 * and surfaceReady.
	 */
	public CaptureCapabilityAndroid _currentCapability;
	
	public VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice _videoCaptureDevice;

	/**
	 * Native sink for each frame: width and height are -1 for preview frames and the decoded size
	 * for flash photos, and this file always passes 0 as the timestamp.
	 */
	native void ProvideCameraFrame(byte[] data, int length, long nativeCapture, int width, int height, int rotate, boolean makePhoto, boolean photoWithFlash, long timestamp);

	/**
	 * Focus point report: doMoveFocus sends focusing=true when a move begins, onCameraFocus sends
	 * false when FocusControl reports back.
	 */
	native void OnVideoCapturePOIStateChanged(boolean focusing, float x, float y, long nativeCapture);

	/**
	 * Example: _frameAngle 270, _correctionAngle 90 and user rotation 90 give 450 % 360 = 90.
	 */
	private int getFrameRotation() {
		return (_frameAngle+_correctionAngle+_userDefinedFrameRotation) % 360;
	}

	/**
	 * Does not change the camera; focus is driven through FocusControl via SetPointOfInterest.
	 */
	private void SetFocusMode(int mode) {
		synchronized (this) {
			new StringBuilder().append("SetFocusMode mode=")
					.append(mode).append(", skip. Focus control is used instead!");
		}
	}

	private void SetFocusAndExposureMode(int mode) {
		synchronized (this) {

		}
	}

	/**
	 * Blocks until the worker thread has applied the zoom, holding the instance lock so other
	 * control calls wait.
	 */
	private void SetZoom(float zoom) {
		synchronized (this) {
			_cameraWrapper.setZoom(zoom);
		}
	}

	private void SetPointOfInterest(float x, float y, boolean reset) {
		synchronized (this) {
			new StringBuilder().append("SetPointOfInterest x=").append(x)
					.append(", y=").append(y).append(", reset=")
					.append(reset);
			// Before capture starts the point is dropped, not stored for later.
			if (_started)
				_cameraWrapper.moveFocusAtPoint(x, y);
		}
	}

	private void SetFlashMode(int mode) {
		synchronized (this) {
			new StringBuilder()
					.append("SetFlashMode mode=").append(mode)
					.append(", _started=").append(_started);
			// _photoWithFlash follows the request before the worker runs, so it changes even if
			// the camera then rejects the mode.
			if (_started && _flashMode != mode) {
				_photoWithFlash = (mode == FLASH_MODE_ON);
				_cameraWrapper.setFlashMode(mode);
			}
		}
	}

	private void SetTorchMode(int mode) {
		synchronized (this) {
			new StringBuilder().append("SetTorchMode mode=").append(mode).append(", _torchMode=").append(_torchMode);
			// Forwarded only while capturing and when the code differs from _torchMode.
			if (_started && _torchMode != mode)
				_cameraWrapper.setTorchMode(mode);
		}
	}

	/**
	 * Returns 0 once the worker thread has run the capture command, -1 when a photo is pending or
	 * no worker handler exists; 0 does not mean a photo was delivered.
	 */
	private int StillImageCapture() {
		int res = -1;
		synchronized (this) {
			new StringBuilder().append("StillImageCapture _performingPhoto=")
					.append(_performingPhoto)
					.append(", _photoWithFlash=").append(_photoWithFlash);
			if (!_performingPhoto) {
				if (_cameraWrapper.captureStillImage())
					res = 0;
			}
		}
		return res;
	}

	/**
	 * Sets defaults only; no camera or thread exists until prepareHandlerThread and StartCapture
	 * run.
	 */
	public VideoCapture() {
		PREVIEW_BUFFERS_COUNT = 2;
		_usePreAllocatedBufferForPreview = usePreAllocatedBuffersForPreview();
		PIXEL_FORMAT = ImageFormat.NV21;
		_supportedFlashModes = null;
		_flashMode = -1;
		_supportedFocusModes = null;
		_nativePortraitOrientation = kUnitialized;
		_cameraWrapper = new CameraThreadedWrapper();
		_torchMode = -1;
		// Sets both flags so onPreviewFrame treats the next frame as the photo and then clears
		// both.
		_makePhotoProc = new Runnable() {
			public void run() {
				_performingPhoto = true;
				_makePhoto = true;
			}
		};
		_pixelFormat = new PixelFormat();
	}

	/**
	 * Owns the Camera, runs every camera operation on one HandlerThread and receives preview
	 * frames as its PreviewCallback. Arguments travel from the caller to the worker through the
	 * _requested fields, written just before processCommandSync posts the command.
	 */
	private class CameraThreadedWrapper  implements PreviewCallback {
		/**
		 * Command codes queued in _commands and dispatched by _threadProc.
		 */
		private static final int CMD_START = 0;
		private static final int CMD_STOP = 1;
		private static final int CMD_RESTART_PREVIEW = 2;
		private static final int CMD_CAPTURE_STILL_IMAGE = 3;
		private static final int CMD_SET_FLASH_MODE = 4;
		private static final int CMD_SET_TORCH_MODE = 5;
		private static final int CMD_SET_ZOOM = 7;
		private static final int CMD_FOCUS_POINT = 8;

		private Parameters _parameters;
		private Camera _camera;
		/**
		 * FIFO of command codes; each run of _threadProc removes one.
		 */
		public Queue<Integer> _commands;
		private HandlerThread _handlerThread;
		private boolean _threadStarted;
		public int _requestedTorchMode;
		public int _requestedFlashMode;
		public float _requestedZoom;
		public PointF _requestedFocusPoint;
		/**
		 * Read from the parameters in doStart; doSetZoom uses them to scale and bound requests,
		 * and 0 steps when zoom is unsupported.
		 */
		private boolean _zoomSupported;
		private int _maxZoom;
		private FocusControl _focusControl;

		/**
		 * Runs on the worker thread: takes one command, runs it, and notifies the waiting caller
		 * even when the queue is empty or the command throws, so processCommandSync is released
		 * for every post that runs.
		 */
		private final Runnable _threadProc = new Runnable() {
			@Override
			public void run() {
				Integer command = _commands.poll();
				if (null != command) {
					try {

						// Errors are swallowed here, so the caller still sees the command as
						// processed.
						switch (command) {
						case CMD_START:
							doStart();
							break;
						case CMD_STOP:
							doStop();
							break;
						case CMD_RESTART_PREVIEW:
							doRestartPreview();
							break;
						case CMD_CAPTURE_STILL_IMAGE:
							doCaptureStillImage();
							break;
						case CMD_SET_FLASH_MODE:
							doSetFlashMode(_requestedFlashMode);
							break;
						case CMD_SET_TORCH_MODE:
							doSetTorchMode(_requestedTorchMode);
							break;
						case CMD_SET_ZOOM:
							doSetZoom(_requestedZoom);
							break;
						case CMD_FOCUS_POINT:
							doMoveFocus(_requestedFocusPoint);
						default:
							break;
						}
					} catch (Throwable thr) {
						new StringBuilder().append(
								"_threadProc.run error during processing, cmd=")
								.append(command);
					}
				}

				// Notifies on the wrapper's own monitor, the one processCommandSync waits on.
				synchronized (CameraThreadedWrapper.this) {
					CameraThreadedWrapper.this.notify();
				}
			}
		};

		private void startPreview() {
			_camera.startPreview();
		}

		/**
		 * Applies brand-specific parameter overrides; because failures are caught, a camera that
		 * rejects them keeps its previous parameters.
		 */
		private void setDeviceSpecificParamsSafe() {
			if (_camera == null)
				return;
			// Lower-cased so the brand match ignores case.
			String deviceBrand = android.os.Build.BRAND.toLowerCase();

			try {
				Camera.Parameters params = _camera.getParameters();
				if (deviceBrand.contains("huawei")) {
					params.set("hw-manual-exposure-value", "auto");
					params.set("hw-manual-iso-value", "auto");
					params.set("scene-mode", "hwauto");
				} else if (deviceBrand.contains("samsung")) {
					params.set("shot-mode", "10");
				}
				_camera.setParameters(params);
			} catch (Throwable thr) {
				new StringBuilder().append(
						"setDeviceSpecificParamsSafe -- failed, err=").append(
						thr.getMessage());
			}
		}

		/**
		 * Called by the camera for preview frames and directly by _jpegPhotoFrameCallback with
		 * JPEG data; returns without effect on null input or when no device is set.
		 */
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data == null || camera == null || _videoCaptureDevice == null)
				return;
			if (!_threadPrioritySet) {
				try {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
				} catch (Throwable th) {
					new StringBuilder().append("Set play thread priority failed: ").append(th.getMessage());
				}
				_threadPrioritySet = true;
			}

			// Frames that arrive before start or after stop, or that are empty, are ignored.
			if (_started && data.length != 0) {
				int frameSize = _expectedFrameSize;
				boolean makePhoto = _makePhoto;
				// Read before the flags are cleared below, so the photo keeps its flash marking.
				boolean photoWithFlash = (_makePhoto && _photoWithFlash);
				int photoWidth = -1;
				int photoHeight = -1;
				// A photo request consumes this frame; clearing _performingPhoto here lets
				// StillImageCapture accept the next photo.
				if (_makePhoto) {
					_makePhoto = false;
					_performingPhoto = false;
					// With flash the data is a JPEG from takePicture, which stops the preview, so
					// preview is restarted and the JPEG decoded to raw pixels; a 640x480 image
					// decodes to a 640*480*4 = 1228800 byte buffer.
					if (_photoWithFlash) {
						startPreview();
						try {
							Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
							ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getByteCount());
							bmp.copyPixelsToBuffer(byteBuffer);
							data = byteBuffer.array();
							photoWidth = bmp.getWidth();
							photoHeight = bmp.getHeight();
							frameSize = data.length;
						} catch (Throwable th) {
							// A decode failure drops the photo: frameSize -1 blocks the native
							// call.
							frameSize = -1;
							photoWidth = -1;
							photoHeight = -1;
							data = null;
						}
					}
				} else if (data.length != _expectedFrameSize) {
					// A preview frame whose length differs from the expected size is dropped.
					frameSize = -1;
				}
				if (frameSize > 0) {
				    ProvideCameraFrame(data, frameSize, _videoCaptureDevice.nativeCapture, 
				    		photoWidth, photoHeight, getFrameRotation(), makePhoto, photoWithFlash, 0);
				}

				// Hands the array back to the camera only when its length equals the preview size,
				// so decoded photo arrays of another size are not queued.
				if (_usePreAllocatedBufferForPreview && frameSize == _expectedFrameSize)
					camera.addCallbackBuffer(data);
				return;
			} else {
				return;
			}
		}

		/**
		 * Attaches the surface and installs this object as the frame callback. With NV21 at 12
		 * bits per pixel, 640x480 gives 640*480*12/8 = 460800 bytes per frame.
		 */
		private boolean preparePreview(int videoWidth, int videoHeight, SurfaceHolder surfaceHolder) {
			if (_camera == null)
				return false;

			try {
				_camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException ioe) {
				return false;
			}

			int bufSize = videoWidth * videoHeight
					* _pixelFormat.bitsPerPixel / 8;

			// Recycled buffers: PREVIEW_BUFFERS_COUNT arrays are queued here and returned in
			// onPreviewFrame; otherwise the camera allocates a new array for each frame.
			if (_usePreAllocatedBufferForPreview) {
				try {
					for (int i = 0; i < PREVIEW_BUFFERS_COUNT; ++i) {
						byte[] buffer = new byte[bufSize];
						_camera.addCallbackBuffer(buffer);
					}
				} catch (Throwable thr) {
					return false;
				}
				_camera.setPreviewCallbackWithBuffer(this);
			} else {
				_camera.setPreviewCallback(this);
			}
			// Recorded only after setup succeeds; onPreviewFrame compares every frame against it.
			_expectedFrameSize = bufSize;
			return true;
		}

		Looper getLooper() {
			if (_handlerThread != null)
				return _handlerThread.getLooper();
			return null;
		}

		/**
		 * These helpers store their argument and block; true means the worker ran the command, not
		 * that the camera accepted it.
		 */
		boolean captureStillImage() {
			return processCommandSync(CMD_CAPTURE_STILL_IMAGE);
		}

		boolean setFlashMode(int flashMode) {
			_requestedFlashMode = flashMode;
			return processCommandSync(CMD_SET_FLASH_MODE);
		}

		boolean setTorchMode(int torchMode) {
			_requestedTorchMode = torchMode;
			return processCommandSync(CMD_SET_TORCH_MODE);
		}

		void restartPreview() {
			processCommandSync(CMD_RESTART_PREVIEW);
		}

		void setZoom(float zoom) {
			_requestedZoom = zoom;
			processCommandSync(CMD_SET_ZOOM);
		}

		void moveFocusAtPoint(float x, float y) {
			_requestedFocusPoint = new PointF(x, y);
			processCommandSync(CMD_FOCUS_POINT);
		}

		void containerSizeChanged()
		{
			if (null != _focusControl)
				_focusControl.containerSizeChanged();
		}

		void onRotated(int newRotation) {
			if (null != _focusControl)
				_focusControl.onRotated(newRotation);
		}

		/**
		 * Starts the worker thread on first use, runs CMD_START synchronously and reports success
		 * by whether doStart left a camera open.
		 */
		boolean startCapture()
		{
			new StringBuilder().append("CameraWrapper.startCapture _threadStarted=").append(_threadStarted);
			if (!_threadStarted) {
				start();
				_threadStarted = true;
			}

			processCommandSync(CMD_START);
			if (_camera != null)
				return true;
			return false;
		}

		/**
		 * Releases the camera on the worker thread first, then ends the thread; on API 18 and
		 * later quitSafely lets already queued messages run before the looper exits, and join
		 * waits for the thread to finish.
		 */
		void stopCapture()
		{
			new StringBuilder().append("CameraWrapper.stopCapture _threadStarted=").append(_threadStarted);
			processCommandSync(CMD_STOP);

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					_handlerThread.quitSafely();
				else {
					_handlerThread.quit();
				}
				_handlerThread.join();
			} catch (Throwable th) {
				new StringBuilder().append("Failed to stop worker thread, exception=").append(th.getMessage());
			}

			// Resetting these and nulling _handlerThread lets the next startCapture create a fresh
			// thread through start.
			_requestedFlashMode = -1;
			_requestedTorchMode = -1;
			_focusControl = null;
			_handlerThread = null;
			_threadStarted = false;
		}

		Camera.Parameters getCameraParameters() {
			return _parameters;
		}

		/**
		 * Creates and starts the worker thread only when none exists, so repeated calls reuse it.
		 */
		public void start() {
			if (_handlerThread == null) {
				_handlerThread = new HandlerThread("video_capture_java");
				_handlerThread.start();
				_threadStarted = true;
			}
		}

		private CameraThreadedWrapper() {
			_commands = new LinkedList<Integer>();
			_requestedTorchMode = -1;
			_requestedFlashMode = -1;
		}

		boolean activeState() {
			return _camera != null;
		}

		/**
		 * Opens the camera if needed, configures preview size, zoom limits, locks, format and
		 * frame rate, then starts preview and orientation events; if opening fails it returns with
		 * no camera, so startCapture reports failure.
		 */
		private void doStart() {
			if (null == _camera) {
				try {
					_camera = Camera.open(_videoCaptureDevice.index);
					_focusControl = new FocusControl(VideoCapture.this,
							_camera, _workingContext,
							_videoCaptureDevice.frontCamera, _handler);
				} catch (Throwable thr) {
					String.format("CameraWrapper.startCapture: Failed to open camera, index=%d", _videoCaptureDevice.index);
					return;
				}
			}

			_focusControl.onStart();
			// Brand overrides apply to back cameras only and run before _parameters is read, so
			// they are kept in the parameters written below.
			if (!_videoCaptureDevice.frontCamera) {
				setDeviceSpecificParamsSafe();
			}

			_parameters = _camera.getParameters();
			_parameters.setPreviewSize(_currentCapability.width, _currentCapability.height);

			_zoomSupported = _parameters.isZoomSupported();
			if (_zoomSupported)
				_maxZoom = _parameters.getMaxZoom();
			else
				_maxZoom = 0;

			if (_parameters.isAutoExposureLockSupported())
				_parameters.setAutoExposureLock(false);
			if (_parameters.isAutoWhiteBalanceLockSupported())
				_parameters.setAutoWhiteBalanceLock(false);

			_parameters.setPreviewFormat(PIXEL_FORMAT);

			// Exposed to the outer class; doSetFlashMode reads the flash list to check support.
			_supportedFocusModes = _parameters.getSupportedFocusModes();
			_supportedFlashModes = _parameters.getSupportedFlashModes();

			// Uses the fps range from getIntervalForFps when one exists, else a fixed rate. A
			// failure in setParameters is ignored, so the camera then keeps its earlier settings,
			// preview size included.
			try {
				int[] range = VideoCaptureDeviceInfoAndroid.getIntervalForFps(_parameters, _currentCapability.maxFPS);
				if (range.length > 0)
					_parameters.setPreviewFpsRange(range[0], range[1]);
				else
					_parameters.setPreviewFrameRate(_currentCapability.maxFPS);
				_camera.setParameters(_parameters);
			} catch (Throwable thr) {
			}

			// The result of preparePreview is not checked; preview is started regardless.
			preparePreview(_currentCapability.width, _currentCapability.height,  _surfaceEventsHandler.getSurfaceHolder());
			startPreview();
			_started = true;

			_surfaceEventsHandler.startListenOrientationEvents();
		}

		/**
		 * Stops focus handling and preview and detaches the frame callback before releasing the
		 * camera.
		 */
		private void doStop() {
			if (null != _camera) {
				_focusControl.onStop();
				_camera.stopPreview();
				_camera.setPreviewCallbackWithBuffer(null);
				
				if (null != _camera) {
					_camera.release();
					_camera = null;
				}
			}
		}

		/**
		 * Maps the code to a mode string and applies it only if the camera lists that mode;
		 * _flashMode is recorded only when setParameters succeeds. For example, FLASH_MODE_AUTO on
		 * a camera without auto leaves the flash unchanged.
		 */
		private void doSetFlashMode(int flashMode) {
			String modeStr = Camera.Parameters.FLASH_MODE_OFF;
			switch(flashMode) {
			case FLASH_MODE_ON:
				modeStr = Camera.Parameters.FLASH_MODE_ON;
				break;
			case FLASH_MODE_AUTO:
				modeStr = Camera.Parameters.FLASH_MODE_AUTO;
				break;
			}
			Parameters params = _camera.getParameters();
			if (_supportedFlashModes == null)
				_supportedFlashModes = params.getSupportedFlashModes();

			if ((_supportedFlashModes != null) && (_supportedFlashModes.contains(modeStr))) {
				params.setFlashMode(modeStr);
				try {
					_camera.setParameters(params);
					_flashMode = flashMode;
				} catch (Throwable thr) {
					new StringBuilder().append("SetTorchMode exception").append(thr);
				}
			}
		}

		private void doSetTorchMode(int torchMode) {
		}

		private void doSetZoom(float zoom) {
			if (_camera == null || !_zoomSupported)
				return;

			Camera.Parameters params = _camera.getParameters();
			// Maps a 0..1 zoom to camera steps. For example, zoom 0.5 with _maxZoom 30 gives
			// (int)50 * 30 / 100 = 15. The cast to int drops fractions first, so 0.555 becomes 55.
			// A value is applied only when 0 <= cameraZoom <= _maxZoom, the camera's zoom range.
			int cameraZoom = (int)(zoom * 100f) * _maxZoom / 100;
			int currentZoom = params.getZoom();
			if (cameraZoom >= 0 && cameraZoom <= _maxZoom) {
				params.setZoom(cameraZoom);
				_camera.setParameters(params);
			}
			new StringBuilder().append("zoomScaled_0to1: zoomScaledTo1=").append(zoom)
					.append(", cameraZoom=").append(cameraZoom).append(", currentZoom=").append(currentZoom);
		}

		/**
		 * With flash, takes a full picture through takePicture and _jpegPhotoFrameCallback;
		 * otherwise posts _makePhotoProc to the worker after 50 ms so the next preview frame
		 * becomes the photo.
		 */
		private void doCaptureStillImage() {
			if (_photoWithFlash) {
				_camera.takePicture(null, null, null, _jpegPhotoFrameCallback);
			} else {
				int delay = _photoWithFlash ? TORCH_ACTIVATION_TIMEOUT_MS : 50;
				_handler.postDelayed(_makePhotoProc, delay);
			}
		}

		/**
		 * Re-attaches the current surface holder and restarts preview; it stays stopped if
		 * preparation fails.
		 */
		private void doRestartPreview() {
			if (preparePreview(_currentCapability.width, _currentCapability.height, 
					_surfaceEventsHandler.getSurfaceHolder())) {
				startPreview();
			}
		}

		/**
		 * Hands the point to FocusControl and tells native code that focusing has started at it.
		 */
		private void doMoveFocus(PointF focus) {
			if (_camera == null || _focusControl == null)
				return;

			_focusControl.onMoveFocus(focus.x, focus.y);
			if (_videoCaptureDevice != null)
				OnVideoCapturePOIStateChanged(true, focus.x, focus.y, _videoCaptureDevice.nativeCapture);
		}

		/**
		 * Marks the JPEG as a flash photo and routes it through onPreviewFrame, which decodes it
		 * because _photoWithFlash is set.
		 */
		private final PictureCallback _jpegPhotoFrameCallback = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				new StringBuilder().append("onPictureTaken camera=").append(camera).append(", data=").append(data);
				_performingPhoto = true;
				_makePhoto = true;
				onPreviewFrame(data, camera);
			}
		};

		/**
		 * Queues the command, posts _threadProc and waits on this wrapper until _threadProc
		 * notifies. Returns false when there is no handler or the wait is interrupted. Calling it
		 * on the worker thread would wait for a runnable that cannot run there.
		 */
		boolean processCommandSync(int cmd) {
			synchronized (this) {
				new StringBuilder().append("processCommandSync cmd=").append(cmd)
						.append(", _handler=").append(_handler);
				if (_handler != null) {
					boolean isCommandProcessed = true;
					_commands.add(cmd);
					_handler.post(_threadProc);
					try {
						this.wait();
					} catch (Throwable th) {
						isCommandProcessed = false;
					}
					return isCommandProcessed;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Lazy singleton with double-checked locking on the class.
	 */
	public static VideoCapture Get() {
		if (instance == null) {
			synchronized (VideoCapture.class) {
				if (instance == null) {
					instance = new VideoCapture();
				}
			}
		}
		return instance;
	}

	/**
	 * True for large or extra-large screen layouts; false when no context has been set.
	 */
	private boolean isTablet() {
		boolean res = false;
		if ((_workingContext != null) && ((_workingContext
				.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE))
			res =  true;
		return res;
	}

	/**
	 * Extra rotation for a few listed device codes and 0 for others; for the first group portrait
	 * gives 90 and landscape 270, and the last code gives the reverse.
	 */
	private int frameRotationForNonStandardDevices(int displayRotation) {
		boolean rotate = isPortrait(displayRotation);
		int correction = 0;
		if (("GT-S5830".equalsIgnoreCase(android.os.Build.DEVICE))
				|| ("GT-S5360".equalsIgnoreCase(android.os.Build.DEVICE))
				|| ("GT-S5660".equalsIgnoreCase(android.os.Build.DEVICE))) {
			if (rotate)
				correction = 90;
			 else
				correction = 270;
		}

		if ("GT-B5512".equalsIgnoreCase(android.os.Build.DEVICE)) {
			if (rotate)
				correction = 270;
			else
				correction = 90;
		}
		return correction;
	}

	/**
	 * Portrait means the recorded portrait angle or its opposite: with portrait 0, angles 0 and
	 * 180 are portrait, 90 and 270 are not.
	 */
	private boolean isPortrait(int angle) {
		if ((_nativePortraitOrientation != angle)
				&& ((180 + _nativePortraitOrientation) % 360 != angle)) {
			return false;
		}
		return true;
	}

	private boolean IsFrontCamera() {
		return IsFrontCamera(_videoCaptureDevice);
	}

	/**
	 * A null device counts as front-facing.
	 */
	private boolean IsFrontCamera(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device) {
		boolean res = true;
		if ((device != null) && (!device.frontCamera))
			res = false;
		return res;
	}

	/**
	 * Adds the screen angle for a camera oriented at 90 or a tablet back camera, unless a listed
	 * product or model forces a flip; otherwise subtracts it. Example: orientation 270, screen 90
	 * gives (270+360-90) % 360 = 180; orientation 90, screen 90 gives 180.
	 */
	private int calcFrameAngle(int cameraOrientation, int screenAngle) {
		boolean tabletBackCamera = false;
		if (isTablet() && !IsFrontCamera()) {
			tabletBackCamera = true;
		}

		boolean flipForProduct = false;
		String product = android.os.Build.PRODUCT;
		
		if (product.contains("Motorola Nexus X"))  {
			flipForProduct = true;
		} else if (product.contains("shamu")) {
			flipForProduct = IsFrontCamera();
		}
		
		boolean flipHorizontal = flipForProduct;
		if ("Nexus 6P".equalsIgnoreCase(android.os.Build.MODEL) && IsFrontCamera()) {
			flipHorizontal = true;
		}

		if ((!flipHorizontal) && ((cameraOrientation == 90) || (tabletBackCamera)))
			return (cameraOrientation + screenAngle) % 360;
		else {
			return (cameraOrientation + 360 - screenAngle) % 360;
		}
	}

	/**
	 * A null frame skips thread preparation but is still passed to the surface handler.
	 */
	public void SetParentFrameForCameraSurface(boolean activityRotationEnabled,
			ViewGroup parentFrame) {
		new StringBuilder()
				.append("SetParentFrameForCameraSurface parentFrame=")
				.append(parentFrame);
		if (parentFrame != null)
			prepareHandlerThread();
		if (_surfaceEventsHandler != null)
			_surfaceEventsHandler.setParentFrame(activityRotationEnabled, parentFrame);
		return;
	}

	/**
	 * Makes sure the worker thread, its Handler and the surface events handler exist; returns
	 * false only when no looper is available. The Handler is reused while non-null, and
	 * StopCapture nulls it so the next call binds to the new thread.
	 */
	private boolean prepareHandlerThread() {
		new StringBuilder().append("prepareHandlerThread _handler=").append(_handler)
				.append(", _started=").append(_started).append(", this=").append(this);
		_cameraWrapper.start();
		if (_handler == null) {
			Looper looper = _cameraWrapper.getLooper();
			if (looper == null)
				return false;
			_handler = new Handler(looper);

		}

		if (_surfaceEventsHandler == null) {
			_surfaceEventsHandler = new SurfaceEventsHandler(_workingContext);
			_surfaceEventsHandler.setCallback(this);
		}
		_surfaceEventsHandler.setHandler(_handler);
		return true;
	}

	/**
	 * Snaps any angle to a multiple of 90. Exactly 45 and 315 give 0, exactly 135 and 225 give
	 * 180, and negative input gives 0.
	 */
	protected static int nearestAngle(int angle) {
		if ((angle > 315) || (angle < 45))
			return 0;

		if (angle > 225 && angle < 315) {
			return 270;
		} else if (angle > 45 && angle < 135) {
			return 90;
		} else if (angle >= 135 && angle <= 225) {
			return 180;
		}
		return 0;
	}

	/**
	 * Restarts preview on the new surface only while the camera is open and capture is running.
	 */
	public void cameraSurfaceChanged(SurfaceHolder surfaceHolder) {
		new StringBuilder().append("cameraSurfaceChanged: _started=").append(_started)
				.append(", _currentCapability=").append(_currentCapability)
				.append(", activeState=").append(_cameraWrapper.activeState());
		if ((_cameraWrapper.activeState()) && (_currentCapability != null)
				&& (_started)) {
			_cameraWrapper.restartPreview();
			_cameraWrapper.containerSizeChanged();
		}
	}

	/**
	 * Recomputes both angles for the new screen angle and pushes the summed rotation to focus
	 * handling.
	 */
	public void cameraSurfaceOrientationChanged(int screenAngle) {
		if (_videoCaptureDevice == null)
			return;

		// The first report, seeded from the display's own rotation, binds the portrait angle.
		if (_nativePortraitOrientation == kUnitialized)
			_nativePortraitOrientation = screenAngle;
		_correctionAngle = frameRotationForNonStandardDevices(screenAngle);
		_frameAngle = calcFrameAngle(_videoCaptureDevice.cameraOrientation, screenAngle);
		String.format("cameraSurfaceOrientationChanged: _frameAngle=%d, _correctionAngle=%d, surfaceAngle=%d, cameraOrientation=%d", _frameAngle, _correctionAngle, screenAngle, _videoCaptureDevice.cameraOrientation);

		_cameraWrapper.onRotated(getFrameRotation());
		_cameraWrapper.containerSizeChanged();
	}

	/**
	 * Returns 0 when capture started or was deferred until the surface exists, -1 when no handler
	 * could be made or the camera failed to open.
	 */
	public int StartCapture(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice captureDevice, int width, int height, int maxFps) {
		synchronized (this) {
			int res = -1;

			new StringBuilder().append(String.format("StartCapture: w=%d, h=%d, fps=%s", width, height, maxFps))
					.append(" this=").append(this).append(", captureDevice=").append(captureDevice);
			if (!prepareHandlerThread())
				return res;

			_videoCaptureDevice = captureDevice;
			_currentCapability = new CaptureCapabilityAndroid();
			_currentCapability.width = width;
			_currentCapability.height = height;
			_currentCapability.maxFPS = maxFps;
			// Fills _pixelFormat before preparePreview uses it to size buffers.
			PixelFormat.getPixelFormatInfo(PIXEL_FORMAT, _pixelFormat);
			if (_surfaceEventsHandler.cameraSurfaceCreated()) {
				_started = _cameraWrapper.startCapture();
				res = 0;
				if (!_started) {
					res = -1;
					// StopCapture skips a capture that never started, so the worker thread stops here.
					_cameraWrapper.stopCapture();
					_handler = null;
				}
			}
			else {
				_waitingSurfaceCreation = true;
				res = 0;
				new StringBuilder().append("StartCapture: camera surface not ready, skip start! this=").append(this).append(" <<<");
			}
			new StringBuilder().append("StartCapture: this=").append(this).append(", result=").append(res).append(" <<<");
			return res;
		}
	}

	/**
	 * Returns 0 in every case and does nothing when not started. The camera is stopped while
	 * _handler still exists, because processCommandSync needs it; _handler is nulled last so
	 * prepareHandlerThread builds a new one.
	 */
	public int StopCapture() {
		int res = 0;
		synchronized (this) {
			new StringBuilder().append("StopCapture this=").append(this)
					.append(" _started=").append(_started);
			if (!_started) {
				new StringBuilder().append("StopCapture: already stopped this=").append(this);
			} else {
				_started = false;
				_cameraWrapper.stopCapture();
				// Drops runnables still posted, such as a delayed _makePhotoProc.
				_handler.removeCallbacksAndMessages(null);
				_surfaceEventsHandler.stopListenOrientationEvents();

				_waitingSurfaceCreation = false;

				_photoWithFlash = false;
				_performingPhoto = false;
				_makePhoto = false;
				_surfaceEventsHandler.reset();

				_torchMode = -1;
				_flashMode = -1;
				_supportedFlashModes = null;
				_supportedFocusModes = null;

				_expectedFrameSize = -1;

				_handler = null;
			}
			return res;
		}
	}

	/**
	 * Stops capture, then marks a restart as pending; StopCapture keeps the device and capability,
	 * so surfaceReady can start again.
	 */
	public void surfaceDestroyed() {
		StopCapture();
		_waitingSurfaceCreation = true;
	}

	/**
	 * Starts a pending capture once the surface exists, then lets focus handling adapt to the
	 * container size.
	 */
	public void surfaceReady(SurfaceHolder holder) {
		
		new StringBuilder().append("surfaceReady: _started=").append(_started).append(", _waitingSurfaceCreation=").append(_waitingSurfaceCreation)
				.append(", _currentCapability=").append(_currentCapability).append(", _videoCaptureDevice=").append(_videoCaptureDevice);
		if ((_waitingSurfaceCreation) && (_currentCapability != null) && (_videoCaptureDevice != null) && (!_started)) {
			StartCapture(_videoCaptureDevice, _currentCapability.width, _currentCapability.height, _currentCapability.maxFPS);
			_waitingSurfaceCreation = false;
		}
		
		_cameraWrapper.containerSizeChanged();
	}

	/**
	 * FocusControl callback; reports the finished focus point to native code only while capturing.
	 */
	public void onCameraFocus(float x, float y) {
		new StringBuilder().append("VideoCapture.onCameraFocus x=").append(x).append(", y=").append(y);
		if ((_started) && (_videoCaptureDevice != null))
			OnVideoCapturePOIStateChanged(false, x, y, _videoCaptureDevice.nativeCapture);
	}

	/**
	 * Context used by isTablet, FocusControl and SurfaceEventsHandler; it must be set before
	 * prepareHandlerThread runs.
	 */
	private static void SetPlatformObjects(Context workingContext) {
		_workingContext = workingContext;
	}

	/**
	 * Example: 100 snaps to 90, 200 to 180.
	 */
	public static void SetUserDefinedPreviewRotation(int rotation) {
		_userDefinedFrameRotation = nearestAngle(rotation);
	}

	/**
	 * False for one listed device code, which then receives a new array for each preview frame.
	 */
	private static boolean usePreAllocatedBuffersForPreview() {
		boolean res = true;
		if ("MegaFon_SP-AI".equalsIgnoreCase(android.os.Build.DEVICE))
			res = false;
		return res;
	}

	/**
	 * Returns the parameters read in the last doStart, only when the id matches the current device
	 * ignoring case; otherwise null.
	 */
	Camera.Parameters getCameraParameters(String deviceUid) {
		synchronized (this) {
			new StringBuilder().append("getCameraParameters deviceUid=")
					.append(deviceUid).append(", _videoCaptureDevice=")
					.append(_videoCaptureDevice);
			if ((_videoCaptureDevice != null)
					&& (_videoCaptureDevice.deviceUniqueName
							.equalsIgnoreCase(deviceUid))) {
				return _cameraWrapper
						.getCameraParameters();
			}
		}
		return null;
	}

	/**
	 * Applies parameters and swallows any error, so a rejected set leaves the camera unchanged.
	 */
	static void setCameraParametersSafe(Camera camera, Camera.Parameters params) {
		if ((camera == null) || (params == null))
			return;
		try {
			camera.setParameters(params);
		} catch (Throwable thr) {
			new StringBuilder().append(
					"setCameraParametersSafe error=").append(
					thr.getMessage()).append(", params=")
					.append(params.toString());
		}
	}

	/**
	 * Clears the singleton so a later Get builds a new one; capture is not stopped here.
	 */
	static void destroy() {
		if (instance != null)
			synchronized (VideoCapture.class) {
				instance = null;
			}
	}

	/**
	 * Forgets the device only when it is the same object; afterwards onPreviewFrame drops frames
	 * and surfaceReady no longer restarts.
	 */
	void closeDevice(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device) {
		synchronized (this) {
			new StringBuilder().append("closeDevice: device=")
					.append(device).append(", _videoCaptureDevice=")
					.append(_videoCaptureDevice);
			if (device == _videoCaptureDevice)
				_videoCaptureDevice = null;
			return;
		}
	}
}
