/*
 * Encodes a status as its ordinal in a three-bit field of a message's flags word and decodes it
 * back, leaving the other bits for their own uses. The order of the constants is therefore the
 * stored format.
 */
package ru.pelraro.instantmessanger;

/**
 * Delivery state of a message. It is kept in bits 2, 4 and 8 of MessageData.flags, beside the
 * incoming (1), grouping (32, 64) and SMS (256) bits.
 */
public enum DeliveryStatus {
    UNKNOWN, SENDING, QUEUED, DELIVERED, READ, REDELIVERED, FAILED;

    private static final int SHIFT = 1;
    /**
     * 7 << 1 is 14, which covers the three bits 2, 4 and 8 just above the incoming bit.
     */
    private static final int MASK = 7 << SHIFT;

    /** The icon beside the message time, or 0 for none. */
    public int getIconRes() {
        switch (this) {
            case SENDING:
            case QUEUED:
                return R.drawable.ic_message_sending;
            case DELIVERED:
            case REDELIVERED:
                return R.drawable.ic_message_delivered;
            case READ:
                return R.drawable.ic_message_read;
            case FAILED:
                return R.drawable.ic_message_failed;
            default:
                return 0;
        }
    }

    public int getFlags() {
        return ordinal() << SHIFT;
    }

    public static DeliveryStatus fromFlags(int flags) {
        int code = (flags & MASK) >> SHIFT;
        // Example: flags 7 (incoming plus code 3) gives (7 & 14) >> 1 = 3, which is DELIVERED.
        // Code 7 has no constant and reads as UNKNOWN.
        return code < values().length ? values()[code] : UNKNOWN;
    }
}
