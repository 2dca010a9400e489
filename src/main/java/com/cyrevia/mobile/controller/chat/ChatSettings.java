/*
 * A plain mutable holder that callers fill in directly; booleans start false and defaultRole
 * starts null.
 */
package com.cyrevia.mobile.controller.chat;

/**
 * Chat options chosen on the create-chat and chat-info screens.
 */
public class ChatSettings {
    public boolean live;
    public boolean isPublic;
    public boolean joinModeration;
    public boolean ageRestriction;
    public boolean voiceChat;
    public String defaultRole;
}
