package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.google.android.wearable.intent.RemoteIntent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Helper to check for connected wear devices and wear devices with the app installed
 */

class TigerConnectionHelper(private val context: Context)  {

    /**
     * Must be assigned before ConnectedNodesCheckTask runs, or reading it throws.
     */
    lateinit var mGoogleApiClient : GoogleApiClient

    private val mResultReceiver: ResultReceiver

    /**
     * Null means the node query has not completed successfully yet; empty means it completed with
     * no nodes.
     */
    private var allConnectedNodes: List<Node>? = null
    private var wearNodesWithApp: Set<Node>? = null

    /**
     * Must be set before verifyInstallation or verifyNodeAndUpdateUI is called, since both call it
     * unguarded.
     */
    lateinit var listener: TigerOnWatchState

    init {
        // Handler() binds to the calling thread's Looper, so the helper must be built on a thread
        // that has one. Receiver results arrive on that thread.
        val backgroundHandler = Handler()

        mResultReceiver = object : ResultReceiver(backgroundHandler) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                super.onReceiveResult(resultCode, resultData)

                log(context, "common", "onReceiveResult: $resultCode")

                // Only RESULT_OK and RESULT_FAILED are expected. Any other code throws on the handler
                // thread.
                when (resultCode) {
                    RemoteIntent.RESULT_OK -> {
                        // nothing to report
                    }
                    RemoteIntent.RESULT_FAILED -> {
                        toast(context,"Play Store Request Failed. Wear device(s) may not support Play Store,  that is, the Wear device may be version 1.0.")
                    }
                    else -> throw IllegalStateException("Unexpected result $resultCode")
                }
            }
        }

    }




    interface Callback {
        fun success()
        fun failed()
    }



    interface TigerOnWatchState {
        fun isWearConnected()
        fun isWearAppInstalled(installed: Boolean)
    }






    /**
     * Both completion listeners call this, in whichever order they finish. Until both results are
     * non-null, it only logs the waiting state.
     */
    fun verifyNodeAndUpdateUI() {

        log(context,"app","verifyNodeAndUpdateUI")

        val connectedNodes = allConnectedNodes

        val nodesWithApp = wearNodesWithApp

        // Report to the listener whether any connected nodes were found and whether the wear app
        // is installed on them.
        // No connected nodes found means that the watch is not currently paired or connected.

        if (nodesWithApp != null && connectedNodes != null) {
            // Determine the state based on whether or not all connected nodes have the app installed.
            if (connectedNodes.isEmpty()) {
                log(context, "app", "verifyNodeAndUpdateUI: Connected nodes empty")
            } else {
                if (nodesWithApp.isEmpty()) {
                    log(context, "app", "verifyNodeAndUpdateUI: Nodes with app empty")
                    listener.isWearAppInstalled(false)
                } else {
                    // Find all the nodes (probably just one) that don't have the app installed
                    val nodesWithoutApp = ArrayList<Node>()
                    for (node in connectedNodes) {
                        if (!nodesWithApp.contains(node)) {
                            nodesWithoutApp.add(node)
                        }
                    }

                    // When every connected node has the app, nothing is reported here; the
                    // capability listener has already reported true.
                    if (nodesWithoutApp.isNotEmpty()) {
                        listener.isWearAppInstalled(false)
                    }
                }
            }
        } else {
            // Waiting for results on connected nodes and nodes with app to be returned
            log(context,"app","verifyNodeAndUpdateUI: Waiting on Results for both connected nodes and nodes with app")
        }



    }



    /**
     * Builds the Wearable client and, off the main thread, connects it and checks for a connected
     * node. A client that cannot connect reports failed().
     */
    fun setConnectionListener(callback: Callback) {
        mGoogleApiClient = GoogleApiClient.Builder(context).addApi(Wearable.API).build()
        Thread {
            if (mGoogleApiClient.blockingConnect().isSuccess) {
                ConnectedNodesCheckTask(this, callback).run()
            } else {
                callback.failed()
            }
        }.start()
    }

    /**
     * Opens this app's Play Store page on the phone; mResultReceiver hears the outcome.
     */
    fun openPlayStoreOnPhone() {
        val intent = Intent(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.parse("market://details?id=" + context.packageName))
        RemoteIntent.startRemoteActivity(context, intent, mResultReceiver)
    }

    //verify installation
    fun verifyInstallation(listener: TigerOnWatchState) {
        this.listener = listener
        CoroutineScope(Dispatchers.Default).verifyInstallation()
    }

    fun CoroutineScope.verifyInstallation() {
        // The inner launches only start the two Play services Tasks. The results come back in the
        // completion listeners, in no fixed order.
        launch {
            launch {

                Wearable.getCapabilityClient(context)
                    .getCapability(Constants.CAPABILITY_WEAR_APP, CapabilityClient.FILTER_ALL)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            log(context, "app", "Capability request succeeded.")

                            wearNodesWithApp = task.result.nodes
                            log(context,"app", "wearNodesWithApp:"+wearNodesWithApp!!.size)
                            // A non-empty capability result reports installed at once, without
                            // waiting for the node list.
                            if(!wearNodesWithApp!!.isEmpty()){
                                listener.isWearConnected()
                                listener.isWearAppInstalled(true)
                            }else{
                                // A null list means the connected-nodes query has not finished, so
                                // only "not installed" can be reported.
                                if(allConnectedNodes != null) {
                                    log(
                                        context,
                                        "app",
                                        "allConnectedNodes:" + allConnectedNodes!!.size
                                    )

                                    if (allConnectedNodes!!.isNotEmpty()) {
                                        listener.isWearConnected()
                                        listener.isWearAppInstalled(false)
                                    }
                                }else{
                                    listener.isWearAppInstalled(false)
                                }
                            }
                            verifyNodeAndUpdateUI()
                        } else {
                            // On failure the field stays null, so verifyNodeAndUpdateUI stays in
                            // the waiting state.
                            log(context, "app", "Capability request failed to return any results.")
                        }
                    }



            }

            launch {

                log(context,"app","findAllWearDevices")

                Wearable.getNodeClient(context).connectedNodes
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            log(context, "app","ConnectedNodes request succeeded.")
                            // Build up list of connected nodes.
                            allConnectedNodes = task.result
                            // isWearConnected fires once per node, and never for an empty list.
                            allConnectedNodes?.forEach {
                                listener.isWearConnected()
                                log(context, "app", "onComplete: allConnectedNodes ${it.displayName}")
                            }

                            verifyNodeAndUpdateUI()
                        } else {
                            log(context, "app", "ConnectedNodes request failed to return any results.")
                        }
                    }
            }
        }

    }
}
