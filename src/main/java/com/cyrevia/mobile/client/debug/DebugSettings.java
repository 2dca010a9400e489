/*
 * Declares the app's debug options as static Setting objects, each with an id, a display title, a
 * SettingType and a typed default value. It also builds a non-expandable Debug logs section from
 * every SettingGroup constant. Check-box options take their default from isDefaultOn, buttons have
 * no default, and text options default to an empty string. The final options are built by field
 * initializers, which run before the static block; the block then builds the logs section and
 * assigns the non-final options. getPath joins a setting's id to its parent chain, and two helpers
 * derive a permission name and an action string from a package name.
 */
package com.cyrevia.mobile.client.debug;

public final class DebugSettings {
    public static ButtonSetting breakTokenButton;
    public static ButtonSetting copySessionKeyButton;
    public static ButtonSetting copyTokenButton;
    public static ButtonSetting resetLibverifyButton;
    public static CheckBoxSetting allowLiveChatCreation;
    public static CheckBoxSetting blockFetchRequests;
    public static CheckBoxSetting blockTelepush;
    public static CheckBoxSetting chatCommands;
    public static CheckBoxSetting dumpOnOom;
    /**
     * Built in the static block from every SettingGroup value. Loading this class therefore also
     * initialises SettingGroup and, through it, LoggerHolder.
     */
    public static final SettingsSection debugLogsGroup;
    public static CheckBoxSetting enableTor;
    public static CheckBoxSetting failNotFromTor;
    /**
     * Non-final fields like this stay null until the static block assigns them, so code that runs
     * during this class's initialisation must not read them.
     */
    public static CheckBoxSetting showDebugSettings;
    public static CheckBoxSetting useOnlyTor;
    /**
     * The default comes from isDefaultOn, so changing a check-box default means changing that
     * method's return value.
     */
    public static final CheckBoxSetting allowLiveChats = new CheckBoxSetting("ALLOW_LIVE_CHATS", "Allow live chats") {
        @Override
        public final Boolean getDefaultValue() {
            return isDefaultOn();
        }

        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    };
    public static final CheckBoxSetting allowDumpBuildFootprint = new CheckBoxSetting("ALLOW_DUMP_BUILD_FOOTPRINT", "Allow dump build footprint") {
        @Override
        public final Boolean getDefaultValue() {
            return isDefaultOn();
        }

        @Override
        public final Boolean isDefaultOn() {
            return false;
        }
    };
    public static final CheckBoxSetting forceLiveChats = new CheckBoxSetting("FORCE_LIVE_CHATS", "Force displaying live chats") {
        @Override
        public final Boolean getDefaultValue() {
            return isDefaultOn();
        }

        @Override
        public final Boolean isDefaultOn() {
            return false;
        }
    };
    /**
     * An unset country code reads as the empty default from TextSetting, never null.
     */
    public static final TextSetting liveChatsCountry = new TextSetting("LIVE_CHATS_COUNTRY", "Live Chats country code");
    public static final CheckBoxSetting showQuickResponsePopup = new CheckBoxSetting("SHOW_QUICK_RESPONSE_POPUP", "Show quick response pop-up") {
        @Override
        public final Boolean getDefaultValue() {
            return isDefaultOn();
        }

        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    };
    public static final CheckBoxSetting syncSystemContacts = new CheckBoxSetting("SYNC_SYSTEM_CONTACTS", "Sync system contacts") {
        @Override
        public final Boolean getDefaultValue() {
            return isDefaultOn();
        }

        @Override
        public final Boolean isDefaultOn() {
            return true;
        }
    };
    public static final CheckBoxSetting useTestBackgroundListUrl = new CheckBoxSetting("USE_TEST_BACKGROUND_LIST_URL", "Use test background list URL") {
        @Override
        public final Boolean getDefaultValue() {
            return isDefaultOn();
        }

        @Override
        public final Boolean isDefaultOn() {
            return false;
        }
    };

    /**
     * Buttons are not checkable and carry no value, so getDefaultValue throws
     * UnsupportedOperationException. Callers must check type or checkable before asking for a
     * default.
     */
    public static final class ButtonSetting extends Setting<Void> {
        protected ButtonSetting(String id, String title) {
            super(id, title, SettingType.BUTTON, false);
        }

        @Override
        public final Void getDefaultValue() {
            throw new UnsupportedOperationException();
        }
    }

    public static abstract class CheckBoxSetting extends Setting<Boolean> {
        public abstract Boolean isDefaultOn();

        /**
         * Package-private, so check boxes can only be declared inside this package, as the
         * anonymous subclasses here are.
         */
        CheckBoxSetting(String id, String title) {
            super(id, title, SettingType.CHECK_BOX, true);
        }

        /**
         * Delegates to isDefaultOn, so a subclass only has to supply that method.
         */
        @Override
        public Boolean getDefaultValue() {
            return isDefaultOn();
        }
    }

    public enum SettingType {
        CHECK_BOX,
        BUTTON,
        TEXT,
        CONTROL_GROUP
    }

    /**
     * Base for every option. The id is also the last segment of its path, and checkable is true
     * for check boxes and text settings but false for buttons.
     */
    public static abstract class Setting<Value> {
        public final boolean checkable;
        public final String id;
        /**
         * Package-private and nullable; a null parent makes this setting a root of the path.
         */
        Setting<?> parent;
        private final String title;
        public final SettingType type;

        public abstract Value getDefaultValue();

        protected Setting(String id, String title, SettingType type, boolean checkable) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.checkable = checkable;
        }

        /**
         * Recurses up the parent chain, putting each ancestor's path and a slash in front. For
         * example, a setting X whose parent is the root LOGS yields LOGS/X, and a root setting
         * yields its id alone. Parent links must not form a cycle, or the recursion never ends.
         */
        public final String getPath() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.parent == null ? "" : this.parent.getPath() + '/');
            sb.append(this.id);
            return sb.toString();
        }
    }

    public static final class TextSetting extends Setting<String> {
        protected TextSetting(String id, String title) {
            super(id, title, SettingType.TEXT, true);
        }

        @Override
        public final String getDefaultValue() {
            return "";
        }
    }

    static {
        // Builds the logs section field by field, then enforces the section's construction rules
        // by hand before creating it.
        SettingsSection.Builder logCategory = new SettingsSection.Builder<>();
        logCategory.id = "LOGS";
        logCategory.title = "Debug logs";
        // values() returns a fresh array on each call; the exception fires only if SettingGroup
        // has no constants.
        SettingGroup[] items = SettingGroup.values();
        if (items.length == 0) {
            throw new IllegalArgumentException("Empty items is nonsense");
        }
        logCategory.items = items;
        logCategory.expandable = false;
        // defaultValue must end up true, or the check below throws IllegalStateException.
        logCategory.defaultValue = true;
        // id, title and items are mandatory. A missing one raises a NullPointerException naming it
        // before any SettingsSection is created.
        if (logCategory.id == null) {
            throw new NullPointerException("Missing mandatory id");
        }
        if (logCategory.title == null) {
            throw new NullPointerException("Missing mandatory title");
        }
        if (logCategory.items == null) {
            throw new NullPointerException("Missing mandatory items");
        }
        if (!logCategory.defaultValue) {
            throw new IllegalStateException("Mandatory default value was not set");
        }
        debugLogsGroup = new SettingsSection(logCategory);
        // Created after debugLogsGroup. If the section checks throw, this and every later option
        // stay unassigned and DebugSettings fails to initialise with ExceptionInInitializerError.
        showDebugSettings = new CheckBoxSetting("SHOW_DEBUG_SETTINGS", "") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        breakTokenButton = new ButtonSetting("BREAK_TOKEN", "Break auth token");
        copySessionKeyButton = new ButtonSetting("COPY_SESSION_KEY", "Copy sessionKey to clipboard");
        copyTokenButton = new ButtonSetting("COPY_TOKEN", "Copy token to clipboard");
        resetLibverifyButton = new ButtonSetting("RESET_LIBVERIFY", "Reset libverify instance");
        allowLiveChatCreation = new CheckBoxSetting("ALLOW_LIVE_CHAT_CREATION", "Show 'Create LiveChat' button") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        blockFetchRequests = new CheckBoxSetting("BLOCK_FETCH_REQUESTS", "Block fetch requests") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        blockTelepush = new CheckBoxSetting("BLOCK_TELEPUSH", "Block telepush") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        dumpOnOom = new CheckBoxSetting("DUMP_ON_OOM", "Write dump on OOM") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        chatCommands = new CheckBoxSetting("CHAT_COMMANDS", "Allow special commands in chat") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        enableTor = new CheckBoxSetting("ENABLE_TOR", "Enable tor connection") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        useOnlyTor = new CheckBoxSetting("USE_ONLY_TOR", "Execute requests only using tor") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
        failNotFromTor = new CheckBoxSetting("FAIL_NOT_FROM_TOR", "Fail requests not from tor") {
            @Override
            public final Boolean getDefaultValue() {
                return isDefaultOn();
            }

            @Override
            public final Boolean isDefaultOn() {
                return false;
            }
        };
    }

    /**
     * Appends a fixed suffix to the package name, so a.b gives a.b.permission.SEND_SETTINGS. By
     * Java string concatenation, a null name yields a string starting with null.
     */
    public static String getSendSettingsPermission(String packageName) {
        return packageName + ".permission.SEND_SETTINGS";
    }

    /**
     * Uses the same scheme with the .action.DEBUG_ACTION suffix, so the action name is scoped to
     * the given package.
     */
    public static String getDebugAction(String packageName) {
        return packageName + ".action.DEBUG_ACTION";
    }
}
