/*
 * Tests the watch face engine from outside. Each test writes settings to the app preferences,
 * creates a WatchHost, renders a frame, then compares pixels, engine fields or started activities
 * with what is expected. Hand checks sample points along a hand's line at the angles handAngles
 * gives for the engine's own calendar, with a tolerance on each colour channel. Text and
 * complication checks count pixels of one colour inside rectangles mapped from the 1024-unit
 * design grid onto the 454 px screen. Phone images are written as solid PNGs under filesDir and
 * listed in the preferences under numbered keys with a size count.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationText
import android.support.wearable.watchface.WatchFaceService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.app
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.around
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.count
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.idle
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.prefs
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LordeRenTest {

    /**
     * Runs before every test, so each test builds its faces on its own settings.
     */
    @Before
    fun setUp() = WatchHost.forgetEarlierFaces()

    @Test
    fun analogFaceDrawsBundledBackgroundAndHandsAtTheCurrentTime() {
        val host = WatchHost()
        val screen = host.frame()
        // The expected angles use the calendar the face drew with, not a fresh clock. Example: at
        // 3:20:15.5, handAngles gives 100, 120 and 93 degrees clockwise from 12.
        val (hour, minute, second) = handAngles(host.engine.mCalendar)

        // (5, 5) lies in the corner, away from every hand, so only the background shows there.
        assertEquals(TIGER_BG, screen.getPixel(5, 5))
        // The hour hand is sampled 60 px out and 9.5 px to either side of its line, and the minute
        // hand 150 px out and 4.5 px aside. The second hand is sampled 176 px out on its line.
        // Sampling to the side keeps a narrower hand at the same angle from hiding a wider one.
        assertTrue("hour hand", screen.hand(TIGER_HOUR, hour, 60f, 9.5f))
        assertTrue("minute hand", screen.hand(TIGER_MINUTE, minute, 150f, 4.5f))
        assertTrue("second hand", screen.hand(TIGER_SECOND, second, 176f, 0f))
    }

    @Test
    fun analogFaceUsesThePhoneImagesAndHandPivot() {
        usePhoneImages(listOf("bg", "hour", "minute", "second", "complication"))
        // 140 is half the 280 px height that usePhoneImages gives the hour image.
        prefs().edit().putInt("share_hour_offset", 140).commit()
        val host = WatchHost()
        val screen = host.frame()
        val (hour, _, second) = handAngles(host.engine.mCalendar)

        assertEquals(PHONE_BG, screen.getPixel(5, 5))
        // Pivoting at the middle of the 280 px hand leaves half of it behind the centre.
        assertTrue("hour hand ahead", screen.hand(PHONE_HOUR, hour, 40f, 9.5f))
        assertTrue("hour hand behind", screen.hand(PHONE_HOUR, hour + 180, 40f, 9.5f))
        assertTrue("second hand", screen.hand(PHONE_SECOND, second, 176f, 0f))
    }

    @Test
    fun phoneImagesAreUsedOnlyWhenAllFiveAreFound() {
        // Without the complication image the set is not used, and the bundled background and hands
        // are drawn instead.
        usePhoneImages(listOf("bg", "hour", "minute", "second"))
        val host = WatchHost()
        val screen = host.frame()

        assertEquals(TIGER_BG, screen.getPixel(5, 5))
        assertTrue(screen.hand(TIGER_SECOND, handAngles(host.engine.mCalendar).third, 176f, 0f))
    }

    @Test
    fun digitalFaceDrawsTimeAndDateWhereTheDefaultLayoutPutsThem() {
        // With no jsonString stored, the digital face uses its default layout.
        prefs().edit().putBoolean("watch_type_digital", true).commit()
        val screen = WatchHost().frame()

        // hh:mm at (280, 684) and the date at (381, 877) of the 1024 grid, in the bundled colour.
        assertTrue(screen.count(BUNDLED_TEXT, Rect(124, 303, 454, 385)) > 500)
        assertTrue(screen.count(BUNDLED_TEXT, Rect(168, 392, 454, 420)) > 50)
        // No pixel of the text colour may appear above y 300.
        assertEquals(0, screen.count(BUNDLED_TEXT, Rect(0, 0, 454, 300)))
    }

    @Test
    fun digitalTopLayoutReadsTheLayoutJsonAndUsesThePhoneFontAndBackground() {
        // The font must exist at the path stored under key 1, so it is copied there from the
        // project's resources.
        File(app.filesDir, "digital data").mkdirs()
        val font = File(app.filesDir, "digital data/tiger_myttf.ttf")
        File("src/main/res/font/tiger_myttf.ttf").copyTo(font)
        // A size of 2 says keys 0 and 1 hold the background and font paths. TOP_JSON sets
        // is_bottom to false, which selects the top layout.
        prefs().edit().putBoolean("watch_type_digital", true).putString("jsonString", TOP_JSON)
            .putInt("size", 2).putString("0", solidImage("digital data/bg.png", 1024, 1024, PHONE_BG))
            .putString("1", font.path).commit()
        val host = WatchHost()
        val screen = host.frame()

        assertEquals(PHONE_BG, screen.getPixel(5, 5))
        // The font sizes and text colour come from TOP_JSON's time, date and color fields. CYAN
        // has the same value as its #00FCFF.
        assertEquals(150, host.engine.timeFontSize)
        assertEquals(40, host.engine.dateFontSize)
        assertEquals(CYAN, host.engine.mWatchTextColor)
        // hh at (100, 150), mm at (600, 500) and the date at (300, 880) of the 1024 grid.
        assertTrue(screen.count(CYAN, Rect(44, 66, 130, 140)) > 300)
        assertTrue(screen.count(CYAN, Rect(266, 221, 352, 295)) > 300)
        assertTrue(screen.count(CYAN, Rect(133, 392, 454, 420)) > 50)
        // The gap between the hh and mm boxes stays empty, so hours and minutes are drawn apart,
        // not as one string.
        assertEquals(0, screen.count(CYAN, Rect(140, 0, 260, 220)))
    }

    @Test
    fun ambientModeDrawsTheAmbientFaceAndStopsTheUpdateLoop() {
        val host = WatchHost()
        val engine = host.engine
        // A pending message 0 on mUpdateTimeHandler marks the interactive update loop as
        // scheduled.
        assertTrue(engine.mUpdateTimeHandler.hasMessages(0))

        engine.onAmbientModeChanged(true)
        assertFalse(engine.mUpdateTimeHandler.hasMessages(0))
        engine.onTimeTick()
        val screen = host.frame()
        val (hour, minute, second) = handAngles(engine.mCalendar)
        assertEquals(AMBIENT_BG, screen.getPixel(5, 5))
        assertTrue("hour hand", screen.hand(AMBIENT_HOUR, hour, 60f, 8f))
        assertTrue("minute hand", screen.hand(AMBIENT_MINUTE, minute, 150f, 0f))
        // In ambient mode the point where the second hand would be must show the ambient
        // background.
        assertTrue("no second hand", screen.hand(AMBIENT_BG, second, 176f, 0f))

        engine.onAmbientModeChanged(false)
        // Leaving ambient mode must put the hand colour back on the hour paint and reschedule the
        // loop. Hiding the face unschedules it again.
        assertEquals(engine.mWatchHandColor, engine.mHourPaint.color)
        assertTrue(engine.mUpdateTimeHandler.hasMessages(0))
        engine.onVisibilityChanged(false)
        assertFalse(engine.mUpdateTimeHandler.hasMessages(0))
    }

    @Test
    fun digitalAmbientModeCentresTheTimeAndLeavingItRestoresTheTextColour() {
        prefs().edit().putBoolean("watch_type_digital", true).commit()
        val host = WatchHost()
        host.engine.onAmbientModeChanged(true)
        host.engine.onTimeTick()
        val screen = host.frame()

        assertEquals(DIGITAL_AMBIENT_BG, screen.getPixel(5, 5))
        // The ambient time sits in a band across the middle, from y 190 to 264, with nothing of
        // its colour above y 180.
        assertTrue(screen.count(AMBIENT_TEXT, Rect(100, 190, 354, 264)) > 300)
        assertEquals(0, screen.count(AMBIENT_TEXT, Rect(0, 0, 454, 180)))
        host.engine.onAmbientModeChanged(false)
        // Leaving ambient mode must give the time paint its chosen text colour again.
        assertEquals(host.engine.mWatchTextColor, host.engine.mTimeTextPaint.color)
    }

    @Test
    fun muteModeDimsTheHandsAndTheText() {
        val host = WatchHost()
        // The WatchFaceService NONE filter mutes the face, and the NotificationManager ALL filter
        // unmutes it further down.
        host.engine.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE)
        val screen = host.frame()
        val tip = screen.along(handAngles(host.engine.mCalendar).third, 176f, 0f)
        // A dimmed hand blends with the background, so its tip matches neither the full
        // second-hand colour nor the background.
        assertFalse(near(TIGER_SECOND, tip))
        assertFalse(near(TIGER_BG, tip))
        host.engine.onInterruptionFilterChanged(NotificationManager.INTERRUPTION_FILTER_ALL)
        // Full opacity returns once all interruptions are allowed again.
        assertEquals(255, host.engine.mSecondPaint.alpha)

        prefs().edit().putBoolean("watch_type_digital", true).commit()
        val digital = WatchHost().engine
        digital.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE)
        // On the digital face, muting sets both text paints to alpha 100 out of 255.
        assertEquals(100, digital.mTimeTextPaint.alpha)
        assertEquals(100, digital.mDateTextPaint.alpha)
    }

    @Test
    fun complicationsGetDefaultProvidersAndDrawTheirDataWhileSwitchedOn() {
        // Complications are switched on, with the left and right slots at positions 1 and 3.
        prefs().edit().putBoolean("toggle_button_complication_status", true)
            .putInt("l_position", 1).putInt("r_position", 3).commit()
        val host = WatchHost()
        val engine = host.engine

        // These are the default providers for slots 0, 1 and 2, in that order, and all three slots
        // are active.
        assertEquals(2, engine.mDefaultProviders[0])
        assertEquals(16, engine.mDefaultProviders[1])
        assertEquals(16, engine.mDefaultProviders[2])
        assertArrayEquals(intArrayOf(0, 1, 2), engine.mActiveComplications)
        // Provider lookups answer asynchronously and log under the tag wear. Waiting for three
        // such lines ensures every slot has heard back before a frame is drawn.
        waitFor("provider info of the three slots") {
            ShadowLog.getLogsForTag("wear").count { it.msg.startsWith("onProviderInfoReceived") } == 3
        }
        engine.onComplicationDataUpdate(0, shortText("12"))
        val left = engine.bounds(0)
        val screen = host.frame()
        // Slot 0 must show its background over more than 1000 pixels and white text over more than
        // 20.
        assertTrue(screen.count(COMPLICATION_BG, left) > 1000)
        assertTrue(screen.count(WHITE, left) > 20)

        // With complications off, a new host draws no white in the same slot even after it
        // receives data.
        prefs().edit().putBoolean("toggle_button_complication_status", false).commit()
        val off = WatchHost()
        off.engine.onComplicationDataUpdate(0, shortText("12"))
        assertEquals(0, off.frame().count(WHITE, left))
    }

    @Test
    fun complicationBoundsFollowTheLayoutAndPositionZeroHidesASlot() {
        prefs().edit().putInt("l_position", 1).putInt("r_position", 2).commit()
        var engine = WatchHost().engine
        // Analog at density 1: 85 px slots 3 dp left of the middle and 15 dp above the bottom.
        assertEquals(Rect(139, 354, 224, 439), engine.bounds(0))
        assertEquals(Rect(244, 354, 329, 439), engine.bounds(1))
        // With l_position 1 and r_position 2, slot 2 gets no bounds.
        assertTrue(engine.bounds(2).isEmpty)

        prefs().edit().putBoolean("watch_type_digital", true).putInt("r_position", 0).commit()
        engine = WatchHost().engine
        // Bottom layout: the left slot from 42 to 127, centred on the hh:mm text at y 684.
        val top = (454 * 684 / 1024f + engine.dynamic_bottom_height / 2 - 42).toInt()
        assertEquals(Rect(42, top, 127, top + 85), engine.bounds(0))
        // r_position 0 leaves slot 1 without bounds.
        assertTrue(engine.bounds(1).isEmpty)

        prefs().edit().putString("jsonString", TOP_JSON).putInt("r_position", 2).commit()
        engine = WatchHost().engine
        // Top layout: a 90 px slot centred on the hh slot at x 100, raised above com_y1 400.
        val left = (454 * 100 / 1024f + engine.dynamic_hour_width / 2 - 45).toInt()
        // 454 * 400 / 1024 is about 177.3, from which the hour height divided by 1.4 is
        // subtracted.
        val topTop = (454 * 400 / 1024f - engine.dynamic_hour_height / 1.4f).toInt()
        assertEquals(Rect(left, topTop, left + 90, topTop + 90), engine.bounds(0))
        assertTrue(engine.bounds(1).isEmpty)

        prefs().edit().putInt("l_position", 0).commit()
        // A fresh host reads l_position 0 and leaves slot 0 without bounds too.
        assertTrue(WatchHost().engine.bounds(0).isEmpty)
    }

    @Test
    fun tapOnAComplicationSendsItsTapActionOrAsksForPermission() {
        // Complications are switched on, with the left and right slots at positions 1 and 2.
        prefs().edit().putBoolean("toggle_button_complication_status", true)
            .putInt("l_position", 1).putInt("r_position", 2).commit()
        val engine = WatchHost().engine
        val open = Intent(app, TigerMainActivity::class.java)
        // Slot 0 carries a tap action that opens TigerMainActivity. Slot 1 reports that the face
        // lacks permission.
        engine.onComplicationDataUpdate(0, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
            .setTapAction(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE)).build())
        engine.onComplicationDataUpdate(1, ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build())
        val application = shadowOf(app)

        // Tapping slot 0's centre must send its PendingIntent, so the next started activity is
        // TigerMainActivity.
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, engine.bounds(0).centerX(), engine.bounds(0).centerY())
        assertEquals(open.component, application.nextStartedActivity.component)

        // A tap on a slot without permission must start the helper's permission request, naming
        // this watch face as the extra.
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, engine.bounds(1).centerX(), engine.bounds(1).centerY())
        val request = application.nextStartedActivity
        assertEquals(ComplicationHelperActivity.ACTION_REQUEST_PERMISSION, request.action)
        assertEquals(ComponentName(app, LordeRen::class.java),
            request.getParcelableExtra(ComplicationHelperActivity.EXTRA_WATCH_FACE_COMPONENT, ComponentName::class.java))

        // (227, 120) lies outside both slots, so nothing may start.
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 227, 120)
        assertNull(application.nextStartedActivity)
    }

    @Test
    fun shortcutsDrawTheOverlayAndLabelsAndATapLaunchesTheCornerApp() {
        // Shortcuts are switched on, with the corners at their default positions.
        prefs().edit().putBoolean("toggle_button_status", true).commit()
        val host = WatchHost()
        val screen = host.frame()
        val corner = host.engine.tigerAppShortCut.mShortcutTLeft

        // Shortcuts depend on the face accepting tap events.
        assertTrue(host.engine.mWatchFaceStyle.acceptsTapEvents)
        // (32, 227), at the left edge, must show the overlay colour.
        assertTrue(near(0xFF251507.toInt(), screen.getPixel(32, 227)))
        // The top-left label draws more than ten white pixels around its corner.
        assertTrue(screen.count(WHITE, around(corner)) > 10)
        // Top-left holds position 1, which launches the alarm activity.
        host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, corner.mCenterX.toInt(), corner.mCenterY.toInt())
        val launched = shadowOf(app).nextStartedActivity
        assertEquals("com.google.android.deskclock.AlarmGatewayActivity", launched.component!!.className)
        // The launch must carry the new-task flag that executeShortcut adds.
        assertTrue(launched.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun reloadBroadcastReloadsEverySettingAndRedraws() {
        val host = WatchHost()
        val engine = host.engine
        // A first frame is drawn with the old settings, before they change.
        host.frame()
        prefs().edit().putBoolean("watch_type_digital", true).putBoolean("only_shortcut", true)
            .putBoolean("toggle_button_complication_status", true).putInt("tl_position", 5)
            .putInt("l_position", 4).putInt("r_position", 0).commit()

        // The reload goes through LocalBroadcastManager with the action package name plus
        // .BG_CHANGE. The same engine must pick up every setting changed above, without a new
        // host.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(app.packageName + ".BG_CHANGE"))
        val screen = host.frame()
        assertTrue(engine.isDigital)
        assertTrue(engine.isOnlyShortcut)
        assertTrue(engine.isComplicationEnabled)
        assertEquals(5, engine.tigerAppShortCut.tlPos)
        // l_position 4 gives slot 0 default provider 9, and r_position 0 leaves slot 1 without
        // bounds.
        assertEquals(9, engine.mDefaultProviders[0])
        assertTrue(engine.bounds(1).isEmpty)
        assertTrue(screen.count(BUNDLED_TEXT, Rect(124, 303, 454, 385)) > 500)
        engine.onAmbientModeChanged(true)
        engine.onTimeTick()
        // After the reload, the ambient frame must use the digital ambient background.
        assertEquals(DIGITAL_AMBIENT_BG, host.frame().getPixel(5, 5))
        WatchHost.waitForPlayServicesRefusal()
    }

    @Test
    fun loadingBroadcastStartsAndStopsTheLoadingAnimation() {
        val host = WatchHost()
        val broadcasts = LocalBroadcastManager.getInstance(app)
        val loading = Intent(app.packageName + ".BG_CHANGE").putExtra("LOADING", true)

        // LocalBroadcastManager delivers through the main looper, so idle() must run before
        // isInProcess is read.
        broadcasts.sendBroadcast(Intent(loading).putExtra("STOPLOADING", false))
        idle()
        assertTrue(host.service.isInProcess)
        broadcasts.sendBroadcast(Intent(loading).putExtra("STOPLOADING", true))
        idle()
        assertFalse(host.service.isInProcess)
        // Once loading stops, the bundled background is drawn again.
        assertEquals(TIGER_BG, host.frame().getPixel(5, 5))
    }

    @Test
    fun timeZoneChangeResetsTheCalendarOnlyWhileVisible() {
        val original = TimeZone.getDefault()
        try {
            val engine = WatchHost().engine
            // TimeZone.setDefault changes the whole JVM, which is why finally restores the
            // original for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
            // The system broadcast reaches the face's receiver only when idle() runs the main
            // looper.
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            idle()
            assertEquals("Asia/Tokyo", engine.mCalendar.timeZone.id)

            // Once hidden, the face must ignore the next change and keep Tokyo.
            engine.onVisibilityChanged(false)
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            idle()
            assertEquals("Asia/Tokyo", engine.mCalendar.timeZone.id)
        } finally {
            TimeZone.setDefault(original)
        }
    }

    private fun usePhoneImages(kinds: List<String>) {
        // Width, height and colour of each solid image. The hour image is 280 px tall, which is
        // where the pivot test's offset of 140 comes from.
        val sizes = mapOf(
            "bg" to Triple(1024, 1024, PHONE_BG), "hour" to Triple(56, 280, PHONE_HOUR),
            "minute" to Triple(32, 400, PHONE_MINUTE), "second" to Triple(10, 440, PHONE_SECOND),
            "complication" to Triple(128, 128, PHONE_COMPLICATION)
        )
        // Keys 0 to size - 1 hold the file paths, in the order the kinds list gives.
        val editor = prefs().edit().putInt("size", kinds.size)
        kinds.forEachIndexed { index, kind ->
            val (width, height, color) = sizes.getValue(kind)
            editor.putString(index.toString(), solidImage("analog data/$kind.png", width, height, color))
        }
        editor.commit()
    }

    /**
     * Writes a solid PNG under filesDir and returns its path in the form the preferences store.
     */
    private fun solidImage(name: String, width: Int, height: Int, color: Int): String {
        val file = File(app.filesDir, name)
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun shortText(text: String) = ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
        .setShortText(ComplicationText.plainText(text)).build()

    /**
     * Throws if the engine has not yet made its complication drawables.
     */
    private fun LordeRen.Engine.bounds(id: Int): Rect = mComplicationDrawableSparseArray!![id].bounds

    /** The hour, minute and second angles that the face draws at the calendar's time. */
    private fun handAngles(calendar: Calendar) = Triple(
        calendar[Calendar.MINUTE] / 2f + calendar[Calendar.HOUR] * 30,
        calendar[Calendar.MINUTE] * 6f,
        calendar[Calendar.SECOND] * 6f + calendar[Calendar.MILLISECOND] / 1000f * 6f
    )

    /**
     * Returns the pixel lying distance px out along a line at angle degrees clockwise from 12
     * o'clock, moved side px square to that line. Example: at 90 degrees, 176 out and 0 aside, the
     * point is (centre x + 176, centre y).
     */
    private fun Bitmap.along(angle: Float, distance: Float, side: Float): Int {
        val radians = Math.toRadians(angle.toDouble())
        val x = width / 2f + distance * sin(radians) + side * cos(radians)
        val y = height / 2f - distance * cos(radians) + side * sin(radians)
        return getPixel(x.roundToInt(), y.roundToInt())
    }

    /** A hand shows on one side of its line or the other, where no narrower hand covers it. */
    private fun Bitmap.hand(color: Int, angle: Float, distance: Float, side: Float) =
        near(color, along(angle, distance, side)) || near(color, along(angle, distance, -side))

    /**
     * Compares red, green and blue within 24 each and ignores alpha.
     */
    private fun near(expected: Int, actual: Int) =
        listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) <= 24 }

    companion object {
        /**
         * TIGER_ colours belong to the bundled face, AMBIENT_ ones to the ambient faces, and
         * PHONE_ ones are what usePhoneImages paints.
         */
        const val TIGER_BG = 0xFF5A3212.toInt()
        const val TIGER_HOUR = 0xFFFF8C00.toInt()
        const val TIGER_MINUTE = 0xFFFFF3D6.toInt()
        const val TIGER_SECOND = 0xFFE0202A.toInt()
        const val AMBIENT_BG = 0xFF202020.toInt()
        const val AMBIENT_HOUR = 0xFFE6E6E6.toInt()
        const val AMBIENT_MINUTE = 0xFF9A9A9A.toInt()
        const val DIGITAL_AMBIENT_BG = 0xFF0E1A33.toInt()
        const val AMBIENT_TEXT = 0xFF98764C.toInt()
        const val BUNDLED_TEXT = 0xFFFFEECB.toInt()
        const val COMPLICATION_BG = 0xFF1F5C6B.toInt()
        const val WHITE = 0xFFFFFFFF.toInt()
        const val CYAN = 0xFF00FCFF.toInt()
        const val PHONE_BG = 0xFF1B3A1B.toInt()
        const val PHONE_HOUR = 0xFF00C853.toInt()
        const val PHONE_MINUTE = 0xFF2962FF.toInt()
        const val PHONE_SECOND = 0xFFFFD600.toInt()
        const val PHONE_COMPLICATION = 0xFF880E4F.toInt()
        /**
         * All values are strings. TigerAppShortCutTest replaces its "false" with true to get the
         * bottom layout.
         */
        const val TOP_JSON = """{"time": "150", "date": "40", "x1": "100", "y1": "150", "x2": "600",
            "y2": "500", "x3": "300", "y3": "880", "com_y1": "400", "color": "#00FCFF", "is_bottom": "false"}"""
    }
}
