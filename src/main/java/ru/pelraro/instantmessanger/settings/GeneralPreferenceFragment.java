/*
 * Fills the general settings screen and wires each entry to an action, removing any entry whose
 * condition fails. loadPreferences sets the title and inflates the list. It then configures the
 * theme list, the Facebook import entry and the phone-attach and account-replace entries in that
 * order. Choosing a theme updates the summary and recreates the activity. The Facebook entry
 * either opens a connect dialog, whose onConnected callback leads to the same import, or imports
 * straight away when an access token exists. A completed import flags the main profile, saves it
 * and removes the entry, so the next load removes it at once.
 */
package ru.pelraro.instantmessanger.settings;

import android.preference.ListPreference;
import android.preference.Preference;

import com.facebook.AccessToken;
import com.cyrevia.mobile.registration.RegistrationActivity_;
import com.cyrevia.mobile.registration.mode.RegistrationMode;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.MessageStatus;
import ru.pelraro.instantmessanger.flat.dialog.FacebookConnectDialog;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.ProfileFlag;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.FacebookUtils;
import ru.pelraro.util.Logger;

public final class GeneralPreferenceFragment extends BasePreferenceFragment implements FacebookConnectDialog.Listener {
    /**
     * Kept as a field because the import callback removes it from the screen later, outside
     * loadPreferences.
     */
    public Preference facebookPreference;

    /**
     * Captures the main profile when called. Only a COMPLETE status sets the imported flag, saves
     * the profile and hides the entry; any other status leaves the entry in place.
     */
    private void importFacebookContacts() {
        final ICQProfile profile = AppComponents.accounts.getMainProfile();
        FacebookUtils.importContacts(profile, new Callback() {
            @Override // ru.pelraro.toolkit.Callback
            public final void onResult(Object result) {
                if (((MessageStatus) result) == MessageStatus.COMPLETE) {
                    profile.markFacebookContactsImported();
                    AppComponents.accounts.updateProfile(profile);
                    GeneralPreferenceFragment.this.getPreferenceScreen().removePreference(GeneralPreferenceFragment.this.facebookPreference);
                }
            }
        });
    }

    @Override // ru.pelraro.instantmessanger.flat.dialog.FacebookConnectDialog.Listener
    public final void onConnected() {
        // Records the connection with the settings source before the import starts.
        Statistics.Facebook.track(Statistics.Facebook.Source.setting);
        importFacebookContacts();
    }

    @Override // ru.pelraro.instantmessanger.settings.BasePreferenceActivity
    protected final void loadPreferences() {
        setTitle(2131362283);
        addPreferencesFromResource(2131230732);
        // The cast relies on the resource defining prefs_ui_theme as a ListPreference.
        final ListPreference listPreference = (ListPreference) findPreference("prefs_ui_theme");
        // A stored theme that is not among the list's values leaves the summary empty.
        GeneralPreferenceFragment.updateListSummary(listPreference, App.getPreferences().getUiTheme());
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true below lets the list store the new value after the summary is set
                // from it.
                GeneralPreferenceFragment.updateListSummary(preference, newValue);
                Logger.debug("GeneralPreferenceFragment.recreate()");
                // Recreates the host activity so the screen is rebuilt with the newly chosen
                // theme.
                GeneralPreferenceFragment.this.getActivity().recreate();
                return true;
            }
        });
        final ICQProfile profile = AppComponents.accounts.getMainProfile();
        this.facebookPreference = findPreference("preference_facebook");
        // Once imported, the entry is removed and no click listener is attached.
        if (profile.hasFlag(ProfileFlag.FB_CONTACTS_IMPORTED)) {
            getPreferenceScreen().removePreference(this.facebookPreference);
        } else {
            this.facebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(Preference preference) {
                    // Without a current Facebook token the user must connect first, and
                    // onConnected then imports; with a token the import starts right away.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        FacebookUtils.showConnectDialog(GeneralPreferenceFragment.this.getActivity().getSupportFragmentManager(), GeneralPreferenceFragment.this);
                    } else {
                        GeneralPreferenceFragment.this.importFacebookContacts();
                    }
                    return true;
                }
            });
        }
        Preference attachPhonePreference = findPreference("preference_attach_phone");
        // The entry stays only when the accounts component allows attaching a phone.
        if (!AppComponents.accounts.canAttachPhone()) {
            getPreferenceScreen().removePreference(attachPhonePreference);
        } else {
            attachPhonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(Preference preference) {
                    // Starts registration in AttachPhone mode and leaves this screen open.
                    RegistrationActivity_.withContext(GeneralPreferenceFragment.this.getContext()).mode(RegistrationMode.AttachPhone).startForResult(-1);
                    return true;
                }
            });
        }
        Preference replaceAccountPreference = findPreference("preference_replace_account");
        // This is the last step, so the early return skips only the listener setup.
        if (!AppComponents.accounts.canReplaceAccount()) {
            getPreferenceScreen().removePreference(replaceAccountPreference);
            return;
        }
        replaceAccountPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference preference) {
                RegistrationActivity_.withFragment(GeneralPreferenceFragment.this).mode(RegistrationMode.ReplaceAccount).startForResult(-1);
                // Closes this screen right after starting ReplaceAccount registration, unlike the
                // AttachPhone entry.
                GeneralPreferenceFragment.this.finish();
                return true;
            }
        });
    }

    @Override // ru.pelraro.instantmessanger.flat.dialog.FacebookConnectDialog.Listener
    public final void onDismiss() {
    }
}
