/*
 * Holds one int, the open panel, so opening any panel closes the one before it. The
 * isKeyboardPanelOpen, isPttPanelOpen and isImageSearchPanelOpen queries each compare that int
 * with one InputAction constant.
 */
package ru.pelraro.instantmessanger.flat.chat;

/**
 * Which panel sits in the keyboard's place below the input bar: the smiley panel (KEYBOARD),
 * push-to-talk or image search. At most one is open.
 */
public class ChatInputMode {
    public static final class InputAction {
        public static final int RESET = 0;
        public static final int KEYBOARD = 1;
        public static final int PTT = 2;
        public static final int IMAGE_SEARCH = 3;

        private InputAction() {
        }
    }

    /**
     * Starts at RESET, so all three queries answer false until setPanelOpen picks a panel while
     * editing.
     */
    private int openPanel = InputAction.RESET;

    /** Called before a panel button acts; the chat screen may close its pop-ups here. */
    public void onPanelButtonClicked() {
    }

    /** Opens the panel for the action while editing; RESET, or not editing, closes them all. */
    public void setPanelOpen(boolean isEditing, int inputAction) {
        // For example, setPanelOpen(false, PTT) stores RESET, so every query answers false.
        // Passing an int outside the four constants also makes every query false.
        openPanel = isEditing ? inputAction : InputAction.RESET;
    }

    public void hidePanels() {
        openPanel = InputAction.RESET;
    }

    public boolean isKeyboardPanelOpen() {
        return openPanel == InputAction.KEYBOARD;
    }

    public boolean isPttPanelOpen() {
        return openPanel == InputAction.PTT;
    }

    public boolean isImageSearchPanelOpen() {
        return openPanel == InputAction.IMAGE_SEARCH;
    }
}
