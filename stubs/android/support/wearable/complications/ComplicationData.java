/*
 * Stand-in for ComplicationData of the Wear OS support library, which no registry here serves:
 * the data the host hands a watch face for one complication, with its type, short text and tap
 * action. It has no validity window, so it is active at any time.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_NO_PERMISSION = 9;

    private final int mType;
    private final ComplicationText mShortText;
    private final PendingIntent mTapAction;

    private ComplicationData(Builder builder) {
        mType = builder.mType;
        mShortText = builder.mShortText;
        mTapAction = builder.mTapAction;
    }

    public int getType() {
        return mType;
    }

    public ComplicationText getShortText() {
        return mShortText;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    public boolean isActive(long currentTimeMillis) {
        return true;
    }

    public static final class Builder {
        private final int mType;
        private ComplicationText mShortText;
        private PendingIntent mTapAction;

        public Builder(int type) {
            mType = type;
        }

        public Builder setShortText(ComplicationText shortText) {
            mShortText = shortText;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mTapAction = tapAction;
            return this;
        }

        /**
         * This builds even without a required field, such as a short-text item with no text; the
         * library's builder throws IllegalStateException when a required field is missing.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
