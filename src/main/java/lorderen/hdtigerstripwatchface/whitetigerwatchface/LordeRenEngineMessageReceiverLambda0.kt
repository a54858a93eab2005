/*
 * Sends the string held in a shared reference to the first connected Wearable node as a
 * "phone_message", then disconnects. Every step blocks the calling thread: connecting, listing the
 * nodes and sending.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable

import java.util.Objects

import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

/**
 * The reference's element is read only when run() executes, so its value at that time is what gets
 * sent. It must hold a String, or the cast fails.
 */
internal class LordeRenEngineMessageReceiverLambda0(
  private val client: GoogleApiClient,
  private val ref: Ref.ObjectRef<*>
) :
  Runnable {
  override fun run() {
    client.blockingConnect()
    val result: NodeApi.GetConnectedNodesResult =
      Wearable.NodeApi.getConnectedNodes(client).await()
    val nodes: List<Node> = result.getNodes()
    // With no connected node, nothing is sent, and the client is still disconnected afterwards.
    if (nodes.isNotEmpty()) {
      val node = nodes[0]

      node.let {
        val sendMessageResult: MessageApi.SendMessageResult =
          Wearable.MessageApi.sendMessage(
            client,
            it.id,
            "phone_message",
            (ref.element as String).toByteArray(Charsets.UTF_8)
          )
            .await()


        Objects.requireNonNull(sendMessageResult.getStatus())
      }

    }
    client.disconnect()
  }
}
