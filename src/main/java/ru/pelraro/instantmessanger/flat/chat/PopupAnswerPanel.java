/*
 * Answer panel for the popup chat, built on ChatInputController with the IME action suppressed and
 * push-to-talk off. Non-empty text goes through trySendText to PopupSendMessageService and the
 * input is cleared. Sending blank input instead opens the full chat asking for the gallery,
 * records an attach statistic and finishes the popup.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyrevia.mobile.controller.FragmentNavigator;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.statistics.StatisticsEvent;
import ru.pelraro.statistics.StatisticsReport;

public final class PopupAnswerPanel extends ChatInputController
{
    public PopupAnswerPanel()
    {
        imeActionSuppressed = true;
    }

    @Override
    protected boolean isSendBlocked()
    {
        // Both send paths need the host's contact, so sending waits until one is set.
        return chatHost.getContact() == null;
    }

    @Override
    protected void sendMessage()
    {
        // The text is trimmed first, so whitespace-only input also takes the attach path.
        if (TextUtils.isEmpty(getText().trim()))
        {
            App.getAppState().setActive(chatHost.getChatProfile(), true);
            Bundle params = new Bundle(1);
            setKeyboardVisible(false);
            params.putBoolean("open_gallery", true);

            IMContact contact = chatHost.getContact();
            if (contact != null)
            {
                FragmentNavigator.openChat(chatHost.getContext(), contact, params);
            }
            new StatisticsReport(StatisticsEvent.Chat_Popup_Answer)
                    .param("Type", Statistics.ChatPopup.AnswerType.attach.name())
                    .send();
            // The popup is finished even when no contact was found and no chat opened.
            chatHost.getHostActivity().finish();
            return;
        }
        super.sendMessage();
    }

    @Override
    protected void onInputTouched()
    {
        super.onInputTouched();
        new StatisticsReport(StatisticsEvent.Chat_Popup_Show)
                .param("Type", Statistics.ChatPopup.ShowType.answer.name())
                .send();
    }

    @Override
    protected boolean isPttAvailable()
    {
        return false;
    }

    @Override
    protected boolean trySendText(String text)
    {
        // Empty text returns false and leaves the input untouched.
        if (TextUtils.isEmpty(text))
        {
            return false;
        }
        PopupSendMessageService.sendTextMessages(chatHost, text);
        clearInput();
        return true;
    }
}
