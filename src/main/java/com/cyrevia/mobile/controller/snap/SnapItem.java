package com.cyrevia.mobile.controller.snap;

/**
 * A cell of the stories strip: someone's story, the user's own story, or the make-story button.
 */
public abstract class SnapItem {
}
