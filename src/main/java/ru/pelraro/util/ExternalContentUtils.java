/*
 * Carries shared content between components in Intent extras. TextData wraps one string and
 * MailData wraps a Contact. Each is written to a Parcel and read back by its CREATOR in a fixed
 * field order. Contact is not Parcelable and travels only inside MailData.
 */
package ru.pelraro.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Content shared into a chat from other apps, as extras: plain text items ("external_text") and
 * contact cards ("external_mail").
 */
public final class ExternalContentUtils {
    private ExternalContentUtils() {
    }

    public static final class TextData implements Parcelable {
        /**
         * The platform looks up the static CREATOR field by name to rebuild a TextData from a
         * parcel. It reads back the one string that writeToParcel wrote, null included.
         */
        public static final Creator<TextData> CREATOR = new Creator<TextData>() {
            @Override
            public TextData createFromParcel(Parcel in) {
                return new TextData(in.readString());
            }

            @Override
            public TextData[] newArray(int size) {
                return new TextData[size];
            }
        };
        private final String content;

        public TextData(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        @Override
        public int describeContents() {
            // Zero, because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
        }
    }

    /** A shared contact card: its mail addresses, name and phone. */
    public static final class Contact {
        public final ArrayList<String> emails;
        public final String name;
        public final String phone;

        /**
         * The list is kept as given, not copied, so later changes the caller makes to it show
         * through.
         */
        public Contact(ArrayList<String> emails, String name, String phone) {
            this.emails = emails;
            this.name = name;
            this.phone = phone;
        }
    }

    public static final class MailData implements Parcelable {
        public static final Creator<MailData> CREATOR = new Creator<MailData>() {
            @Override
            public MailData createFromParcel(Parcel in) {
                ArrayList<String> emails = in.createStringArrayList();
                // Java evaluates arguments left to right, so the first readString is the name and
                // the second is the phone. This matches the order in writeToParcel, and the two
                // must change together.
                return new MailData(new Contact(emails, in.readString(), in.readString()));
            }

            @Override
            public MailData[] newArray(int size) {
                return new MailData[size];
            }
        };
        private final Contact content;

        public MailData(Contact content) {
            this.content = content;
        }

        public Contact getContent() {
            return content;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Emails, name, phone: this order is the contract with createFromParcel. A null list
            // is read back as null.
            dest.writeStringList(content.emails);
            dest.writeString(content.name);
            dest.writeString(content.phone);
        }
    }
}
