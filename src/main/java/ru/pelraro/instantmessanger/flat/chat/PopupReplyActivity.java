package ru.pelraro.instantmessanger.flat.chat;

/**
 * The quick-reply popup shown over other apps: the answer panel, whose sends go through
 * PopupSendMessageService.
 */
public class PopupReplyActivity extends ChatActivity {
    @Override
    protected ChatInputController createInput() {
        return new PopupAnswerPanel();
    }

    @Override
    public boolean isTypingStatusEnabled() {
        return false;
    }
}
