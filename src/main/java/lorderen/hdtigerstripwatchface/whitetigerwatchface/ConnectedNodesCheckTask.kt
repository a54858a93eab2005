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
            // Only the first node is looked at, and its id is not passed to the callback.
            val nodeId: String = connectedNodes[0].id
            callback.success()
        }
    }
}
