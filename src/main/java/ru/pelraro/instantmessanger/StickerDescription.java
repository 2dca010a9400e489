/*
 * Identifies a sticker by pack id and sticker id. It converts to and from message text of the form
 * "ext:<pack>:sticker:<id>" and travels through a Parcel as two ints.
 */
package ru.pelraro.instantmessanger;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerDescription implements Parcelable {
    public static Parcelable.Creator<StickerDescription> CREATOR = new Parcelable.Creator<StickerDescription>() {
        @Override
        public StickerDescription createFromParcel(Parcel src) {
            // Java evaluates arguments left to right, so the first int read is packId, matching
            // the order writeToParcel uses.
            return new StickerDescription(src.readInt(), src.readInt());
        }

        @Override
        public StickerDescription[] newArray(int size) {
            return new StickerDescription[size];
        }
    };

    public final int packId;
    public final int stickerId;

    public StickerDescription(int packId, int stickerId) {
        this.packId = packId;
        this.stickerId = stickerId;
    }

    /**
     * Example: packId 3 and stickerId 17 give "ext:3:sticker:17".
     */
    public static String toExtString(int packId, int stickerId) {
        StringBuilder sb = new StringBuilder()
                .append("ext:")
                .append(packId)
                .append(':')
                .append("sticker")
                .append(':')
                .append(stickerId);

        return sb.toString();
    }

    public static StickerDescription fromMessage(IMMessage message) {
        // Accepts exactly four colon-separated parts and matches "ext" and "sticker" ignoring
        // case; any other shape or a non-numeric id gives null. So "EXT:3:Sticker:17" parses, but
        // "ext:3:sticker:17:x" does not.
        String[] split = message.getContent().split(":");
        if (split.length == 4
                && "ext".equalsIgnoreCase(split[0])
                && "sticker".equalsIgnoreCase(split[2])) {

            try {
                return new StickerDescription(Integer.parseInt(split[1]),
                        Integer.parseInt(split[3]));
            } catch (NumberFormatException e) {
                return null;
            }
        } else
            return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getContent() {
        return toExtString(this.packId, this.stickerId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.packId);
        dest.writeInt(this.stickerId);
    }
}
