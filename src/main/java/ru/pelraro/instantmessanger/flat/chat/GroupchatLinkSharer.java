/*
 * Shares a conference invite as plain text through whichever app the user picked. The constructor
 * formats the invite once from the chat's name and stamp. share builds a send intent from the
 * chosen sharing item, puts the invite in EXTRA_TEXT, reports the target package to statistics and
 * launches the intent from the held activity. The text and activity are fixed at construction, so
 * every share from one instance sends the same invite.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.Activity;
import android.content.Intent;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.sharing.SharingHandler;
import ru.pelraro.instantmessanger.sharing.SharingIntents;
import ru.pelraro.instantmessanger.sharing.SharingItem;
import ru.pelraro.statistics.StatisticsEvent;
import ru.pelraro.statistics.StatisticsReport;
import ru.pelraro.util.DebugUtils;

/**
 * Отправляет приглашение в групповой чат через выбранное приложение
 */
public final class GroupchatLinkSharer implements SharingHandler
{
    private final String inviteText;

    private final Activity activity;
	@Override
	public Activity getActivity() {
		return activity;
	}

	public GroupchatLinkSharer(Activity activity, ChatParticipant conference)
    {
        this.activity = activity;
        // Formatting happens before the checks below, and those checks only log, so construction
        // always completes with an invite text.
        inviteText = activity.getString(
                R.string.groupchat_invite_message,
                conference.getName(),
                conference.cid.stamp);

        if (conference.cid.stamp == null)
        {
            DebugUtils.logError(new NullPointerException("conference.getStamp() == null"));
        }

        if (!conference.isConference())
        {
            DebugUtils.logError(new RuntimeException("conference is group chat"));
        }
    }

    @Override
    public void share(SharingItem item)
    {
        Intent sendIntent = SharingIntents.createSendIntent("text/plain");
        SharingIntents.applyItem(sendIntent, item);
        SharingIntents.applyItemDetails(sendIntent, item);
        // Put after applyItem and applyItemDetails, so any EXTRA_TEXT those calls set is replaced
        // by the invite.
        sendIntent.putExtra(Intent.EXTRA_TEXT, inviteText);

        final String packageName = item.package_name;
        new StatisticsReport(StatisticsEvent.Groupchat_Alpha_Link_Shared)
                .param("Value", packageName)
                .send();

        activity.startActivityForResult(sendIntent, 1);
    }

    @Override
    public String getMimeType()
    {
        return "text/plain";
    }
}
