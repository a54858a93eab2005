/*
 * Stand-in for ComplicationText of the Wear OS support library, which no registry here serves:
 * a plain text that reads the same at any time.
 */
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {
    private final CharSequence mText;

    private ComplicationText(CharSequence text) {
        mText = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    public CharSequence getText(Context context, long dateTimeMillis) {
        return mText;
    }
}
