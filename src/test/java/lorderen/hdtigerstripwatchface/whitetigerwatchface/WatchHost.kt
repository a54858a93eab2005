/*
 * Test scaffolding that plays the watch face host. It drives the LordeRen service and its engine
 * through the lifecycle calls a host makes, lets the frames the engine asks for be drawn, and
 * builds the Wearable events the listener tests feed in. BitmapSurfaceHolder hands the engine
 * canvases over one bitmap, so frame() returns whatever onDraw has painted there once the looper
 * has run. Companion helpers open the app's named preferences, advance the main looper, poll for
 * work that other threads finish, and count pixels. phoneMessage and phoneDataItem build message
 * and data events by hand, shaped as the data layer delivers them.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.app.Application
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowInsets
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemAsset
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.PutDataMapRequest
import lorderen.hdtigerstripwatchface.whitetigerwatchface.shortcut.TigerCheckInteractiveArea
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * A surface whose canvas draws into a bitmap, as the watch face host's surface would.
 */
class BitmapSurfaceHolder(size: Int) : SurfaceHolder {
    /**
     * Every lockCanvas wraps this same bitmap, so a frame draws over the last one unless onDraw
     * fills the whole screen.
     */
    val bitmap: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    private val frame = Rect(0, 0, size, size)

    override fun addCallback(callback: SurfaceHolder.Callback?) {}
    override fun removeCallback(callback: SurfaceHolder.Callback?) {}
    override fun isCreating() = false
    override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
    override fun lockCanvas() = Canvas(bitmap)
    override fun lockCanvas(dirty: Rect?) = Canvas(bitmap)
    /**
     * There is nothing to post: the pixels are already in the bitmap.
     */
    override fun unlockCanvasAndPost(canvas: Canvas) {}
    /**
     * Hands out a copy, so a caller that changes the returned Rect cannot move the frame.
     */
    override fun getSurfaceFrame() = Rect(frame)
    /**
     * No real Surface exists, so callers get null.
     */
    override fun getSurface(): Surface? = null
}

/**
 * Does the watch face host's part: starts LordeRen and its engine the way Wear OS does, and lets
 * the frames that the engine asks for be drawn.
 */
class WatchHost(val size: Int = 454, round: Boolean = true) {
    val service: LordeRen = Robolectric.setupService(LordeRen::class.java)
    val engine = service.onCreateEngine() as LordeRen.Engine
    val holder = BitmapSurfaceHolder(size)

    init {
        // This must come first. The CanvasWatchFaceService stub keeps this holder in onCreate, and
        // its drawFrame drops any frame while no holder is stored.
        engine.onCreate(holder)
        // An empty bundle sets neither the low-bit ambient nor the burn-in protection property.
        engine.onPropertiesChanged(Bundle())
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, size, size)
        engine.onApplyWindowInsets(WindowInsets.Builder().setRound(round).build())
        // The WatchFaceService stub stores this flag, and isVisible returns it, so this call is
        // what makes the engine visible.
        engine.onVisibilityChanged(true)
    }

    /** Runs what is due on the main thread and the next frame, and returns the screen. */
    fun frame(): Bitmap {
        // 20 ms is past the stub's 16 ms frame delay, so a frame invalidated before this call is
        // drawn before the bitmap is returned.
        idle(Duration.ofMillis(20))
        return holder.bitmap
    }

    companion object {
        val app: Application get() = RuntimeEnvironment.getApplication()

        /**
         * Mode 0 is Context.MODE_PRIVATE; the file name is the app_name string, so the tests read
         * the same file as the app's code does.
         */
        fun prefs(): SharedPreferences = app.getSharedPreferences(app.getString(R.string.app_name), 0)

        /** LocalBroadcastManager is app-wide and would keep earlier tests' faces as receivers. */
        fun forgetEarlierFaces() = ReflectionHelpers.setStaticField(LocalBroadcastManager::class.java, "mInstance", null)

        /**
         * With the default of zero, the clock is not advanced, and only tasks already due are run.
         */
        fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

        /** Waits for work that another thread hands to the main thread. */
        fun waitFor(what: String, condition: () -> Boolean) {
            // Up to 200 rounds with a 10 ms sleep gives about two seconds of real time. The assert
            // after the loop checks once more and fails with the text of what.
            repeat(200) {
                idle()
                if (condition()) return
                Thread.sleep(10)
            }
            assertTrue(what, condition())
        }

        /**
         * Waits until the Play services clients that were started have found that this machine
         * has no Play services, which they do on threads of their own.
         */
        fun waitForPlayServicesRefusal(clients: Int = 1) = waitFor("Play services refused") {
            // Counts log lines under the GooglePlayServicesUtil tag that contain "is missing". The
            // >= means that extra refusals never stall the wait; clients = 2 waits for at least
            // two.
            ShadowLog.getLogsForTag("GooglePlayServicesUtil").count { "is missing" in it.msg } >= clients
        }

        /** The 50 px square around a corner's touch centre, where its label is drawn. */
        fun around(corner: TigerCheckInteractiveArea) = Rect(
            corner.mCenterX.toInt() - 25, corner.mCenterY.toInt() - 25,
            corner.mCenterX.toInt() + 25, corner.mCenterY.toInt() + 25
        )

        /** How many pixels in the area have exactly this colour. */
        fun Bitmap.count(color: Int, area: Rect = Rect(0, 0, width, height)): Int {
            var found = 0
            for (y in area.top until area.bottom) for (x in area.left until area.right) {
                if (getPixel(x, y) == color) found++
            }
            return found
        }
    }
}

/** A message from the phone, as the data layer hands it to the listener service. */
fun phoneMessage(path: String, text: String = ""): MessageEvent = object : MessageEvent {
    override fun getRequestId() = 0
    override fun getPath() = path
    override fun getSourceNodeId() = "phone"
    // Kotlin's toByteArray encodes as UTF-8, and the request id is always 0 with "phone" as the
    // source node.
    override fun getData() = text.toByteArray()
}

/** A changed data item on /tigerdata without assets, as the data layer hands it over. */
fun phoneDataItem(fill: DataMap.() -> Unit): DataEvent {
    // The map is serialised into a real put request, so getData returns the bytes that
    // DataMapItem.fromDataItem can read back, under the /tigerdata path.
    val request = PutDataMapRequest.create("/tigerdata").apply { dataMap.fill() }.asPutDataRequest()
    val item = object : DataItem {
        override fun getUri() = request.uri
        override fun getData() = request.data
        // The bytes given are ignored, and the item stays unchanged.
        override fun setData(data: ByteArray?) = this
        override fun getAssets() = emptyMap<String, DataItemAsset>()
        override fun freeze() = this
        override fun isDataValid() = true
    }
    return object : DataEvent {
        /**
         * Every event built here reports a change, never a deletion.
         */
        override fun getType() = DataEvent.TYPE_CHANGED
        override fun getDataItem() = item
        override fun freeze() = this
        override fun isDataValid() = true
    }
}
