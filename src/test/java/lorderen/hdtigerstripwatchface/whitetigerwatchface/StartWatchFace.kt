/*
 * Runs one scripted session in which each step depends on the one before. Messages and a data item
 * reach the listener service, and the same WatchHost draws once before and once after the data
 * change. The frames are written to target as PNGs for a person to look at, and the launcher
 * activity is then built. The data item is what turns the analog frame into the digital one.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.graphics.Bitmap
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationText
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.idle
import lorderen.hdtigerstripwatchface.whitetigerwatchface.service.TigerBGWearableListenerService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host, as Wear OS and the phone would: the listener service hears the
 * phone, the watch face draws its analog and then its digital face, and the launcher screen opens.
 * It checks nothing; run it with mvn -B test -Dtest=StartWatchFace.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartWatchFace {

    @Test
    fun start() {
        // Called first, so this session starts from its own settings alone.
        WatchHost.forgetEarlierFaces()
        val listener = Robolectric.setupService(TigerBGWearableListenerService::class.java)
        // Both messages use the path /message_path. idle() lets any work they post finish before
        // the face is created.
        listener.onMessageReceived(phoneMessage("/message_path", "toggleShort_true_1_2_4_3"))
        listener.onMessageReceived(phoneMessage("/message_path", "toggleCom_true_1_2"))
        idle()
        println("Listener service started; the phone turned shortcuts and complications on")

        val host = WatchHost()
        // Slot ids 0, 1 and 2 get the three texts in list order.
        listOf("87%", "MON", "9:30").forEachIndexed { id, text ->
            host.engine.onComplicationDataUpdate(id, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText(text)).build())
        }
        save(host.frame(), "target/watch-face-analog.png")
        println("Watch face started at 454x454: analog face saved as target/watch-face-analog.png")

        // HostDataEvents wraps the one data item, because the library buffer cannot be built here.
        // type true is what makes the next frame digital.
        listener.onDataChanged(HostDataEvents.of(phoneDataItem {
            putBoolean("type", true)
            putString("shortcutString", "toggleShort_true_1_2_4_3")
            putString("complicationString", "toggleCom_true_1_2")
            putLong("time", System.currentTimeMillis())
        }))
        save(host.frame(), "target/watch-face-digital.png")
        println("Phone sent a digital face: digital face saved as target/watch-face-digital.png")

        val activity = Robolectric.buildActivity(TigerMainActivity::class.java).setup().get()
        // No phone is connected, so the activity's attempts to reach one fail. This waits for
        // those failures before the button text is read.
        WatchHost.waitForPlayServicesRefusal(3)
        println("TigerMainActivity launched: button \"${activity.textInstall!!.text}\"; no phone is connected here")
    }

    /**
     * Relative paths resolve against the working directory, which is the project root under Maven.
     */
    private fun save(screen: Bitmap, path: String) =
        File(path).outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
