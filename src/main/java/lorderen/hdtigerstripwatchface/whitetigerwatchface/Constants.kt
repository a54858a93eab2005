/*
 * Keeps the app's shared constants, at present the one capability name string.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

object Constants {
    /**
     * The capability that the companion app on the phone advertises.
     */
    const val CAPABILITY_WEAR_APP = "verify_remote_tiger_phone_app"
}
