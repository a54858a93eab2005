package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.TimeZone

/**
 * Updates rendering of the watch face when the time zone is changed.
 */
class LordeRenEngineTimeZoneReceiver(private val engine: LordeRen.Engine) :
  BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // The calendar keeps its old zone until reset, so without this the redraw would show the
    // previous zone's time.
    engine.mCalendar.setTimeZone(TimeZone.getDefault())
    engine.invalidate()
  }
}
