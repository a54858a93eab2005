/*
 * Stand-in for WatchFaceService of the Wear OS support library (com.google.android.support:wearable),
 * which no registry here serves. It holds only the members this project calls. The watch face host
 * is the caller: it hands the engine its surface, properties, visibility, ambient and interruption
 * filter changes, time ticks, taps and complication data; what the engine tells the host is kept
 * in the fields below.
 */
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.util.SparseIntArray;

public abstract class WatchFaceService extends WallpaperService {
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        /** The style, default system providers and active complications the host was given. */
        public WatchFaceStyle mWatchFaceStyle;
        public final SparseIntArray mDefaultProviders = new SparseIntArray();
        public int[] mActiveComplications = new int[0];
        private boolean mVisible;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        public void setDefaultSystemComplicationProvider(int watchFaceComplicationId, int systemProvider) {
            mDefaultProviders.put(watchFaceComplicationId, systemProvider);
        }

        public void setActiveComplications(int... watchFaceComplicationIds) {
            mActiveComplications = watchFaceComplicationIds.clone();
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
        }

        public void onTapCommand(int tapType, int x, int y) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        /**
         * Here this returns only what onVisibilityChanged last stored, so a subclass that
         * overrides it without calling super stays invisible. The platform engine tracks
         * visibility on its own.
         */
        @Override
        public boolean isVisible() {
            return mVisible;
        }
    }
}
