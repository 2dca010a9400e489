/*
 * Holds the fade-in used for the chat rows' time label and a static no-op alpha animation.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Animations of the chat rows: the time label fades in on a new message; defaultAnimation is the
 * one used while animations are off (it shows the label as it is).
 */
public final class MessageAnimations {

    /**
     * Alpha 1 to 1 with no duration set, so running it leaves the label fully visible.
     */
    public static final Animation defaultAnimation = new AlphaAnimation(1f, 1f);

    public final Animation timeAnimation;

    public MessageAnimations() {
        // Made per instance, so each holder's animation can be started on its own; fades from
        // transparent to opaque over 300 ms.
        timeAnimation = new AlphaAnimation(0f, 1f);
        timeAnimation.setDuration(300);
    }
}
