package com.cyrevia.mobile.controller.snap;

/**
 * The "+" cell that starts a new story.
 */
public final class MakeStorySnap extends SnapItem {
}
