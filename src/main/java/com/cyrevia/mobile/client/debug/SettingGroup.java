/*
 * Lists the debug log categories, each with a display title and its own slf4j logger named after
 * the constant. Through SettingItem, each category reports whether its logging is on by default.
 * Most categories inherit the false default, and the constants with a body override isDefaultOn to
 * return true. Building any constant calls LoggerHolder, so loading this enum also sets up the
 * logback context.
 */
package com.cyrevia.mobile.client.debug;

import org.slf4j.Logger;

public enum SettingGroup implements SettingItem {
    CONNECTION("Connectivity") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    DELAYS("Delays"),
    THEMES("Themes"),
    AVATARS("Avatars"),
    FILE_SHARING("File sharing") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    WIM("WIM") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    VOIP("VoIP"),
    VOIP_AUTO_ACCEPT("VoIP auto accept"),
    JSON("JSON commands"),
    STATES("States"),
    MISC("Miscellaneous") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    MESSAGE_SENDER("Message sender") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    INVITE("Invite"),
    STATISTICS("Statistics"),
    SYNC_SYSTEM_CONTACTS("System contacts sync"),
    SCHEDULING("Scheduling"),
    PUSH("Pushes") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    RTP_DUMP("RTP dump"),
    ENABLE_MINIMAL_BANDWIDTH("Enable minimal bandwidth"),
    SMS("SMS"),
    NOTIFY("Notifications"),
    GALLERY("Gallery"),
    REGISTRATION("Registration") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    DATA("Data"),
    PERFORMANCE("Performance"),
    SNAP("Snap") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    NAVIGATION("Navigation"),
    ARTISTO("Artisto"),
    VINCI("VINCI"),
    MASKS("Masks") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    VOICE_CHAT("VoiceChat") {
        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    },
    PROCESS_STATS("Process stats");
    
    /**
     * Named by name(), not by title, so VOIP_AUTO_ACCEPT logs under the logger name
     * VOIP_AUTO_ACCEPT.
     */
    public final Logger logger;
    private final String title;

    /**
     * Base default of false; only the constants with a body override it.
     */
    public Boolean isDefaultOn() {
        return false;
    }

    private SettingGroup(String title) {
        this.title = title;
        // name() is already set when this body runs, because the Enum constructor stores it first.
        this.logger = LoggerHolder.getInstance().getLogger().getLogger(name());
    }

    @Override
    public Object getDefaultValue() {
        return isDefaultOn();
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
