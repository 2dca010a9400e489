/*
 * Answers feature questions by comparing the running API level with a fixed release. Several names
 * share one threshold, so they always agree. supportsRtl, hasJellyBeanMr1 and
 * supportsRelativeDrawables share Jelly Bean MR1, and the four Lollipop checks share Lollipop.
 */
package ru.pelraro.util;

import android.os.Build;

/** Platform feature checks by API level. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * From Nougat the density and the locale list may change while the process lives, so values
     * cached from the configuration are read again.
     */
    public static boolean isConfigChanged() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean supportsRtl() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean supportsRelativeDrawables() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean supportsSetBackground() {
        // setBackground and image alpha start one release earlier, at Jelly Bean.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean supportsImageAlpha() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSmsCapable() {
        // SMS capability is judged here by API level alone, not by the device's telephony
        // hardware.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsOutlines() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The quick-response pop-up over other apps cannot be started from the background on Q and later. */
    public static boolean isQuickResponseUnsupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
