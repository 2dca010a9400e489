/*
 * Receives the result of the delete request started by ContactActions.showDeleteDialog and posts
 * all UI work through DatabaseGuard.runOnUi. Every outcome hides the host's progress indicator.
 * Error and rejection each show their own toast. Success removes the chat and sends a statistics
 * event, and a contact that was in the contact list is also marked deleted, saved and passed to
 * ContactUtils.onContactDeleted.
 */
package ru.pelraro.util;

import ru.pelraro.R;
import ru.pelraro.components.AppComponents;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.callbacks.RequestCallback;
import ru.pelraro.instantmessanger.contacts.ContactUtils;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.ui.base.DialogHost;
import ru.pelraro.statistics.StatisticsReport;
import ru.pelraro.statistics.StatisticsEvent;

final class DeleteContactCallback implements RequestCallback {
    final DialogHost host;
    final IMContact contact;

    DeleteContactCallback(IMContact contact, DialogHost host) {
        super();
        this.contact = contact;
        this.host = host;
    }

    @Override
    public void onError() {
        DatabaseGuard.runOnUi(new Runnable() {
            @Override
            public void run() {
                DeleteContactCallback.this.host.hideProgress();
                AppUtils.showToast(App.getInstance().currentActivity, R.string.delete_contact_error, false);
            }
        });
    }

    @Override
    public void onRejected() {
        DatabaseGuard.runOnUi(new Runnable() {
            @Override
            public void run() {
                DeleteContactCallback.this.host.hideProgress();
                AppUtils.showToast(App.getInstance().currentActivity, R.string.delete_contact_rejected, false);
            }
        });
    }

    @Override
    public void onSuccess() {
        // Read on the callback's own thread, before the posted work removes the chat.
        final boolean needsDelete = this.contact.isInContactList();
        DatabaseGuard.runOnUi(new Runnable() {
            @Override
            public void run() {
                AppComponents.messageSender.removeChat(contact);
                boolean ignored = contact.isIgnored();
                // The event records whether the removed contact was ignored.
                new StatisticsReport(StatisticsEvent.Delete_user).param("type", ignored ? "ignored" : "normal").send();
                if (needsDelete) {
                    contact.setDeleted(true);
                    AppComponents.contactList.save(contact, true);
                    ContactUtils.onContactDeleted(contact);
                }
                host.hideProgress();
            }
        });
    }

}
