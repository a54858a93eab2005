package lorderen.hdtigerstripwatchface.whitetigerwatchface

import com.google.android.gms.wearable.Wearable

/**
 * A blocking task that checks whether any Wear node is connected and reports the outcome to the callback
 */
class ConnectedNodesCheckTask(
        private val helper: TigerConnectionHelper,
        private val callback: TigerConnectionHelper.Callback
) : Runnable {

    override fun run() {
        // await() blocks until the query finishes, so this must run off the main thread.
        val result = Wearable.NodeApi.getConnectedNodes(helper.mGoogleApiClient).await()
        val connectedNodes = result.nodes
        if (connectedNodes.isEmpty()) {
            // No connected node found
            callback.failed()
        } else {
            // Any connected node counts; no node id is passed to the callback.
            callback.success()
        }
    }
}
