/*
 * Runs on each text change of a message field and strips character-style spans from the editable
 * in place.
 */
package ru.pelraro.util;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.widget.EditText;

/**
 * Keeps a message field plain: styling that pasting brings in is dropped, since messages go out
 * as plain text.
 */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    public static void onTextChanged(EditText field, Editable text) {
        // getSpans returns an array, so removing spans during the loop skips none. Spans that are
        // not CharacterStyle, such as paragraph styles, stay.
        for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
            // The keyboard's composing underline stays.
            if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == 0) {
                text.removeSpan(span);
            }
        }
    }
}
