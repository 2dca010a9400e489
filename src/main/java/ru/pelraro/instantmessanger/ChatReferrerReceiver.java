/*
 * Reads the "referrer" extra of a received broadcast and splits it into &-separated parameters. It
 * stores the first contact id it finds under a Counters key. When a "pid=invite" parameter is
 * present, the id goes to OPEN_CHAT_AFTER_LOGIN instead of OPEN_CONTACT_AFTER_LOGIN, and an
 * Invite_received statistics event is sent.
 */
package ru.pelraro.instantmessanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.statistics.StatisticsEvent;
import ru.pelraro.statistics.StatisticsReport;
import ru.pelraro.toolkit.Util;
import ru.pelraro.util.Logger;

public class ChatReferrerReceiver extends BroadcastReceiver {
    /**
     * Returns true whenever param starts with prefix, even if the id after it is empty and nothing
     * is stored, so an empty "c=" still ends the search in onReceive.
     */
    private static boolean handlePrefixedParam(String prefix, String param, Counters.CounterKey targetKey) {
        boolean paramExtracted;
        if (param.startsWith(prefix)) {
            String contactId = param.substring(prefix.length());
            if (!TextUtils.isEmpty(contactId)) {
                Counters.setString(targetKey, contactId);
            }
            paramExtracted = true;
        } else {
            paramExtracted = false;
        }
        return paramExtracted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logIntent("ChatReferrerReceiver", intent);
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            // Names (and "pid=invite" whole) are lowercased before matching, so prefixes match in
            // any case while the id keeps its case: "pid=Invite&C=AbC" becomes ["pid=invite", "c=AbC"].
            String[] params = referrer.split("&");
            List<String> list = new ArrayList<>(params.length);
            for (String param : params) {
                String lower = param.toLowerCase(Util.LOCALE);
                // For a parameter without '=', indexOf gives -1, so eq is 0 and the parameter is
                // kept exactly as given.
                int eq = param.indexOf('=') + 1;
                list.add(lower.equals("pid=invite") ? lower : lower.substring(0, eq) + param.substring(eq));
            }

            Counters.Misc targetKey = Counters.Misc.OPEN_CONTACT_AFTER_LOGIN;
            if (list.contains("pid=invite")) {
                list.remove("pid=invite");
                targetKey = Counters.Misc.OPEN_CHAT_AFTER_LOGIN;

                new StatisticsReport(StatisticsEvent.Invite_received).send();
            }

            // Stops at the first parameter that matches either prefix: for "utm_content=42&c=7"
            // only 42 is stored.
            for (String param : list) {
                if (!handlePrefixedParam("utm_content=", param, targetKey)
                    && !handlePrefixedParam("c=", param, targetKey))
                    continue;

                break;
            }
        }
    }
}
