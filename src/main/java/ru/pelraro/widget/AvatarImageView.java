/*
 * Adds only the constructors for creation in code and for layout inflation. AvatarType holds the
 * distinct int constants 0 to 2 for the framing kinds and cannot be instantiated.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image view for a contact's avatar. */
public class AvatarImageView extends ImageView {

    /** How an avatar is framed: the user's own or a plain contact, a marked contact, or any other. */
    public static final class AvatarType {
        public static final int REGULAR = 0;
        public static final int PLAIN = 1;
        public static final int MARKED = 2;

        private AvatarType() {
        }
    }

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
