/*
 * Gives the app two helpers, a debug log line and a short toast. Each exists as a plain function
 * taking a Context and as a Context extension, and the plain form only forwards to the extension.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

/**
 * Writes a debug line to Android's log.
 */
fun log(context: Context, tag: String, text: String) = context.log(tag, text)

/**
 * An extension's receiver becomes its first JVM parameter, so without a separate JVM name this
 * would clash with the plain log(Context, String, String) above.
 */
@JvmName("logFrom")
fun Context.log(tag: String, text: String) {
    // Logs at debug level under the caller's tag.
    Log.d(tag, text)
}

/**
 * Shows a short toast on the main thread, whichever thread calls it.
 */
fun toast(context: Context, text: String) = context.toast(text)

/**
 * The same JVM name clash as for log would arise with the plain toast(Context, String).
 */
@JvmName("toastFrom")
fun Context.toast(text: String) {
    // The toast is posted to the main looper, so it appears only after this returns and the main
    // thread runs the post.
    Handler(Looper.getMainLooper()).post { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
}
