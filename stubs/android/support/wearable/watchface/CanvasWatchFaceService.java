/*
 * Stand-in for CanvasWatchFaceService of the Wear OS support library, which no registry here
 * serves. invalidate() really draws: on the next frame it locks the canvas of the holder that
 * onCreate was given, calls onDraw with the holder's surface frame and posts the canvas.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {
    private static final long FRAME_MS = 16;

    public class Engine extends WatchFaceService.Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawRunnable = this::drawFrame;
        private SurfaceHolder mHolder;
        private boolean mDrawRequested;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacks(mDrawRunnable);
            super.onDestroy();
        }

        /** Asks for one frame; calls made before that frame is drawn share it. */
        public void invalidate() {
            if (!mDrawRequested) {
                mDrawRequested = true;
                mHandler.postDelayed(mDrawRunnable, FRAME_MS);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        private void drawFrame() {
            mDrawRequested = false;
            Canvas canvas = mHolder == null ? null : mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
