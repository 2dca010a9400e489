/*
 * Builds the group chat's options screen in code. onCreateView finds the current profile's contact
 * for the conferenceId argument and, when it is a chat participant, adds one checkbox per
 * ChatFlag. Each checkbox starts from the flag's current value on the contact, and both that value
 * and every later toggle are written into settings, so settings follows the checkboxes on screen.
 */
package com.cyrevia.mobile.client.conference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cyrevia.mobile.client.chat.ChatFlag;
import com.cyrevia.mobile.controller.chat.ChatSettings;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.fragments.BaseFragment;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A group chat's info screen: the chat options as toggles. Argument "conferenceId" names the chat;
 * the chosen options collect in settings.
 */
public class ConferenceFragment extends BaseFragment {
    /**
     * Holds the arguments for a new fragment; builder() only hands back an empty one.
     */
    public static final class Builder {
        public final Bundle args = new Bundle();
    }

    public final ChatSettings settings = new ChatSettings();

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Any step here may give null: no profiles, no arguments, no id, or an unknown contact.
        // Any null leaves contact null, and the screen is then an empty list.
        ICQProfile profile = AppComponents.profiles == null ? null : AppComponents.profiles.getCurrentProfile();
        String id = getArguments() == null ? null : getArguments().getString("conferenceId");
        IMContact contact = profile == null || id == null ? null : profile.findContact(id);
        // Only a ChatParticipant gets toggles, because isSet reads each flag from that type.
        if (contact instanceof ChatParticipant) {
            for (final ChatFlag flag : ChatFlag.values()) {
                CheckBox toggle = new CheckBox(inflater.getContext());
                toggle.setText(flag.titleId);
                toggle.setChecked(flag.isSet((ChatParticipant) contact));
                // Seeds settings with the starting state: the listener is attached only after
                // setChecked, so that call never reaches it.
                flag.apply(settings, toggle.isChecked());
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        flag.apply(settings, checked);
                    }
                });
                list.addView(toggle);
            }
        }
        return list;
    }
}
