/*
 * Checks, under Robolectric, how the watch-side listener service turns phone messages and data
 * items into stored preferences and into changes on a running face. Each test calls
 * onMessageReceived or onDataChanged directly, with events built by phoneMessage and
 * phoneDataItem. It then reads the app's preferences through WatchHost.prefs and, where a face was
 * started first through WatchHost, that face's engine fields. idle() runs what the service handed
 * to the main looper before the face is inspected. Tests that start Play services clients end by
 * waiting until those clients have logged their refusal, so their background work is done before
 * the test returns.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.idle
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.prefs
import lorderen.hdtigerstripwatchface.whitetigerwatchface.service.TigerBGWearableListenerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TigerBGWearableListenerServiceTest {

    private lateinit var service: TigerBGWearableListenerService

    @Before
    fun setUp() {
        // Must run before any face is made in this test, so that what the service broadcasts
        // reaches only faces created here.
        WatchHost.forgetEarlierFaces()
        service = Robolectric.setupService(TigerBGWearableListenerService::class.java)
    }

    @Test
    fun toggleShortMessageStoresTheShortcutsAndReachesTheRunningFace() {
        val face = WatchHost().engine
        // By the asserts below, the text splits on underscores: "true" becomes
        // toggle_button_status, and 5, 6, 7 and 8 become the tl, tr, bl and br positions in that
        // order.
        service.onMessageReceived(phoneMessage("/message_path", "toggleShort_true_5_6_7_8"))
        // The face's fields are asserted only after the main looper has run the work the service
        // posted.
        idle()

        val prefs = prefs()
        assertTrue(prefs.getBoolean("toggle_button_status", false))
        assertEquals(listOf(5, 6, 7, 8), listOf("tl", "tr", "bl", "br").map { prefs.getInt("${it}_position", 0) })
        assertTrue(prefs.getBoolean("only_shortcut", false))
        assertEquals(5, face.tigerAppShortCut.tlPos)
        assertTrue(face.isOnlyShortcut)
        // One Play services client is expected here, against two in the data item tests.
        WatchHost.waitForPlayServicesRefusal()
    }

    @Test
    fun toggleComMessageStoresTheComplicationSettingsOnly() {
        // Without a face or idle(), the keys asserted below must already be written when
        // onMessageReceived returns: "false" goes to the complication toggle, 3 to l_position and
        // 0 to r_position.
        service.onMessageReceived(phoneMessage("/message_path", "toggleCom_false_3_0"))

        val prefs = prefs()
        assertFalse(prefs.getBoolean("toggle_button_complication_status", true))
        assertEquals(3, prefs.getInt("l_position", -1))
        assertEquals(0, prefs.getInt("r_position", -1))
        assertTrue(prefs.getBoolean("only_shortcut", false))
        // The complication message leaves the four shortcut positions untouched.
        assertFalse(prefs.contains("tl_position"))
    }

    @Test
    fun loadingMessagesStartAndStopTheLoadingAnimation() {
        val host = WatchHost()
        // Both loading paths carry no payload; phoneMessage sends an empty text by default.
        service.onMessageReceived(phoneMessage("/tiger_wear_start_loading"))
        idle()
        assertTrue(host.service.isInProcess)
        service.onMessageReceived(phoneMessage("/tiger_wear_stop_loading"))
        idle()
        assertFalse(host.service.isInProcess)
    }

    @Test
    fun digitalDataItemIsStoredAndReachesTheRunningFace() {
        val face = WatchHost().engine
        service.onDataChanged(HostDataEvents.of(phoneDataItem {
            putBoolean("type", true)
            putString("jsonString", LordeRenTest.TOP_JSON)
            putString("shortcutString", "toggleShort_true_4_3_2_1")
            putString("complicationString", "toggleCom_true_2_1")
            putLong("time", 1000)
        }))
        idle()

        val prefs = prefs()
        assertTrue(prefs.getBoolean("watch_type_digital", false))
        assertEquals(LordeRenTest.TOP_JSON, prefs.getString("jsonString", null))
        assertEquals(0, prefs.getInt("size", -1))
        assertEquals(1000L, prefs.getLong("time_stamp", 0))
        // With both toggles true in one item, only_shortcut ends up false, whereas a lone
        // toggleShort_true message in the first test set it true.
        assertFalse(prefs.getBoolean("only_shortcut", true))
        assertEquals(4, prefs.getInt("tl_position", 0))
        assertEquals(2, prefs.getInt("l_position", 0))
        assertTrue(face.isDigital)
        assertEquals(150, face.timeFontSize)
        // Here the face service counts as not running, so the phone is told through Play services:
        // one client for that and one for the face's reply.
        WatchHost.waitForPlayServicesRefusal(2)
    }

    @Test
    fun analogDataItemStoresTheHandOffsetsAndAnOlderItemKeepsTheNewestTimeStamp() {
        // The three hand offsets are derived from one number, so offset 30 stores 30, 31 and 32.
        fun analogItem(time: Long, offset: Int) = HostDataEvents.of(phoneDataItem {
            putBoolean("type", false)
            putString("shortcutString", "toggleShort_false_1_2_3_4")
            putString("complicationString", "toggleCom_false_1_2")
            putInt("hour_offset", offset)
            putInt("minute_offset", offset + 1)
            putInt("second_offset", offset + 2)
            putLong("time", time)
        })
        service.onDataChanged(analogItem(2000, 20))
        // The older item, time 1000 with offset 30, still writes its offsets, which the asserts
        // read as 30, 31 and 32. The stored time stamp stays at 2000 from the first item.
        service.onDataChanged(analogItem(1000, 30))

        val prefs = prefs()
        assertFalse(prefs.getBoolean("watch_type_digital", true))
        assertEquals(listOf(30, 31, 32), listOf("hour", "minute", "second").map { prefs.getInt("share_${it}_offset", 0) })
        // An analog item carries no jsonString, so none is stored.
        assertFalse(prefs.contains("jsonString"))
        assertEquals(2000L, prefs.getLong("time_stamp", 0))
        WatchHost.waitForPlayServicesRefusal(2)
    }
}
