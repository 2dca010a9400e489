/*
 * Plain holder for one camera capture mode, filled and read by other code.
 */
package org.webrtc.videoengine;

/**
 * One capture mode of a camera: preview size and the highest frame rate.
 */
public class CaptureCapabilityAndroid {
    public int width;
    public int height;
    public int maxFPS;
}
