/*
 * The two purposes callers pass through RegistrationActivity_.IntentBuilder_.mode().
 */
package com.cyrevia.mobile.registration.mode;

/** What the registration flow is started for. */
public enum RegistrationMode {
    AttachPhone,
    ReplaceAccount
}
