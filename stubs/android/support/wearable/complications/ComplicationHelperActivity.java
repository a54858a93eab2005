/*
 * Stand-in for ComplicationHelperActivity of the Wear OS support library, which no registry here
 * serves. On a watch it asks the user for the complication permission; here it only names the
 * screen that the permission request starts.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Once started, this activity neither asks for the permission nor finishes, unlike the library's
 * activity.
 */
public class ComplicationHelperActivity extends Activity {
    public static final String ACTION_REQUEST_PERMISSION =
            "android.support.wearable.complications.ACTION_REQUEST_PERMISSION";
    public static final String EXTRA_WATCH_FACE_COMPONENT =
            "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT";

    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction(ACTION_REQUEST_PERMISSION)
                .putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace);
    }
}
