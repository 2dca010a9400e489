/*
 * Sends popup replies in the background. The static helpers pack a contact, a request id and
 * either a text chunk or sticker content into an intent and start this IntentService, which
 * handles intents one at a time on its worker thread. onHandleIntent waits for app data, resolves
 * the current profile and contact, then sends the message and blocks until the send callback
 * fires. When offline, or when a checked send is refused, it instead stores the message in history
 * as failed and blocks until the save completes. Each wait is capped at 61 seconds, so one stuck
 * send holds the queue no longer than that.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppData;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.ResultCallback;
import ru.pelraro.util.ContactActions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;

public class PopupSendMessageService extends IntentService
{
    public PopupSendMessageService()
    {
        super("PopupSendMessageService");
        // With redelivery, the system restarts the service with the last intent if its process
        // dies before onHandleIntent returns.
        setIntentRedelivery(true);
    }

    private static void waitForDelivery(CountDownLatch latch, IMMessage messageToWait)
    {
        try
        {
            // A timed-out wait returns normally; it is logged as an error only when the message
            // has a positive id.
            if (!latch.await(61000L, TimeUnit.MILLISECONDS))
            {
                if (messageToWait.getId() > 0)
                {
                    DebugUtils.logError(new RuntimeException("Exited from CountDownLatch before task finishes"));
                }
            }
        }
        catch (InterruptedException ie)
        {
            Logger.w("PopupSendMessageService: CountDownLatch interrupted");
            DebugUtils.logError(ie);
        }
    }

    public static void sendTextMessages(ChatHost chatHost, String text)
    {
        // Each chunk from splitText gets its own intent and request id, so a long reply goes out
        // as several messages in split order.
        for (String chunk : ICQProfile.splitText(text))
        {
            Context               context = chatHost.getHostActivity();
            Intent intent  = createServiceIntent(context, chatHost.getContact());
            intent.putExtra("chat_message", chunk);
            context.startService(intent);
        }
    }

    public static void sendStickerMessage(ChatHost chatHost, StickerDescription stickerDescription)
    {
        Context context = chatHost.getHostActivity();
        Intent  intent  = createServiceIntent(context, chatHost.getContact());
        intent.putExtra("chat_sticker_content", stickerDescription.getContent());
        context.startService(intent);
    }

    private void saveToHistory(IMMessage messageToSave)
    {
        // The stored copy is marked FAILED rather than sent.
        messageToSave.setDeliveryStatus(DeliveryStatus.FAILED);
        final CountDownLatch latch = new CountDownLatch(1);
        AppComponents.messageHistory.save(messageToSave, new ResultCallback()
        {
            @Override
            public final void onResult(Object result)
            {
                Logger.w("PopupSendMessageService: message was saved to history");
                latch.countDown();
            }
        });
        // Blocks the worker thread until the save callback counts down or 61 seconds pass.
        waitForDelivery(latch, messageToSave);
    }

    private static Intent createServiceIntent(Context context, IMContact contact)
    {
        Intent intent = new Intent(context, PopupSendMessageService.class);
        AppData.putContact(intent, contact);
        // The id is drawn when the intent is built, so a redelivered intent reuses it; the handler
        // draws a new one only if the extra is missing.
        intent.putExtra("popup_req_id", AppData.nextRequestId());
        return intent;
    }

    private static boolean isOfflineMode(ICQProfile profile)
    {
        return !profile.isOnline() || App.getPreferences().getBoolean("manual_offline_flag", false);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            Logger.w("PopupSendMessageService: intent is null");
            return;
        }

        Logger.w("PopupSendMessageService: loading data");
        try
        {
            // An interruption is logged and handling continues without the completed wait.
            AppData.awaitLoaded();
        }
        catch (InterruptedException e)
        {
            Logger.w("PopupSendMessageService: InterruptedException");
            DebugUtils.logError(e);
        }
        ICQProfile profile = AppComponents.profiles.getCurrentProfile();
        if (profile == null)
        {
            Logger.w("PopupSendMessageService: profile is null");
            return;
        }

        final String contactId = intent.getStringExtra("contact_id");
        if (TextUtils.isEmpty(contactId))
        {
            Logger.w("PopupSendMessageService: intent data EXTRA_CONTACT_ID is empty");
            return;
        }
        final IMContact contact = profile.findContact(contactId, null, true);

        Logger.w("PopupSendMessageService: handling intent");
        if (intent.hasExtra("chat_message"))
        {
            String messageBody = intent.getStringExtra("chat_message");
            long reqId = intent.getLongExtra("popup_req_id", AppData.nextRequestId());
            contact.getProfile();
            // Only the first created message is sent; the size check after sending logs an error
            // when there was more than one.
            List<IMMessage> messages = ICQProfile.createOutgoingTextMessages(contact, messageBody);
            if (messages.size() <= 0)
            {
                DebugUtils.logError(new RuntimeException("createOutgoingTextMessages returns no messages"));
                return;
            }
            IMMessage message = messages.get(0);
            message.setReqId(reqId);
            // Offline means the profile is not online or the manual offline preference is set.
            if (isOfflineMode(contact.getProfile()))
            {
                Logger.w("PopupSendMessageService: profile isn't online, save message to history");
                saveToHistory(message);
            }
            else
            {
                final CountDownLatch latch = new CountDownLatch(1);
                // A false result means the message was not sent, so it is kept in history as
                // failed instead of waiting for delivery.
                if (ContactActions.sendMessageChecked(message, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.w("PopupSendMessageService: message with length {} was sent", message.getContent().length());
                        latch.countDown();
                    }
                }))
                {
                    waitForDelivery(latch, message);
                }
                else
                {
                    Logger.w("PopupSendMessageService: message with length {} was saved", message.getContent().length());
                    saveToHistory(message);
                }
            }
            if (messages.size() > 1)
            {
                DebugUtils.logError(new RuntimeException("sending invalid number of messages: " + messages.size()));
            }
        }
        else if (intent.hasExtra("chat_sticker_content"))
        {
            String content = intent.getStringExtra("chat_sticker_content");
            long   reqId   = intent.getLongExtra("popup_req_id", AppData.nextRequestId());
            // Stickers follow the same offline rule, but the online path has no refusal branch:
            // the message returned by sendSticker is always waited on.
            if (isOfflineMode(contact.getProfile()))
            {
                Logger.w("PopupSendMessageService: profile isn't online, save message to history");
                IMMessage message = ICQProfile.createOutgoingMessage(contact, MessageType.STICKER, content);
                message.setReqId(reqId);
                saveToHistory(message);
            }
            else
            {
                final CountDownLatch latch = new CountDownLatch(1);
                IMMessage            message    = ContactActions.sendSticker(contact, content, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.w("PopupSendMessageService: sticker was sent");
                        latch.countDown();
                    }
                });
                waitForDelivery(latch, message);
            }
        }
        else
        {
            // An intent with neither a text nor a sticker extra is reported and dropped.
            DebugUtils.reportError(new IllegalStateException("PopupSendMessageService: no content to send"));
        }
    }
}
