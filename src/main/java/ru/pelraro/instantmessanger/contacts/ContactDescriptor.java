/*
 * Carries a contact's profile id and contact id across bundles and intents as two strings; the
 * same pair rebuilds it on the other side.
 */
package ru.pelraro.instantmessanger.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile and contact id of a contact, for bundles; resolved back through the contact list.
 */
public class ContactDescriptor implements Parcelable {
    public static final Creator<ContactDescriptor> CREATOR = new Creator<ContactDescriptor>() {
        @Override
        public ContactDescriptor createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes, profile id first; swapping either side
            // would exchange the two ids.
            return new ContactDescriptor(in.readString(), in.readString());
        }

        @Override
        public ContactDescriptor[] newArray(int size) {
            return new ContactDescriptor[size];
        }
    };
    public final String profileId;
    public final String contactId;

    public ContactDescriptor(String profileId, String contactId) {
        this.profileId = profileId;
        this.contactId = contactId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profileId);
        dest.writeString(contactId);
    }
}
