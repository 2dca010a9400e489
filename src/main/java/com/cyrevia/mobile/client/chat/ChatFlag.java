/*
 * Maps six chat options to a pair of string resource ids and two operations: isSet reads whether
 * the option is on for a given ChatParticipant, and apply writes a checked state into a
 * ChatSettings object. Each constant reads one participant property and writes the matching
 * settings field. A caller can therefore seed a switch with isSet and later copy the switch's
 * state back with apply.
 */
package com.cyrevia.mobile.client.chat;

import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.controller.chat.ChatSettings;
import ru.pelraro.instantmessanger.roles.ChatRole;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;

public enum ChatFlag {
    LINK_TO_JOIN(R.string.simple_chat_info_control_invite_enabled_link, R.string.simple_chat_info_control_invite_link_desc) {
        @Override
        public final boolean isSet(ChatParticipant participant) {
            return participant.isLive();
        }

        @Override
        public final void apply(ChatSettings chat, boolean checked) {
            chat.live = checked;
        }
    },
    PUBLIC(R.string.simple_chat_info_control_public_enabled_link, R.string.simple_chat_info_control_public_link_desc) {
        @Override
        public final boolean isSet(ChatParticipant participant) {
            // Reads the flag through the participant's cid, so cid must be non-null when this is
            // called.
            return participant.cid.isPublic;
        }

        @Override
        public final void apply(ChatSettings chat, boolean checked) {
            chat.isPublic = checked;
        }
    },
    READONLY(R.string.simple_chat_info_control_readonly_enabled_link, R.string.simple_chat_info_control_readonly_link_desc) {
        @Override
        public final boolean isSet(ChatParticipant participant) {
            // Only a default role of exactly readonly counts as set; every other role reads as
            // unchecked.
            return participant.getDefaultRole() == ChatRole.readonly;
        }

        @Override
        public final void apply(ChatSettings chat, boolean checked) {
            // The role is stored by its enum name, so true stores ChatRole.readonly.name().
            // Unchecking always stores member rather than any earlier role.
            chat.defaultRole = checked ? ChatRole.readonly.name() : ChatRole.member.name();
        }
    },
    APPROVED_JOIN(R.string.simple_chat_info_control_approved_join_link, R.string.simple_chat_info_control_approved_join_link_desc) {
        @Override
        public final boolean isSet(ChatParticipant participant) {
            return participant.isJoinModeration();
        }

        @Override
        public final void apply(ChatSettings chat, boolean checked) {
            chat.joinModeration = checked;
        }
    },
    AGE_RESTRICTION(R.string.simple_chat_info_control_age_restriction_link, R.string.simple_chat_info_control_age_restriction_link_desc) {
        @Override
        public final boolean isSet(ChatParticipant participant) {
            return participant.isAgeRestricted();
        }

        @Override
        public final void apply(ChatSettings chat, boolean checked) {
            chat.ageRestriction = checked;
        }
    },
    VOICE_CHAT(R.string.simple_chat_info_control_voice_chat_enabled_link, R.string.simple_chat_info_control_voice_chat_link_desc) {
        @Override
        public final boolean isSet(ChatParticipant participant) {
            return participant.isVoiceChat();
        }

        @Override
        public final void apply(ChatSettings chat, boolean checked) {
            chat.voiceChat = checked;
        }
    };
    
    public final int descriptionId;
    public final int titleId;

    /**
     * Each constant changes only its own ChatSettings field and leaves the others as the caller
     * set them.
     */
    public abstract void apply(ChatSettings chat, boolean checked);

    /**
     * Each constant answers from a single participant property, so the answer is only as current
     * as the ChatParticipant passed in.
     */
    public abstract boolean isSet(ChatParticipant chatParticipant);

    /**
     * Each constant passes the title id first, so its ...desc resource ends up in descriptionId.
     */
    private ChatFlag(int titleId, int descriptionId) {
        this.titleId = titleId;
        this.descriptionId = descriptionId;
    }
}
