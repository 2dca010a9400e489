/*
 * Forwards touch input on registered Android views to native callbacks as mouse-style events, each
 * tagged with the native handle and the view touched. One gesture detector and one scale detector
 * are created on the first registration and shared by every later view. Each view's touch listener
 * records the view as _selectedView, then feeds the event to both detectors, whose callbacks read
 * that field. Zoom accumulates in _scaleFactor across pinches. Destroy sets the handle to 0, and
 * events that arrive afterwards pass that 0 to native code.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class WindowEventsListener
{
    /**
     * Passed as the first argument of every native callback.
     */
    public long _nativeHandler;
    /**
     * Bound to the main looper and given to the GestureDetector, so its delayed callbacks, such as
     * long press and confirmed single tap, run on the main thread.
     */
    private Handler _handler;
    public ScaleGestureDetector _scaleGestureDetector;
    public GestureDetector _gestureDetector;
    private Context _workingContext;
    /**
     * Starts at 1 and is kept across pinches; onScale clamps it to the range 0.1 to 5.
     */
    public float _scaleFactor;
    /**
     * Records the view of the latest touch. Because every detector shares it, callbacks report
     * whichever view was touched last.
     */
    public View _selectedView;
    private final ReentrantLock _nativeLock = new ReentrantLock();

    private List<View> _observableViews = new ArrayList<View>();
    private Map<View, View.OnTouchListener> _userTouchListener = new HashMap<View, View.OnTouchListener>();

    protected WindowEventsListener(Context context, long nativeHandler)
    {
        _scaleFactor = 1.0f;
        _workingContext = context;
        _nativeHandler = nativeHandler;
        _handler = new Handler(Looper.getMainLooper());
    }

    protected static WindowEventsListener Create(Context context, long nativeHandler)
    {
        return new WindowEventsListener(context, nativeHandler);
    }

    /**
     * Zeroes the handle under the same lock that setNativeHandler uses.
     */
    protected void Destroy()
    {
        _nativeLock.lock();
        _nativeHandler = 0;
        _nativeLock.unlock();
    }

    /**
     * Registering a view that is already observed does nothing. The detectors are built once and
     * reused for later views.
     */
    protected void StartObservingViewEvents(final View view)
    {
        if (_observableViews.indexOf(view) != -1)
            return;
        // Gives the calling thread a Looper if it has none, before the detectors are built.
        if (Looper.myLooper() == null)
            Looper.prepare();

        if (null == _gestureDetector)
        {
            _gestureDetector = new GestureDetector(_workingContext, new SimpleOnGestureListener()
            {
                public boolean onDoubleTap(MotionEvent e)
                {
                    nativeOnMouseDblClick(_nativeHandler, _selectedView, e.getX(), e.getY());
                    return true;
                }

                public boolean onDown(MotionEvent e)
                {
                    nativeOnMouseDown(_nativeHandler, _selectedView, e.getX(), e.getY());
                    return true;
                }
                public void onLongPress(MotionEvent e)
                {
                    nativeOnMouseLongPress(_nativeHandler, _selectedView, e.getX(), e.getY());
                }

                // Reports only the current position; the scroll distances are dropped.
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
                {
                    nativeOnMouseMoved(_nativeHandler, _selectedView, e2.getX(), e2.getY());
                    return true;
                }

                // Fires only when no second tap follows, so a double tap reports a double click
                // rather than two clicks.
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    nativeOnMouseClick(_nativeHandler, _selectedView, e.getX(), e.getY());
                    return true;
                }

                // Returning true marks the release as handled, so the touch listener does not send
                // a second mouse-up for it.
                public boolean onSingleTapUp(MotionEvent e)
                {
                    nativeOnMouseUp(_nativeHandler, _selectedView, e.getX(), e.getY());
                    return true;
                }
            }, _handler);
        }

        if (null == _scaleGestureDetector)
        {
            _scaleGestureDetector = new ScaleGestureDetector(_workingContext,
                new ScaleGestureDetector.OnScaleGestureListener()
                {
                    // A _prevDistance of 0 marks the first onScale call since onScaleBegin.
                    float _prevDistance;
                    float _startZoomX, _startZoomY;
                    
                    // The first call after begin only records the span. Later calls multiply the
                    // zoom by the step factor and send a fixed step of +5 when the previous span
                    // exceeds the stored one, otherwise -5. For example, a zoom of 4.8 times a
                    // factor of 1.1 gives 5.28, which is clamped to 5.0.
                    public boolean onScale(ScaleGestureDetector scaleGestureDetector)
                    {
                        if (!scaleGestureDetector.isInProgress())
                            return true;

                        float span = scaleGestureDetector.getPreviousSpan();
                        if (0 != _prevDistance)
                        {
                            float scaleFactor = scaleGestureDetector.getScaleFactor();
                            float diff = 5.0f;
                            if (span - _prevDistance <= 0)
                                diff = -diff;
                            _scaleFactor *= scaleFactor;
                            _scaleFactor = Math.max(0.1f, Math.min(_scaleFactor, 5.0f));
                            nativeOnMouseOnZoom(_nativeHandler, _selectedView,
                                _startZoomX, _startZoomY, diff, _scaleFactor);
                        }
                        _prevDistance = span;

                        return true;
                    }

                    // Keeps the pinch's focus as the zoom origin for the whole gesture, and sends
                    // a mouse-up there to end the press that began it.
                    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
                    {
                        float x = scaleGestureDetector.getFocusX();
                        float y = scaleGestureDetector.getFocusY();
                        _startZoomX = x;
                        _startZoomY = y;
                        nativeOnMouseUp(_nativeHandler, _selectedView, x, y);
                        _prevDistance = 0;
                        return true;
                    }

                    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
                    {
                    }
                });
        }

        // Replaces any touch listener already set on the view. The scale detector sees each event
        // before the gesture detector.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                _selectedView = v;
                _scaleGestureDetector.onTouchEvent(event);
                // ACTION_MASK strips the pointer-index bits, so a multi-touch action value still
                // compares correctly.
                boolean upDetected = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
                boolean gestureProcessed = _gestureDetector.onTouchEvent(event);
                // Sends a mouse-up only for releases the gesture detector did not handle, such as
                // the end of a drag.
                if (upDetected && !gestureProcessed)
                    nativeOnMouseUp(_nativeHandler, _selectedView, event.getX(), event.getY());
                // Always consumes the event, so the view's own touch handling never runs.
                return true;
            }
        });
        _observableViews.add(view);
    }

    /**
     * Views that are not observed are ignored, and the detectors are kept for the remaining views.
     */
    protected void StopObservingViewEvents(View view)
    {
        if (-1 == _observableViews.indexOf(view))
            return;
        view.setOnTouchListener(null);
        _observableViews.remove(view);
    }

    protected void setNativeHandler(long nativeHandler)
    {
        _nativeLock.lock();
        _nativeHandler = nativeHandler;
        _nativeLock.unlock();
    }

    /**
     * Implemented in native code. Each call receives the handle, the touched view and the touch
     * coordinates.
     */
    protected native void nativeOnMouseDblClick(long handler, View view, float x, float y);
    protected native void nativeOnMouseDown(long handler, View view, float x, float y);
    protected native void nativeOnMouseLongPress(long handler, View view, float x, float y);
    protected native void nativeOnMouseMoved(long handler, View view, float x, float y);
    protected native void nativeOnMouseClick(long handler, View view, float x, float y);
    protected native void nativeOnMouseUp(long handler, View view, float x, float y);
    protected native void nativeOnMouseOnZoom(long handler, View view, float x, float y, float scroll, float zoom);
}
