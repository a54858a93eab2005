/*
 * Drives TigerMainActivity and its TigerConnectionHelper under Robolectric, where Play services
 * are absent, so every Wearable query fails. Each test first waits for the Play services client
 * started with the activity to log its refusal. It then checks the install button, the connection
 * callback or the node checks. Toasts and started activities are read through Robolectric shadows
 * of the application. The connected state is forced by setting isWatchConnect, or the helper's
 * node fields by reflection.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.content.Intent
import android.net.Uri
import com.google.android.gms.wearable.Node
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.app
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.idle
import lorderen.hdtigerstripwatchface.whitetigerwatchface.WatchHost.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TigerMainActivityTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a freshly created, started
     * and resumed activity, along with its own Play services client.
     */
    private val activity = Robolectric.buildActivity(TigerMainActivity::class.java).setup().get()

    @Test
    fun withoutAConnectedWatchAClickSaysSo() {
        WatchHost.waitForPlayServicesRefusal()
        // isWatchConnect is left as the activity set it, and a click then only toasts.
        activity.installBtn!!.performClick()
        idle()
        assertEquals("Watch not connected", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theConnectionCheckReportsFailedWhenTheClientCannotConnect() {
        WatchHost.waitForPlayServicesRefusal()
        val outcome = mutableListOf<String>()
        // The failed call arrives after the client's own thread hands it back to the main thread,
        // so the test polls with waitFor rather than a single idle().
        activity.installationHelper!!.setConnectionListener(object : TigerConnectionHelper.Callback {
            override fun success() { outcome += "success" }
            override fun failed() { outcome += "failed" }
        })
        waitFor("connection check") { outcome.isNotEmpty() }
        assertEquals(listOf("failed"), outcome)
    }

    @Test
    fun verifyInstallationAsksForTheCapabilityAndTheConnectedNodes() {
        WatchHost.waitForPlayServicesRefusal()
        val reports = mutableListOf<String>()
        // Both failing queries only log under the "app" tag and call neither method of the
        // recording listener, so reports stays empty.
        activity.installationHelper!!.verifyInstallation(recordingInto(reports))
        waitFor("both queries answered") {
            ShadowLog.getLogsForTag("app").map { it.msg }.containsAll(listOf(
                "Capability request failed to return any results.",
                "ConnectedNodes request failed to return any results."
            ))
        }
        assertEquals(emptyList<String>(), reports)
    }

    @Test
    fun withNoNodeResultOrNoWatchPairedNothingReportsConnected() {
        WatchHost.waitForPlayServicesRefusal()
        val helper = activity.installationHelper!!
        val reports = mutableListOf<String>()
        helper.listener = recordingInto(reports)
        // Here no query has stored a result yet, and the call still reports nothing.
        helper.verifyNodeAndUpdateUI()
        assertEquals(emptyList<String>(), reports)

        // Both queries answered with no node: no watch is paired.
        for ((name, none) in listOf("allConnectedNodes" to emptyList<Node>(), "wearNodesWithApp" to emptySet<Node>())) {
            // The private fields are set by reflection to an empty List and an empty Set, matching
            // what each query stores.
            TigerConnectionHelper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(helper, none)
        }
        helper.verifyNodeAndUpdateUI()
        assertEquals(emptyList<String>(), reports)
    }

    @Test
    fun onceConnectedAClickOpensThisAppsStorePageOnThePhone() {
        WatchHost.waitForPlayServicesRefusal()
        // Setting the flag directly skips the connection check, which cannot succeed without Play
        // services.
        activity.isWatchConnect = true
        activity.installBtn!!.performClick()
        idle()
        // The store page is opened on this device, through the RemoteIntent in stubs.
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), sent.data)
        assertNull(ShadowToast.getLatestToast())

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves the intent. RemoteIntent then sends RESULT_FAILED, and the activity
        // shows the failure toast.
        shadowOf(app).checkActivities(true)
        activity.installBtn!!.performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Play Store Request Failed."))
    }

    /**
     * Records each callback as a string, so that an empty list proves neither method was called.
     */
    private fun recordingInto(reports: MutableList<String>) = object : TigerConnectionHelper.TigerOnWatchState {
        override fun isWearConnected() { reports += "connected" }
        override fun isWearAppInstalled(status: Boolean) { reports += "installed $status" }
    }
}
