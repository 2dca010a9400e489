/*
 * Group chat member roles.
 */
package ru.pelraro.instantmessanger.roles;

/**
 * A member's role in a group chat, stored by name.
 */
public enum ChatRole {
    /**
     * Roles are stored by name, so renaming a constant stops old stored values from matching it.
     */
    admin, moder, member, readonly
}
