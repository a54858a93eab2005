/*
 * Stand-in for ProviderInfoRetriever of the Wear OS support library, which no registry here
 * serves. There is no complication host here to ask, so each id is answered, on the executor and
 * then the main thread as the real one does, with no provider info.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public class ProviderInfoRetriever {
    private final Executor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ProviderInfoRetriever(Context context, Executor executor) {
        mExecutor = executor;
    }

    /** The real one binds to the host's provider service here; there is none to bind to. */
    public void init() {
    }

    /** The real one unbinds from the host's provider service here; init() bound nothing. */
    public void release() {
    }

    /**
     * watchFaceComponent is ignored here; the library's retriever sends it to the host to find
     * that face's complication slots.
     */
    public void retrieveProviderInfo(OnProviderInfoReceivedCallback callback,
            ComponentName watchFaceComponent, int... watchFaceComplicationIds) {
        mExecutor.execute(() -> {
            for (int id : watchFaceComplicationIds) {
                mMainHandler.post(() -> callback.onProviderInfoReceived(id, null));
            }
        });
    }

    public abstract static class OnProviderInfoReceivedCallback {
        public abstract void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
    }
}
