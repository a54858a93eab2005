/*
 * Handles complication provider info for the watch face engine by logging the received info and
 * the slot id under the "wear" tag, then matching the id against the face's right complication
 * slot.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.complications.ProviderInfoRetriever

internal class LordeRenEngineComplicationsCallback(
  private val face: LordeRen,
  private val engine: LordeRen.Engine
) :
  ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
  override fun onProviderInfoReceived(
    watchFaceComplicationId:Int,
    complicationProviderInfo: ComplicationProviderInfo?
  ) {

    // The info parameter may be null, which the string template renders as "null".
    face.log("wear", "onProviderInfoReceived: $complicationProviderInfo")

    face.log("wear", "updateComplicationViews(): id: $watchFaceComplicationId")
    face.log("wear", "\tinfo: $complicationProviderInfo")

    when (watchFaceComplicationId) {

      face.mRightComplicationId -> {


      }
    }
  }
}
