/*
 * The editor's undo history, made of layer snapshots that extend SnapshotBase.
 */
package com.cyrevia.mobile.photoeditor;

/**
 * The editor's undo history: snapshots of its layers.
 */
public final class EditHistory {

    /** One layer's saved state. */
    public abstract static class SnapshotBase {
        /**
         * Protected, so only subclasses can make a snapshot.
         */
        protected SnapshotBase() {
        }
    }
}
