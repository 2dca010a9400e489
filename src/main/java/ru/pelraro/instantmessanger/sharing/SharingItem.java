/*
 * Plain holder for the picked app's package name and optional activity name.
 */
package ru.pelraro.instantmessanger.sharing;

/**
 * An app picked in the share chooser: its package and, when known, the activity that receives.
 */
public class SharingItem {
    public String package_name;
    public String activity_name;
}
