/*
 * Taps each corner's touch centre and reads which activity the app starts, and counts white label
 * pixels around each corner. It does this for the three layouts, for two watch brands, and for
 * taps that must start nothing. setUp switches shortcuts on for every test. Positions stay at
 * their defaults unless a test writes tl_position and the others. A tap yields the class name of
 * the next started activity or null, so every check also takes that activity off the queue.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.support.wearable.watchface.WatchFaceService
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.app
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.around
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.count
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.idle
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.prefs
import lorderen.hdtigerstripwatchface.whitetigerwatchface.shortcut.TigerCheckInteractiveArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TigerAppShortCutTest {

    @Before
    fun setUp() {
        WatchHost.forgetEarlierFaces()
        // Every test here needs shortcuts switched on; a test that turns them off does so itself.
        prefs().edit().putBoolean("toggle_button_status", true).commit()
    }

    @Test
    fun eachLayoutLabelsAndLaunchesOnlyTheCornersItShows() {
        // Corners hold their default positions: alarm, calendar, flash and find-phone.
        val alarm = "com.google.android.deskclock.AlarmGatewayActivity"
        val calendar = "com.google.android.clockwork.home.calendar.AgendaActivity"
        val flash = "com.google.android.clockwork.flashlight.FlashlightActivity"
        val findPhone = "com.google.android.gms.mdm.RingMyPhoneActivity"
        val layouts = mapOf(
            "analog" to listOf(alarm, calendar, flash, findPhone),
            "bottom" to listOf(alarm, calendar, null, null),
            "top" to listOf(null, calendar, null, findPhone)
        )
        for ((layout, expected) in layouts) {
            // The analog face ignores jsonString. The two digital layouts differ only in
            // is_bottom, switched by replacing TOP_JSON's "false".
            prefs().edit().putBoolean("watch_type_digital", layout != "analog")
                .putString("jsonString", LordeRenTest.TOP_JSON.replace("\"false\"", "\"${layout == "bottom"}\"")).commit()
            val host = WatchHost()
            val screen = host.frame()
            val shortcuts = host.engine.tigerAppShortCut
            val corners = listOf(shortcuts.mShortcutTLeft, shortcuts.mShortcutTRight, shortcuts.mShortcutBLeft, shortcuts.mShortcutBRight)
            // A null entry means the corner gets neither a label nor a launch in that layout.
            corners.zip(expected).forEach { (corner, activity) ->
                val labelled = screen.count(LordeRenTest.WHITE, around(corner)) > 10
                assertEquals("$layout ${corner.mKeyValue} label", activity != null, labelled)
                assertEquals("$layout ${corner.mKeyValue}", activity, tap(host, corner))
            }
        }
    }

    @Test
    fun samsungWatchesGetTheirOwnAppsAndOtherBrandsTheWearOsOnes() {
        // Positions 7 to 10 are settings, stopwatch, timer and translate, in the order LABELS
        // lists them.
        prefs().edit().putInt("tl_position", 7).putInt("tr_position", 8).putInt("bl_position", 9)
            .putInt("br_position", 10).commit()
        val host = WatchHost()
        val shortcuts = host.engine.tigerAppShortCut
        val corners = listOf(shortcuts.mShortcutTLeft, shortcuts.mShortcutTRight, shortcuts.mShortcutBLeft, shortcuts.mShortcutBRight)
        val translate = "com.google.android.wearable.translate.TigerMainActivity"
        val apps = mapOf(
            "samsung" to listOf(
                "com.samsung.android.clockwork.settings.StMainSettingsActivity",
                "com.samsung.android.watch.stopwatch.activity.StopwatchActivity",
                "com.samsung.android.watch.timer.activity.TimerHomeActivity", translate
            ),
            "google" to listOf(
                "com.google.android.clockwork.settings.MainSettingsActivity",
                "com.google.android.deskclock.StopwatchActivity",
                "com.google.android.deskclock.TimerGatewayActivity", translate
            )
        )
        for ((brand, expected) in apps) {
            // The same host serves both brands, so the brand has to be read when each tap is
            // handled.
            ShadowBuild.setBrand(brand)
            // Translate starts the same activity for both brands.
            assertEquals(brand, expected, corners.map { tap(host, it) })
        }
    }

    @Test
    fun tapsOutsideTheCornersOrWithShortcutsOffLaunchNothingAndAMissingAppIsReported() {
        val host = WatchHost()
        val corner = host.engine.tigerAppShortCut.mShortcutTLeft
        // The touch radius is 100 units of the 1024 grid, 44 px at 454 px.
        host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, corner.mCenterX.toInt() + 42, corner.mCenterY.toInt())
        assertEquals("com.google.android.deskclock.AlarmGatewayActivity", shadowOf(app).nextStartedActivity.component!!.className)
        // 47 px right of the centre is outside the roughly 44.3 px radius, so nothing starts.
        host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, corner.mCenterX.toInt() + 47, corner.mCenterY.toInt())
        assertNull(shadowOf(app).nextStartedActivity)
        // The screen centre lies in no corner's tap area.
        host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 227, 227)
        assertNull(shadowOf(app).nextStartedActivity)

        // In ambient mode a corner tap starts nothing.
        host.engine.onAmbientModeChanged(true)
        assertNull(tap(host, corner))
        host.engine.onAmbientModeChanged(false)
        prefs().edit().putBoolean("toggle_button_status", false).commit()
        assertNull(tap(host, corner))

        prefs().edit().putBoolean("toggle_button_status", true).commit()
        // checkActivities makes Robolectric throw ActivityNotFoundException for intents it cannot
        // resolve, so executeShortcut takes its catch branch.
        shadowOf(app).checkActivities(true)
        assertNull(tap(host, corner))
        // The toast is posted to the main looper, so it exists only after idle().
        idle()
        assertEquals("App not found", ShadowToast.getTextOfLatestToast())
    }

    private fun tap(host: WatchHost, corner: TigerCheckInteractiveArea): String? {
        host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, corner.mCenterX.toInt(), corner.mCenterY.toInt())
        // nextStartedActivity takes the activity off Robolectric's queue, so each tap is read
        // once; it returns null when nothing started.
        return shadowOf(app).nextStartedActivity?.component?.className
    }
}
