/*
 * Stand-in for RemoteIntent of the Wear OS support library, which no registry here serves. There
 * is no paired phone here, so the intent is started on this device; the result receiver hears
 * RESULT_OK when it was sent and RESULT_FAILED when nothing could take it.
 */
package com.google.android.wearable.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    /**
     * Any action is started here; the library's method throws IllegalArgumentException for an
     * action other than ACTION_VIEW.
     */
    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        int result = RESULT_OK;
        try {
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            result = RESULT_FAILED;
        }
        if (resultReceiver != null) {
            resultReceiver.send(result, null);
        }
    }
}
