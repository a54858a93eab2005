/*
 * Stand-in for WatchFaceStyle of the Wear OS support library, which no registry here serves:
 * the style a watch face hands its host, with the one setting this project makes.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    private final boolean mAcceptsTapEvents;

    private WatchFaceStyle(boolean acceptsTapEvents) {
        mAcceptsTapEvents = acceptsTapEvents;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    public static class Builder {
        private boolean mAcceptsTapEvents;

        /**
         * The service is ignored here; the library's builder takes the face's component from it.
         */
        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mAcceptsTapEvents);
        }
    }
}
