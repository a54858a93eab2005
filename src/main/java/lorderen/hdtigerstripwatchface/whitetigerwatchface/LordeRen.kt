/*
 * Runs a canvas watch face that draws either an analog face made of hand bitmaps or a digital face
 * of text placed on a 1024-unit grid, plus up to three complications and four corner shortcuts.
 * Its settings come from shared preferences: image and font file paths, a JSON layout, slot
 * positions and toggles. The engine reads them in onCreate and again whenever a local broadcast
 * reaches MessageReceiver. onSurfaceChanged scales the bitmaps to the screen, then calls
 * dynamicLayoutInitialization before drawComplicationsBGView, which reads its layouts. While the
 * face is visible and interactive, EngineHandler keeps requesting redraws; in ambient, onTimeTick
 * drives them. A loading broadcast sets the service-wide isInProcess flag, and onDraw then loops a
 * GIF in place of the face until a stop message arrives.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ProviderInfoRetriever
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.support.wearable.watchface.CanvasWatchFaceService
import android.support.wearable.watchface.WatchFaceService
import android.support.wearable.watchface.WatchFaceStyle
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextPaint
import android.util.SparseArray
import android.util.TypedValue
import android.view.SurfaceHolder
import android.view.WindowInsets

import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable

import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors

import org.json.JSONObject

import lorderen.hdtigerstripwatchface.whitetigerwatchface.shortcut.TigerAppShortCut

/**
 * The only message EngineHandler handles; updateTimer posts it and handleMessage reposts it.
 */
private const val MSG_UPDATE_TIME = 0
/**
 * Period of the interactive redraw loop. With 1, timeMs % 1 is always 0, so every reschedule waits
 * 1 ms and the millisecond-based second hand moves as smoothly as frames allow.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1
/**
 * Complication slot ids. They are also the keys of both SparseArrays and the ids passed to
 * setActiveComplications and setDefaultSystemComplicationProvider.
 */
private const val EXTRA_LEFT = 0
private const val EXTRA_RIGHT = 1
private const val CENTER_COMPLICATIONS = 2

/**
 * The service decodes the loading GIF once in onCreate; every Engine it creates shares that movie
 * and the isInProcess flag.
 */
class LordeRen : CanvasWatchFaceService() {
    companion object {
        /**
         * Slots are listed as left, right, center. onDraw draws them in this order, so later ones
         * land on top, and onTapCommand tests them in this order, so a tap on overlapping slots
         * goes to the earlier id.
         */
        private val COMPLICATION_IDS = intArrayOf(
            EXTRA_LEFT,
            EXTRA_RIGHT,
            CENTER_COMPLICATIONS
        )
    }

    /**
     * Created and init()ed in initializeComplications and released in onDestroy;
     * retrieveInitialComplicationsData throws on the !! if it runs before creation.
     */
    var mProviderInfoRetriever: ProviderInfoRetriever? = null
    /**
     * Identifies this watch face to the provider query.
     */
    var mWatchFaceComponentName: ComponentName? = null
    /**
     * The JSON is_bottom flag. True draws "hh:mm" on one line with left and right complications
     * beside it; false draws hour and minute in separate slots with only the left complication.
     * Only digitalWatchFaceData sets it.
     */
    private var isBottom = false
    /**
     * Declared on the service rather than the engine. While it is true, onDraw shows the GIF; only
     * MessageReceiver changes it.
     */
    var isInProcess = false
    /**
     * Uptime of the first GIF frame, with 0 meaning not started; onDraw measures animation time
     * from it.
     */
    private var movieStart: Long = 0
    private var movie: Movie? = null

    /**
     * Digital layout points on a 1024-unit grid, read from the JSON: (x1, y1) is the top-left of
     * the hour or hh:mm slot, (x2, y2) the minute slot and (x3, y3) the date. onDraw maps each one
     * as canvas size × value / 1024.
     */
    private var x1 = 0f
    private var y1 = 0f
    private var x2 = 0f
    private var y2 = 0f
    private var x3 = 0f
    private var y3 = 0f
    /**
     * Grid y of the left complication in the split digital layout; drawComplicationsBGView lifts
     * it by the hour slot height / 1.4.
     */
    private var com_y1 = 200f
    var mRightComplicationId = 1
    /**
     * Default provider ids chosen by the stored slot positions. Position p uses index p − 1, so p
     * = 1 gives 2 and p = 3 gives 16, and 0 means no default. Stored positions must stay within
     * 0..10 or the lookup throws.
     */
    private val COMPLICATION_VALUES = intArrayOf(2, 13, 16, 9, 3, 4, 12, 1, 5, 7)

    /**
     * Decodes the bundled loading GIF once for the service. If the asset cannot be opened, only a
     * stack trace is printed.
     */
    override fun onCreate() {
        super.onCreate()
        var `is`: InputStream? = null
        try {
            `is` = assets.open("progress_update.gif")
        } catch (e: IOException) {
            e.printStackTrace()
        }
        movie = Movie.decodeStream(`is`)
        `is`?.close()
    }

    override fun onCreateEngine(): CanvasWatchFaceService.Engine {
        return Engine()
    }

    /**
     * Bound to the looper of the thread that creates the engine. It holds the engine only weakly,
     * so queued messages do not keep the engine alive; once the engine is gone, messages are
     * dropped.
     */
    class EngineHandler(reference: Engine) : Handler(Looper.myLooper()!!) {
        private val mWeakReference: WeakReference<Engine> = WeakReference(reference)

        override fun handleMessage(msg: Message) {
            val engine = mWeakReference.get()
            if (engine != null) {
                when (msg.what) {
                    MSG_UPDATE_TIME -> {
                        engine.invalidate()
                        // Reschedules only while visible and interactive. Entering ambient or
                        // hiding the face ends the loop after one last invalidate, and updateTimer
                        // restarts it.
                        if (engine.isVisible && !engine.mAmbient) {
                            val timeMs = System.currentTimeMillis()
                            // Aligns the next tick to the rate boundary. With a rate of 1 this is
                            // 1 − 0 = 1 ms every time.
                            val delayMs = INTERACTIVE_UPDATE_RATE_MS - timeMs % INTERACTIVE_UPDATE_RATE_MS
                            engine.mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs)
                        }
                    }
                }
            }
        }
    }


    /**
     * Holds all drawing state for one surface. Settings flow from preferences through
     * analogWatchFaceData or digitalWatchFaceData, then scaling, then dynamicLayoutInitialization,
     * then drawComplicationsBGView. This happens both at start-up (onCreate, then
     * onSurfaceChanged) and on each MessageReceiver refresh.
     */
    inner class Engine : CanvasWatchFaceService.Engine() {

        /**
         * Full-screen shortcut overlay. onSurfaceChanged scales it to the screen width, and onDraw
         * draws it at (0, 0) when shortcuts are on.
         */
        lateinit var mOverlayBitmap: Bitmap
        /**
         * Face background, from a file named in preferences or the bundled drawable.
         * scaleAnalogData or scaleDigitalData replaces it with a copy as wide as the screen.
         */
        lateinit var mBackgroundBitmap: Bitmap
        lateinit var mGrayBackgroundBitmap: Bitmap
        var mGrayBitmap: Bitmap? = null
        /**
         * Hand images, first at source size and then scaled from a 1024 px design to the screen.
         * The matching *OffSet fields must be recomputed whenever these are rescaled.
         */
        lateinit var mHourBitmap: Bitmap
        lateinit var mMinuteBitmap: Bitmap
        lateinit var mSecondBitmap: Bitmap
        /**
         * Ambient background, decoded for the current face type and rescaled to the canvas on each
         * ambient frame.
         */
        lateinit var mAmbientBackgroundBitmap: Bitmap
        lateinit var mAmbientMinuteBitmap: Bitmap
        lateinit var mAmbientHourBitmap: Bitmap
        /**
         * Plate drawn behind each analog complication; drawComplicationsBGView rescales it to the
         * slot size.
         */
        var mComplicationBitmap: Bitmap? = null
        /**
         * Guards so each receiver is registered at most once and unregistered only if it was
         * registered.
         */
        var mRegisteredTimeZoneReceiver = false
        var mRegisteredAnimationReceiver = false

        /**
         * Display limits reported by onPropertiesChanged; onSurfaceChanged checks both.
         */
        var mLowBitAmbient = false
        var mBurnInProtection = false
        /**
         * True in ambient mode. It selects the ambient branch of onDraw and stops the interactive
         * redraw loop.
         */
        var mAmbient = false
        /**
         * Last mute state seen, so paint alphas change only on a real transition.
         */
        var mMuteMode = false
        /**
         * Pivot for hand rotation, half the surface size.
         */
        var mCenterX = 0f
        var mCenterY = 0f
        /**
         * Screen width divided by the background's source width, for example 454 / 1024 ≈ 0.443.
         * It sizes the shortcut touch areas and stays 0 until a background has been scaled.
         */
        var scale = 0f
        var width = 0
        var height = 0
        /**
         * Tail length in screen pixels: how far each hand bitmap extends below the pivot.
         * scaleAnalogData replaces these starting values.
         */
        var hourOffSet = 17
        var minuteOffSet = 12
        var secondOffSet = 33
        lateinit var mBackgroundPaint: Paint
        lateinit var mHourPaint: Paint
        lateinit var mMinutePaint: Paint
        lateinit var mSecondPaint: Paint
        /**
         * Colours restored when leaving ambient: mWatchTextColor for digital text and
         * mWatchHandColor for the analog hour and minute hands.
         */
        var mWatchTextColor = 0
        var mWatchHandColor = 0
        /**
         * Digital time and date paints. Typeface and colour come from the face data; text size
         * comes from the JSON sizes and the screen width.
         */
        var mTimeTextPaint = TextPaint()
        /**
         * Fixed paint for the centred ambient digital time, set up once in onCreate.
         */
        var mAmbientTimeTextPaint = TextPaint()
        var mDateTextPaint = TextPaint()
        lateinit var mCalendar: Calendar
        var mAnimationReceiver = MessageReceiver()
        var sharedPreferences: SharedPreferences? = null
        lateinit var tigerAppShortCut: TigerAppShortCut
        /**
         * Latest data for each slot id, read when a tap must be matched to a complication.
         */
        var mActiveComplicationDataSparseArray: SparseArray<ComplicationData>? = null
        /**
         * One drawable per slot id, built once in initializeComplications. Every later method
         * assumes all three ids are present.
         */
        var mComplicationDrawableSparseArray: SparseArray<ComplicationDrawable>? = null
        var shortcutPaint = TextPaint()
        /**
         * Layouts for the bottom, hour and minute slots. dynamicLayoutInitialization fills them
         * with placeholder text to size the slots, and onDraw then replaces them on each frame
         * with the real text.
         */
        lateinit var dynamicLayout_bottom: DynamicLayout
        lateinit var dynamicLayout_hour: DynamicLayout
        lateinit var dynamicLayout_min: DynamicLayout
        /**
         * Screen rectangles of the left and right complications, set by drawComplicationsBGView
         * and used by onDraw to place the analog plates.
         */
        var rectLeft: Rect? = null
        var rectRight: Rect? = null
        /**
         * Copy of the complication toggle; onDraw draws complications only while it is true.
         */
        var isComplicationEnabled: Boolean = false
        /**
         * Slot sizes measured from the placeholder text. They stay fixed until the next
         * dynamicLayoutInitialization, so the text stays centred on the same spot as the digits
         * change.
         */
        var dynamic_bottom_width = 0
        var dynamic_bottom_height = 0
        var dynamic_hour_width = 0
        var dynamic_hour_height = 0
        var dynamic_min_width = 0
        var dynamic_min_height = 0
        /**
         * Face type read from watch_type_digital. onCreate and MessageReceiver refresh it, and
         * most draw and tap branches depend on it.
         */
        var isDigital = false
        /**
         * Used only in the "done" reply that MessageReceiver sends.
         */
        var isOnlyShortcut = false
        /**
         * File paths found in preferences, with null meaning the bundled resource is used. Nothing
         * here sets them back to null, so a path found once stays in effect.
         */
        var path: String? = null
        var fontTimePath: String? = null
        var hourPath: String? = null
        var minutePath: String? = null
        var secondPath: String? = null
        var complicationPath: String? = null
        /**
         * Font sizes on the 1024 grid. Text size is width × size / 1024, for example 454 × 250 /
         * 1024 = 110 px.
         */
        var timeFontSize = 250
        var dateFontSize = 50
        /**
         * Hex colour string for digital text and for all complication text; it must be accepted by
         * Color.parseColor.
         */
        var mtimecolor = "#FFFFFF"
        /**
         * Hand tail lengths in source-image pixels, read from preferences; scaleAnalogData
         * converts them to screen pixels.
         */
        var offSetHourHeight = 0
        var offSetMinuteHeight = 0
        var offSetSecondHeight = 0
        /**
         * Ambient hand tail lengths in screen pixels, computed in onSurfaceChanged.
         */
        var hourAmbientOffSet = 0
        var minuteAmbientOffSet = 0

        /**
         * Drives the interactive redraw loop; updateTimer starts and stops it.
         */
        val mUpdateTimeHandler: EngineHandler = EngineHandler(this)
        /**
         * Registered only while the face is visible; onVisibilityChanged manages it.
         */
        private val mTimeZoneReceiver = LordeRenEngineTimeZoneReceiver(this)

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)

            // Tap events must be accepted, or onTapCommand never receives the shortcut and
            // complication taps.
            setWatchFaceStyle(
                WatchFaceStyle.Builder(this@LordeRen)
                    .setAcceptsTapEvents(true)
                    .build()
            )

            mCalendar = Calendar.getInstance()
            // Listens for the in-app action packageName + ".BG_CHANGE"; onDestroy unregisters it.
            if (!mRegisteredAnimationReceiver) {
                mRegisteredAnimationReceiver = true
                val filter = IntentFilter(packageName + ".BG_CHANGE")
                LocalBroadcastManager.getInstance(this@LordeRen)
                    .registerReceiver(mAnimationReceiver, filter)
            }
            mAmbientTimeTextPaint.color = Color.parseColor("#98764c")
            mAmbientTimeTextPaint.textSize = 90f
            mAmbientTimeTextPaint.typeface = ResourcesCompat.getFont(this@LordeRen, R.font.d_myttf)
            // The shortcut helper must exist before onApplyWindowInsets, which sets its touch
            // areas.
            tigerAppShortCut = TigerAppShortCut(this@LordeRen)

            // Every setting the engine reads comes from this file, named after the app_name string.
            sharedPreferences = getSharedPreferences(
                this@LordeRen.resources
                    .getString(R.string.app_name), Context.MODE_PRIVATE
            )


            mOverlayBitmap = BitmapFactory.decodeResource(resources, R.drawable.shortcut_overlay)
            mGrayBitmap = BitmapFactory.decodeResource(resources, R.drawable.gray_bit_bg)
            mComplicationBitmap = BitmapFactory.decodeResource(resources, R.drawable.tiger_complication)

            shortcutPaint.color = Color.WHITE
            shortcutPaint.typeface = ResourcesCompat.getFont(this@LordeRen, R.font.shortcut)
            shortcutPaint.textSize = 15f

            isDigital = sharedPreferences!!.getBoolean("watch_type_digital", false)
            isComplicationEnabled =
                sharedPreferences!!.getBoolean("toggle_button_complication_status", false)
            mBackgroundPaint = Paint().apply { color = Color.BLACK }
            mWatchHandColor = Color.WHITE

            mHourPaint = Paint().apply {
                color = mWatchHandColor
                strokeWidth = 5f
                isAntiAlias = true
                strokeCap = Paint.Cap.ROUND
                isFilterBitmap = true
            }
            mMinutePaint = Paint().apply {
                color = mWatchHandColor
                strokeWidth = 3f
                isAntiAlias = true
                strokeCap = Paint.Cap.ROUND
                isFilterBitmap = true
            }



            mSecondPaint = Paint().apply {
                color = Color.WHITE
                strokeWidth = 2f
                isAntiAlias = true
                strokeCap = Paint.Cap.ROUND
                isFilterBitmap = true
            }

            mWatchTextColor = Color.WHITE
            setTimeAndDate()

            // The face data must be loaded before initializeComplications, which styles the
            // complications with the fontTimePath and mtimecolor set here.
            if (!isDigital) {
                mAmbientBackgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.a_bg)
                analogWatchFaceData()
            } else {
                mAmbientBackgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.d_bg)
                digitalWatchFaceData()
            }

            initializeComplications()

        }


        /**
         * Loads the analog face images and hand offsets, falling back to the bundled drawables.
         */
        fun analogWatchFaceData() {
            // size is the number of path entries stored under the keys "0" to size − 1. Each of
            // those keys must hold a string, or the !! throws.
            val sizeValue = sharedPreferences!!.getInt("size", 0)
            offSetHourHeight = sharedPreferences!!.getInt("share_hour_offset", 17)
            offSetMinuteHeight = sharedPreferences!!.getInt("share_minute_offset", 12)
            offSetSecondHeight = sharedPreferences!!.getInt("share_second_offset", 33)

            // Each path is classified by the first keyword it contains, checked in the order bg,
            // hour, minute, second, complication; for example "/x/bg_hour.png" counts as the
            // background. A later path with the same keyword replaces an earlier one.
            for (i in 0 until sizeValue) {
                val currentPath = sharedPreferences!!.getString(i.toString(), null)!!
                if (currentPath.contains("bg")) {
                    path = currentPath
                } else if (currentPath.contains("hour")) {
                    hourPath = currentPath
                } else if (currentPath.contains("minute")) {
                    minutePath = currentPath
                } else if (currentPath.contains("second")) {
                    secondPath = currentPath
                } else if (currentPath.contains("complication")) {
                    complicationPath = currentPath
                }
            }

            // Files are used only when all five paths are known. If any one is missing, all five
            // bundled drawables are used instead, so custom and bundled parts never mix.
            if (path != null && hourPath != null && minutePath != null && secondPath != null && complicationPath != null) {
                mBackgroundBitmap = BitmapFactory.decodeFile(path)
                mHourBitmap = BitmapFactory.decodeFile(hourPath)
                mMinuteBitmap = BitmapFactory.decodeFile(minutePath)
                mSecondBitmap = BitmapFactory.decodeFile(secondPath)
                mComplicationBitmap = BitmapFactory.decodeFile(complicationPath)
            } else {
                mBackgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.tiger_bg)
                mHourBitmap = BitmapFactory.decodeResource(resources, R.drawable.tiger_hour)
                mMinuteBitmap = BitmapFactory.decodeResource(resources, R.drawable.tiger_minute)
                mSecondBitmap = BitmapFactory.decodeResource(resources, R.drawable.tiger_second)
                mComplicationBitmap = BitmapFactory.decodeResource(resources, R.drawable.tiger_complication)
            }

            // Analog faces always style the complications in white.
            mtimecolor = "#ffffff"
        }

        fun digitalWatchFaceData() {
            val sizeValue = sharedPreferences!!.getInt("size", 0)
            for (i in 0 until sizeValue) {
                val currentPath = sharedPreferences!!.getString(i.toString(), null)!!
                // These two checks are independent, so one path containing both keywords sets both
                // fields.
                if (currentPath.contains("bg")) {
                    path = currentPath
                }
                if (currentPath.contains("tiger_myttf")) {
                    fontTimePath = currentPath
                }
            }
            //Layout settings of the digital face.
            val json = sharedPreferences!!.getString("jsonString",
                "{\n    \"time\": \"203\",\n\t\"date\": \"47\",\n\t\"x1\": \"280\",\n\t\"y1\": \"684\",\n\t\"x2\": \"0\",\n\t\"y2\": \"0\",\n\t\"x3\": \"381\",\n\t\"y3\": \"877\",\n\t\"com_y1\": \"0\",\n\t\"color\": \"#00FCFF\",\n\t\"is_bottom\": \"true\" \n\n}")

            // Every value is stored as a string and parsed through toString(). All eleven keys
            // must be present: a missing key makes the lookup throw JSONException, and a
            // non-numeric value throws NumberFormatException.
            val jsonObject = JSONObject(json)
            x1 = jsonObject["x1"].toString().toFloat()
            y1 = jsonObject["y1"].toString().toFloat()
            x2 = jsonObject["x2"].toString().toFloat()
            y2 = jsonObject["y2"].toString().toFloat()
            x3 = jsonObject["x3"].toString().toFloat()
            y3 = jsonObject["y3"].toString().toFloat()
            timeFontSize = jsonObject["time"].toString().toInt()
            dateFontSize = jsonObject["date"].toString().toInt()
            mtimecolor = jsonObject["color"].toString()
            // toBoolean gives true only for "true" in any letter case; anything else selects the
            // split layout.
            isBottom = jsonObject["is_bottom"].toString().toBoolean()
            com_y1 = jsonObject["com_y1"].toString().toFloat()

            // Kept as the colour to restore when leaving ambient.
            mWatchTextColor = Color.parseColor(mtimecolor)
            // As in the analog case, a custom background is used only together with a custom font.
            // Otherwise both fall back, and the text takes the bundled colour.
            if (path != null && fontTimePath != null) {
                mBackgroundBitmap = BitmapFactory.decodeFile(path)
                mTimeTextPaint.typeface = Typeface.createFromFile(fontTimePath)
                mDateTextPaint.typeface = Typeface.createFromFile(fontTimePath)
                mTimeTextPaint.color = Color.parseColor(mtimecolor)
                mDateTextPaint.color = Color.parseColor(mtimecolor)
            } else {
                mBackgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.tiger_bg)
                val typeface = ResourcesCompat.getFont(this@LordeRen, R.font.tiger_myttf)
                mTimeTextPaint.typeface = typeface
                mDateTextPaint.typeface = typeface
                mTimeTextPaint.color = Color.parseColor("#ffeecb")
                mDateTextPaint.color = Color.parseColor("#ffeecb")
            }
        }


        /**
         * Complications Background View Draw
         */
        fun drawComplicationsBGView() {
            // Slots are 90 px square in the split digital layout and 85 px square otherwise; the
            // first assignments are always overwritten.
            var complicationIconWidthSize = 85
            var complicationIconHeightSize = 90
            if (isDigital && !isBottom) {
                complicationIconHeightSize = 90
                complicationIconWidthSize = 90
            } else {
                complicationIconHeightSize = 85
                complicationIconWidthSize = 85
            }
            // The plate is scaled from its current size on each call.
            mComplicationBitmap =
                Bitmap.createScaledBitmap(mComplicationBitmap!!, complicationIconWidthSize, complicationIconHeightSize, false)

//Left Complication drawable will draw
            val bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15f,
                this@LordeRen.resources.displayMetrics
            ).toInt()
            if (isDigital && !isBottom) {
                // The digital branches read dynamicLayout_hour or dynamicLayout_bottom.
                // dynamicLayoutInitialization must have run before, or the lateinit access throws.
                val leftComplicationPos =
                    width * x1 / 1024 + dynamicLayout_hour.width / 2 - complicationIconWidthSize / 2
                // The left slot is centred over the hour slot: x = width × x1 / 1024 + hourWidth /
                // 2 − 45. For width 454, x1 280 and a 100 px slot that is 124.1 + 50 − 45 ≈ 129.
                // Its top is height × com_y1 / 1024, lifted by hourHeight / 1.4.
                var topComplicationPos = height * com_y1 / 1024
                topComplicationPos -= (dynamicLayout_hour.height / 1.4f)
                val complicationLeftPos = leftComplicationPos.toInt()
                val complicationRightPos = (leftComplicationPos + complicationIconWidthSize).toInt()
                val complicationTopPos = topComplicationPos.toInt()
                val complicationBottomPos = (topComplicationPos + complicationIconHeightSize).toInt()
                // rectLeft and the drawable bounds get equal rectangles. onDraw reads rectLeft,
                // while taps are matched against the drawable bounds.
                rectLeft = Rect(
                    complicationLeftPos,
                    complicationTopPos,
                    complicationRightPos,
                    complicationBottomPos
                )
                val mComplicationLeftBounds = Rect(
                    complicationLeftPos,
                    complicationTopPos,
                    complicationRightPos,
                    complicationBottomPos
                )
                // A stored position of 0 turns the slot off by giving it empty bounds, which also
                // makes onTapCommand skip it.
                var lPos = sharedPreferences!!.getInt("l_position", 1)

                val complicationDrawableLeft = mComplicationDrawableSparseArray!![EXTRA_LEFT]
                if (lPos > 0) {
                    complicationDrawableLeft.bounds = mComplicationLeftBounds
                } else {
                    complicationDrawableLeft.bounds = Rect(0,0,0,0)
                }
                //Right Complication is hidden in this layout
                val complicationDrawableRight = mComplicationDrawableSparseArray!![EXTRA_RIGHT]
                complicationDrawableRight.bounds = Rect(0, 0, 0, 0)
            } else if (isDigital && isBottom) {
                // Bottom layout: the left slot sits half a slot width (42 px) from the left edge
                // and is vertically centred on the hh:mm slot, with top = height × y1 / 1024 +
                // bottomHeight / 2 − 42.
                val leftComplicationPos = complicationIconWidthSize / 2
                val topComplicationPos =
                    height * y1 / 1024 + dynamicLayout_bottom.height / 2 - complicationIconHeightSize / 2
                val complicationRightPos = (leftComplicationPos + complicationIconWidthSize)
                val complicationTopPos = topComplicationPos.toInt()
                val complicationBottomPos = (topComplicationPos + complicationIconHeightSize).toInt()
                rectLeft = Rect(
                    leftComplicationPos,
                    complicationTopPos.toInt(),
                    complicationRightPos,
                    complicationBottomPos.toInt()
                )
                val mComplicationLeftBounds =
                    Rect(
                        leftComplicationPos,
                        complicationTopPos.toInt(),
                        complicationRightPos,
                        complicationBottomPos.toInt()
                    )
                var lPos = sharedPreferences!!.getInt("l_position", 1)

                val complicationDrawableLeft = mComplicationDrawableSparseArray!![EXTRA_LEFT]
                if (lPos > 0) {
                    complicationDrawableLeft.bounds = mComplicationLeftBounds
                } else {
                    complicationDrawableLeft.bounds = Rect(0,0,0,0)
                }

                // The right slot starts at width − 85 − 85 / 2.5. For width 454 that is 454 − 85 −
                // 34 = 335, so it ends at 420, 34 px from the right edge.
                val rightComplicationPos =
                    (width - complicationIconWidthSize) - complicationIconWidthSize / 2.5f

                //Right
                val complicationRightLastPos =
                    rightComplicationPos + complicationIconWidthSize
                rectRight = Rect(
                    rightComplicationPos.toInt(),
                    complicationTopPos.toInt(),
                    complicationRightLastPos.toInt(),
                    complicationBottomPos.toInt()
                )
                val mComplicationRightBounds = Rect(
                    rightComplicationPos.toInt(),
                    complicationTopPos.toInt(),
                    complicationRightLastPos.toInt(),
                    complicationBottomPos.toInt()
                )
                // Same default of 2 as initializeComplications, so an unset right slot is shown.
                var rPos = sharedPreferences!!.getInt("r_position", 2)

                val complicationDrawableRight = mComplicationDrawableSparseArray!![EXTRA_RIGHT]
                if (rPos > 0) {
                    complicationDrawableRight.bounds = mComplicationRightBounds
                } else {
                    complicationDrawableRight.bounds = Rect(0,0,0,0)
                }
            } else {
                // Analog layout: both slots share a bottom row 15 dp above the screen edge, and
                // the left one ends 3 dp left of centre. With width and height 454 and density 2:
                // left = 227 − 85 − 6 = 136 and top = 454 − 85 − 30 = 339.
                val leftPosition = (width / 2) - complicationIconWidthSize -
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            3f,
                            this@LordeRen.resources.displayMetrics
                        ).toInt()
                val topPosition =
                    (height - complicationIconHeightSize - bottomMargin).toFloat()
                val bottomPosition = topPosition + complicationIconHeightSize
                rectLeft = Rect(
                    leftPosition,
                    topPosition.toInt(),
                    leftPosition + complicationIconWidthSize,
                    bottomPosition.toInt()
                )
                val mComplicationLeftBounds = Rect(
                    leftPosition,
                    topPosition.toInt(),
                    leftPosition + complicationIconWidthSize,
                    bottomPosition.toInt()
                )


                // Here a missing position counts as 0 (off), whereas the digital branches and
                // initializeComplications count it as 1 or 2.
                var lPos = sharedPreferences!!.getInt("l_position", 0)

                val complicationDrawableLeft = mComplicationDrawableSparseArray!![EXTRA_LEFT]
                if(lPos > 0){
                    complicationDrawableLeft.bounds = mComplicationLeftBounds
                } else {
                    complicationDrawableLeft.bounds = Rect(0, 0, 0, 0)
                }

                // Right Complication, placed next to the left one
                val rightPositionRight = leftPosition + complicationIconWidthSize + 20
                // The right slot starts 20 px after the left one, which in the example above means
                // 136 + 85 + 20 = 241 to 326.
                val rightPositionLastRight = rightPositionRight + complicationIconWidthSize
                rectRight = Rect(
                    rightPositionRight,
                    topPosition.toInt(),
                    rightPositionLastRight,
                    bottomPosition.toInt()
                )
                val mComplicationRightBounds =
                    Rect(
                        rightPositionRight,
                        topPosition.toInt(),
                        rightPositionLastRight,
                        bottomPosition.toInt()
                    )
                var rPos = sharedPreferences!!.getInt("r_position", 0)

                val complicationDrawableRight = mComplicationDrawableSparseArray!![EXTRA_RIGHT]

                if(rPos > 0){
                    complicationDrawableRight.bounds = mComplicationRightBounds
                } else {
                    complicationDrawableRight.bounds = Rect(0, 0, 0, 0)
                }
            }
        }

        /**
         * Sets up the time paint and the placeholder layouts used to size the digital time.
         */
        fun dynamicLayoutInitialization() {
            // Chooses the same font source as digitalWatchFaceData, so the measured slots match
            // the font onDraw uses.
            if (path != null && fontTimePath != null) {
                mTimeTextPaint.typeface = Typeface.createFromFile(fontTimePath)
                mDateTextPaint.color = Color.parseColor(mtimecolor)
            } else {
                val typeface = ResourcesCompat.getFont(
                    this@LordeRen,
                    R.font.tiger_myttf
                )
                mTimeTextPaint.typeface = typeface
                mTimeTextPaint.color = Color.parseColor("#ffeecb")
            }
            // Same formula as onDraw, using the width stored by onSurfaceChanged; a width of 0
            // gives a text size of 0.
            mTimeTextPaint.textSize = (width * timeFontSize / 1024).toFloat()

            // The slots are measured once, from the text "00:00" and "00". onDraw centres the real
            // text on these slots, so a wider string in a proportional font spreads evenly past
            // both edges.
            val max_bottomWidth = this.mTimeTextPaint.measureText("00:00")
            dynamicLayout_bottom = DynamicLayout(
                "00:00", mTimeTextPaint, max_bottomWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false
            )
            dynamic_bottom_width = dynamicLayout_bottom.width
            dynamic_bottom_height = dynamicLayout_bottom.height


            // The hour and minute slots use the same "00" sample, so both get the same size.
            val max_hourWidth = this.mTimeTextPaint.measureText("00")
            dynamicLayout_hour = DynamicLayout(
                "00", mTimeTextPaint, max_hourWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false
            )
            dynamic_hour_width = dynamicLayout_hour.width
            dynamic_hour_height = dynamicLayout_hour.height


            val max_minWidth = this.mTimeTextPaint.measureText("00")
            dynamicLayout_min = DynamicLayout(
                "00", mTimeTextPaint, max_minWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false
            )
            dynamic_min_width = dynamicLayout_min.width
            dynamic_min_height = dynamicLayout_min.height
        }

        /**
         * Init Complication
         */
        private fun initializeComplications() {
            log(this@LordeRen, "wear", "initializeComplications()")
            // The retriever runs its queries on a cached thread pool and must be init()ed before
            // retrieveProviderInfo; onDestroy releases it.
            mProviderInfoRetriever = ProviderInfoRetriever(
                applicationContext, Executors.newCachedThreadPool()
            )

            mProviderInfoRetriever!!.init()
            mWatchFaceComponentName = ComponentName(
                this@LordeRen,
                LordeRen::class.java
            )
            // The size sets capacity only; entries arrive through onComplicationDataUpdate.
            mActiveComplicationDataSparseArray = SparseArray(COMPLICATION_IDS.size)
            // Each slot gets its own drawable inflated from the same style, because one drawable
            // holds the bounds and data of a single slot.
            val leftComplicationDrawable =
                getDrawable(R.drawable.custom_complication_styles) as ComplicationDrawable
            leftComplicationDrawable.setContext(applicationContext)
            val rightComplicationDrawable =
                getDrawable(R.drawable.custom_complication_styles) as ComplicationDrawable
            rightComplicationDrawable.setContext(applicationContext)
            val bottomComplicationDrawable =
                getDrawable(R.drawable.custom_complication_styles) as ComplicationDrawable
            bottomComplicationDrawable.setContext(applicationContext)

            mComplicationDrawableSparseArray = SparseArray(COMPLICATION_IDS.size)
            mComplicationDrawableSparseArray!!.put(EXTRA_LEFT, leftComplicationDrawable)
            mComplicationDrawableSparseArray!!.put(EXTRA_RIGHT, rightComplicationDrawable)
            mComplicationDrawableSparseArray!!.put(CENTER_COMPLICATIONS, bottomComplicationDrawable)

            // Every slot gets the face's font, or the bundled shortcut font, and mtimecolor for
            // both active and ambient states, so complication text matches the time text.
            for (complicationId in COMPLICATION_IDS) {
                val complicationDrawable = mComplicationDrawableSparseArray!![complicationId]

                //Complication fonts
                if (fontTimePath != null) {
                    complicationDrawable.setTextTypefaceActive(Typeface.createFromFile(fontTimePath))
                    complicationDrawable.setTitleTypefaceActive(Typeface.createFromFile(fontTimePath))
                    complicationDrawable.setTextTypefaceAmbient(Typeface.createFromFile(fontTimePath))
                    complicationDrawable.setTitleTypefaceAmbient(Typeface.createFromFile(fontTimePath))
                } else {
                    complicationDrawable.setTextTypefaceActive(
                        Typeface.createFromAsset(
                            this@LordeRen.assets,
                            "shortcut_font.ttf"
                        )
                    )
                    complicationDrawable.setTitleTypefaceActive(
                        Typeface.createFromAsset(this@LordeRen.assets, "shortcut_font.ttf")
                    )
                    complicationDrawable.setTextTypefaceAmbient(
                        Typeface.createFromAsset(
                            this@LordeRen.assets,
                            "shortcut_font.ttf"
                        )
                    )
                    complicationDrawable.setTitleTypefaceAmbient(
                        Typeface.createFromAsset(this@LordeRen.assets, "shortcut_font.ttf")
                    )
                }
                complicationDrawable.setTextColorActive(Color.parseColor(mtimecolor))
                complicationDrawable.setTitleColorActive(Color.parseColor(mtimecolor))
                complicationDrawable.setIconColorActive(Color.parseColor(mtimecolor))
                complicationDrawable.setRangedValuePrimaryColorActive(Color.parseColor(mtimecolor))
                complicationDrawable.setTextColorAmbient(Color.parseColor(mtimecolor))
                complicationDrawable.setTitleColorAmbient(Color.parseColor(mtimecolor))
                complicationDrawable.setIconColorAmbient(Color.parseColor(mtimecolor))
                complicationDrawable.setRangedValuePrimaryColorAmbient(Color.parseColor(mtimecolor))
            }
            // The defaults are 1, 2 and 3, so with nothing stored the left, right and center slots
            // ask for COMPLICATION_VALUES[0], [1] and [2].
            var lPos = sharedPreferences!!.getInt("l_position", 1)
            var rPos = sharedPreferences!!.getInt("r_position", 2)
            var cPos = sharedPreferences!!.getInt("c_position", 3)
            if (lPos > 0) {
                setDefaultSystemComplicationProvider(
                    EXTRA_LEFT,
                    COMPLICATION_VALUES[lPos - 1]
                )
            }
            if (rPos > 0) {
                setDefaultSystemComplicationProvider(
                    EXTRA_RIGHT,
                    COMPLICATION_VALUES[rPos - 1]
                )
            }
            if (cPos > 0) {
                setDefaultSystemComplicationProvider(
                    CENTER_COMPLICATIONS,
                    COMPLICATION_VALUES[cPos - 1]
                )
            }
            // Activating all three ids lets the system deliver their data to
            // onComplicationDataUpdate.
            setActiveComplications(*COMPLICATION_IDS)

            // The query runs only when at least one slot has a default provider. Its callback
            // logs the provider info of each slot.
            if (lPos > 0 || rPos > 0 || cPos > 0) {
                retrieveInitialComplicationsData()
            }
        }

        /**
         * Retrieve Complications Initial Values
         */
        fun retrieveInitialComplicationsData() {
            // Queries the providers for all three slot ids of this watch face, using the retriever
            // set up in initializeComplications.
            mProviderInfoRetriever!!.retrieveProviderInfo(
                LordeRenEngineComplicationsCallback(this@LordeRen, this),
                mWatchFaceComponentName,
                *COMPLICATION_IDS
            )
        }

        override fun onDestroy() {
            // Removes pending redraws, releases the retriever and drops the broadcast receiver;
            // onVisibilityChanged handles the time-zone receiver.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            mProviderInfoRetriever?.release()
            if (mRegisteredAnimationReceiver) {
                mRegisteredAnimationReceiver = false
                LocalBroadcastManager.getInstance(this@LordeRen)
                    .unregisterReceiver(mAnimationReceiver)
            }
            super.onDestroy()
        }

        override fun onPropertiesChanged(properties: Bundle) {
            // onSurfaceChanged reads these two flags when deciding what to build.
            mLowBitAmbient = properties.getBoolean(
                WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false
            )
            mBurnInProtection = properties.getBoolean(
                WatchFaceService.PROPERTY_BURN_IN_PROTECTION, false
            )
        }

        override fun onTimeTick() {
            // In ambient the redraw loop is off, so this per-minute tick is what advances the
            // shown time.
            setTimeAndDate()
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            mAmbient = inAmbientMode

            // Analog hands turn white in ambient. Leaving ambient restores the hour and minute
            // paints to mWatchHandColor, while the second paint keeps its colour.
            if (!isDigital) {
                if (mAmbient) {
                    mHourPaint.color = Color.WHITE
                    mMinutePaint.color = Color.WHITE
                    mSecondPaint.color = Color.WHITE
                } else {
                    mHourPaint.color = mWatchHandColor
                    mMinutePaint.color = mWatchHandColor
                }
            } else {
                // Digital text turns white in ambient; leaving it restores mWatchTextColor from
                // the JSON.
                if (mAmbient) {
                    mTimeTextPaint.color = Color.WHITE
                    mDateTextPaint.color = Color.WHITE
                } else {
                    mTimeTextPaint.color = mWatchTextColor
                    mDateTextPaint.color = mWatchTextColor
                }
            }

            // Check and trigger whether or not timer should be running (only
            // in active mode).
            updateTimer()
        }

        override fun onInterruptionFilterChanged(interruptionFilter: Int) {
            // Only the "none" filter counts as mute; every other filter keeps full alpha.
            val inMuteMode = interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE
            // Dim the hands or text while in mute mode.
            if (!isDigital) {
                if (mMuteMode != inMuteMode) {
                    mMuteMode = inMuteMode
                    mHourPaint.alpha = if (inMuteMode) 100 else 255
                    mMinutePaint.alpha = if (inMuteMode) 100 else 255
                    // The second hand dims further, to 80 out of 255.
                    mSecondPaint.alpha = if (inMuteMode) 80 else 255
                    invalidate()
                }
            } else {
                if (mMuteMode != inMuteMode) {
                    mMuteMode = inMuteMode
                    mTimeTextPaint.alpha = if (inMuteMode) 100 else 255
                    mDateTextPaint.alpha = if (inMuteMode) 100 else 255
                    // Digital faces also dim the shortcut labels.
                    shortcutPaint.alpha = if (!inMuteMode) 255 else 100
                    invalidate()
                }
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // Stored first because every scaling step and layout below reads width and height.
            this.width = width
            this.height = height
            /*
             * Calculate the ratio by which you need to scale the background,
             * orientation, or type of screen on which your watch face will be displayed.
             * This will vary by the size of the asset, and the screen.
             */
            val scaleToScreen = width / mGrayBitmap!!.width.toFloat()
            // Keeps the aspect ratio and fills the width: a 1024 × 1024 image on a 454 px screen
            // becomes 454 × 454.
            mGrayBitmap = Bitmap.createScaledBitmap(
                mGrayBitmap!!, (mGrayBitmap!!.width * scaleToScreen).toInt(),
                (mGrayBitmap!!.height * scaleToScreen).toInt(), true
            )

            val scaleToScreenOverlay = width / mOverlayBitmap.width.toFloat()
            // Same width-filling scale for the overlay.
            mOverlayBitmap = Bitmap.createScaledBitmap(
                mOverlayBitmap, (mOverlayBitmap.width * scaleToScreenOverlay).toInt(),
                (mOverlayBitmap.height * scaleToScreenOverlay).toInt(), true
            )

            // The face data is reloaded and scaled before the grey background is sized, so a
            // second surface change does not scale the hands again. The layouts are built before
            // the complication bounds, since drawComplicationsBGView reads them.
            if (!isDigital) {
                analogWatchFaceData()
                scaleAnalogData()
            } else {
                scaleDigitalData()
            }


            // The ambient hands are decoded fresh on each call, so repeated surface changes never
            // rescale an already scaled copy.
            mAmbientHourBitmap = BitmapFactory.decodeResource(resources, R.drawable.a_hour)
            mAmbientMinuteBitmap = BitmapFactory.decodeResource(resources, R.drawable.a_minute)
            // Source images are drawn for a 1024 px face, so a 40 × 500 hand becomes 17 × 221 on a
            // 454 px screen.
            var desiredWidth = width * mAmbientHourBitmap.width / 1024
            var desiredHeight = height * mAmbientHourBitmap.height / 1024

            // The factor 0 makes hourAmbientOffSet 0, so the bottom edge of the ambient hour hand
            // sits exactly on the pivot.
            hourAmbientOffSet =   (desiredHeight * 0) / mAmbientHourBitmap.height
            mAmbientHourBitmap = Bitmap.createScaledBitmap(
                mAmbientHourBitmap, desiredWidth, desiredHeight, true
            )

            desiredWidth = width * mAmbientMinuteBitmap.width / 1024
            desiredHeight = height * mAmbientMinuteBitmap.height / 1024
            // Converts 31 source pixels of tail to screen pixels; in the example, 221 × 31 / 500 =
            // 13.
            minuteAmbientOffSet = (desiredHeight * 31) / mAmbientMinuteBitmap.height
            mAmbientMinuteBitmap = Bitmap.createScaledBitmap(
                mAmbientMinuteBitmap, desiredWidth,
                desiredHeight, true
            )



            if (!mBurnInProtection && !mLowBitAmbient) {
                mGrayBackgroundBitmap = Bitmap.createBitmap(
                    mBackgroundBitmap.width, mBackgroundBitmap.height,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(mGrayBackgroundBitmap)
                val grayPaint = Paint()
                val colorMatrix = ColorMatrix()
                colorMatrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(colorMatrix)
                grayPaint.colorFilter = filter
                canvas.drawBitmap(mGrayBitmap!!, 0f, 0f, grayPaint)
            }
            // init dynamic layout
            dynamicLayoutInitialization()
            drawComplicationsBGView()

        }

        /**
         * Scales the background for the digital watch face.
         */
        fun scaleDigitalData() {
            // Only the background is scaled here; digital text sizes follow the width directly.
            mCenterX = width / 2f
            mCenterY = height / 2f
            scale = width / mBackgroundBitmap.width.toFloat()
            mBackgroundBitmap = Bitmap.createScaledBitmap(
                mBackgroundBitmap,
                (mBackgroundBitmap.width * scale).toInt(),
                (mBackgroundBitmap.height * scale).toInt(), true
            )
        }

        /**
         * This is for analog watchface
         */
        fun scaleAnalogData() {
            // Scales from the bitmap's current size, so the caller must reload the face data
            // first; both callers run analogWatchFaceData immediately before.
            scale = width / mBackgroundBitmap.width.toFloat()
            mBackgroundBitmap = Bitmap.createScaledBitmap(
                mBackgroundBitmap,
                (mBackgroundBitmap.width * scale).toInt(),
                (mBackgroundBitmap.height * scale).toInt(), true
            )
            mCenterX = width / 2f
            mCenterY = height / 2f

            // Hands are mapped from a 1024 design to the screen, and the stored tail is converted
            // with them. A 60 × 400 hour hand on 454 px becomes 26 × 177, and a tail of 17 becomes
            // 177 × 17 / 400 = 7.
            var imageSizeToScreen = width * mHourBitmap.width / 1024
            var imageOffSetSizeToScreen = height * mHourBitmap.height / 1024
            // The offset must use the source height before the next line replaces mHourBitmap.
            hourOffSet = (imageOffSetSizeToScreen * offSetHourHeight) / mHourBitmap.height
            mHourBitmap = Bitmap.createScaledBitmap(
                mHourBitmap, imageSizeToScreen, imageOffSetSizeToScreen, true
            )

            imageSizeToScreen = width * mMinuteBitmap.width / 1024
            imageOffSetSizeToScreen = height * mMinuteBitmap.height / 1024
            minuteOffSet = (imageOffSetSizeToScreen * offSetMinuteHeight) / mMinuteBitmap.height
            mMinuteBitmap = Bitmap.createScaledBitmap(
                mMinuteBitmap, imageSizeToScreen, imageOffSetSizeToScreen, true
            )

            imageSizeToScreen = width * mSecondBitmap.width / 1024
            imageOffSetSizeToScreen = height * mSecondBitmap.height / 1024
            secondOffSet = (imageOffSetSizeToScreen * offSetSecondHeight) / mSecondBitmap.height
            mSecondBitmap = Bitmap.createScaledBitmap(
                mSecondBitmap, imageSizeToScreen, imageOffSetSizeToScreen, true
            )
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                // Time-zone changes are tracked only while visible. On becoming visible the
                // calendar zone is reset anyway, which catches any change made while hidden.
                if (!mRegisteredTimeZoneReceiver) {
                    mRegisteredTimeZoneReceiver = true
                    val filter = IntentFilter(Intent.ACTION_TIMEZONE_CHANGED)
                    this@LordeRen.registerReceiver(mTimeZoneReceiver, filter)
                }
                mCalendar.timeZone = TimeZone.getDefault()
                invalidate()
            } else {
                if (mRegisteredTimeZoneReceiver) {
                    mRegisteredTimeZoneReceiver = false
                    this@LordeRen.unregisterReceiver(mTimeZoneReceiver)
                }
            }
            // Starts the redraw loop when shown and interactive, and stops it when hidden.
            updateTimer()
        }

        override fun onApplyWindowInsets(insets: WindowInsets?) {
            super.onApplyWindowInsets(insets)

            // insets must not be null here. setProperties receives the current scale, so the touch
            // areas are right only after a background has been scaled.
            tigerAppShortCut.setProperties(insets!!.isRound, scale, width, height)

            // Shortcut touch centres sit 200 design pixels in from each corner on round screens
            // and 150 on square ones, then scaled. With scale 0.443 on a 454 px round screen the
            // top-left centre is (88.7, 88.7) and the top-right (365.3, 88.7).
            if (insets.isRound) {
                tigerAppShortCut.mShortcutTLeft.setTouchAreaPositions(
                    200f * scale, 200f * scale,
                    scale
                )

                tigerAppShortCut.mShortcutTRight.setTouchAreaPositions(
                    width - 200f * scale,
                    200f * scale, scale
                )

                tigerAppShortCut.mShortcutBLeft.setTouchAreaPositions(
                    200f * scale,
                    height - 200f * scale, scale
                )

                tigerAppShortCut.mShortcutBRight.setTouchAreaPositions(
                    width - 200f * scale,
                    height - 200f * scale, scale
                )

            } else {
                tigerAppShortCut.mShortcutTLeft.setTouchAreaPositions(
                    150f * scale, 150f * scale,
                    scale
                )

                tigerAppShortCut.mShortcutTRight.setTouchAreaPositions(
                    width - 150f * scale,
                    150f * scale, scale
                )

                tigerAppShortCut.mShortcutBLeft.setTouchAreaPositions(
                    150f * scale,
                    height - 150f * scale, scale
                )

                tigerAppShortCut.mShortcutBRight.setTouchAreaPositions(
                    width - 150f * scale,
                    height - 150f * scale, scale
                )
            }

            drawComplicationsBGView()

        }

        /**
         * Draws your watch face.
         */
        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // One timestamp feeds both the hands and the complication drawing, so they agree
            // within the frame.
            val now = System.currentTimeMillis()
            mCalendar.timeInMillis = now
            // While loading, the GIF replaces the whole face in any mode.
            if (isInProcess) {
                canvas.drawColor(Color.BLACK)
                val uptime = SystemClock.uptimeMillis()
                if (movieStart == 0L) {
                    movieStart = uptime
                }
                // Playback position loops: for example, a duration of 1200 ms and 2500 ms since
                // the first frame give a frame time of 100.
                val relTime = ((uptime - movieStart) % movie!!.duration()).toInt()
                if (movie != null) {
                    movie!!.setTime(relTime)
                }
                canvas.save()
                // Width and height are scaled separately, so the GIF is stretched to fill the
                // canvas.
                val scale = canvas.width.toFloat() / movie!!.width()
                canvas.scale(scale, canvas.height.toFloat() / movie!!.height())
                movie!!.draw(canvas, 0f, 0f)
                canvas.restore()
                // Requesting the next frame straight away keeps the animation running even in
                // ambient, where the redraw loop is off.
                invalidate()
            } else {
                if (mAmbient) {

                    // Scaled to the canvas on each ambient frame without filtering; after the
                    // first frame the size already matches.
                    mAmbientBackgroundBitmap = Bitmap.createScaledBitmap(
                        mAmbientBackgroundBitmap, canvas.width,
                        canvas.height, false
                    )
                    canvas.drawBitmap(mAmbientBackgroundBitmap, 0f, 0f, Paint())

                } else {
                    canvas.drawBitmap(mBackgroundBitmap, 0f, 0f, mBackgroundPaint)
                }

                if (!mAmbient) {
                    // Analog faces draw the plate bitmap under the left and right drawables, while
                    // digital faces draw the drawables alone. The position preferences are read on
                    // every frame.
                    if(isComplicationEnabled) {


                        for (complicationId in COMPLICATION_IDS) {
                            val complicationDrawable: ComplicationDrawable =
                                mComplicationDrawableSparseArray!![complicationId]

                            if (complicationId == EXTRA_LEFT) {

                                val lPos = sharedPreferences!!.getInt("l_position", 1)
                                if (lPos > 0 && !isDigital) {
                                    canvas.drawBitmap(
                                        mComplicationBitmap!!, rectLeft!!.left.toFloat(), rectLeft!!.top.toFloat(),
                                        null
                                    )
                                }
                            }
                            if (complicationId == EXTRA_RIGHT) {

                                val rPos = sharedPreferences!!.getInt("r_position", 2)

                                if (rPos > 0 && !isDigital) {
                                    canvas.drawBitmap(
                                        mComplicationBitmap!!, rectRight!!.left.toFloat(), rectRight!!.top.toFloat(),
                                        null
                                    )
                                }
                            }
                            // Every slot, including the center one, is drawn on each frame with
                            // the frame time.
                            complicationDrawable.draw(canvas, now)
                        }

                    }

                    if(!isDigital) {
                        // Compute rotations for the clock hands.
                        val secondsRotation = mCalendar[Calendar.SECOND] * 6f +
                                mCalendar[Calendar.MILLISECOND] / 1000f * 6f
                        // Seconds include milliseconds, so the hand sweeps (30.5 s gives 183°),
                        // while the minute hand moves in 6° steps once a minute.
                        val minutesRotation = mCalendar[Calendar.MINUTE] * 6f

                        // Calendar.HOUR runs 0 to 11; each hour is 30° and each minute adds 0.5°,
                        // so 3:30 gives 90 + 15 = 105°.
                        val hoursRotation: Float = mCalendar[Calendar.MINUTE] / 2f +
                                mCalendar[Calendar.HOUR] * 30

                        // Save the canvas state before we can begin to rotate it.
                        canvas.save()

                        // Each rotate is relative to the previous one, so rotating by the
                        // difference leaves each hand at its absolute angle without restoring in
                        // between.
                        canvas.rotate(hoursRotation, mCenterX, mCenterY)
                        // Placed so that the bottom hourOffSet pixels of the bitmap hang below the
                        // pivot: top = centreY − (bitmapHeight − offset).
                        canvas.drawBitmap(
                            mHourBitmap,
                            (width / 2).toFloat() - mHourBitmap.width / 2,
                            (height / 2).toFloat() - (mHourBitmap.height - hourOffSet),
                            mHourPaint
                        )
                        canvas.rotate(minutesRotation - hoursRotation, mCenterX, mCenterY)
                        canvas.drawBitmap(
                            mMinuteBitmap,
                            (width / 2).toFloat() - mMinuteBitmap.width / 2,
                            (height / 2).toFloat() - (mMinuteBitmap.height - minuteOffSet),
                            mMinutePaint
                        )

                        /*
                 * Ensure the "seconds" hand is drawn only when we are in interactive mode.
                 * Otherwise, we only update the watch face once a minute.
                 */
                        if (!mAmbient) {
                            canvas.rotate(secondsRotation - minutesRotation, mCenterX, mCenterY)
                            canvas.drawBitmap(
                                mSecondBitmap,
                                (width / 2).toFloat() - mSecondBitmap.width / 2,
                                (height / 2).toFloat() - (mSecondBitmap.height - secondOffSet),
                                mSecondPaint
                            )
                        }
                        canvas.restore()

                    }else {

                        // Digital screen

                        val xPos = canvas.width * x1 / 1024
                        // Grid values become pixels: y1 = 684 on a 454 px canvas gives 454 × 684 /
                        // 1024 ≈ 303.3.
                        val yPos = canvas.height * y1 / 1024
                        // x3Pos/y3Pos place the date, and x2Pos/y2Pos place the minutes.
                        val x3Pos = canvas.width * x3 / 1024
                        val y3Pos = canvas.height * y3 / 1024
                        val x2Pos = canvas.width * x2 / 1024
                        val y2Pos = canvas.height * y2 / 1024
                        // Text sizes are recomputed on each frame from the canvas width using
                        // integer division, for example 454 × 203 / 1024 = 90.
                        mTimeTextPaint.textSize = (canvas.width * timeFontSize / 1024).toFloat()
                        mDateTextPaint.textSize = (canvas.width * dateFontSize / 1024).toFloat()
                        val hourText: String
                        if (isBottom) {
                            // "hh" is the 12-hour clock with a leading zero, so hours run from 01
                            // to 12; the bottom layout puts hours and minutes on one line.
                            val format = SimpleDateFormat("hh:mm", Locale.getDefault())
                            hourText = format.format(mCalendar.time)
                        } else {
                            val format = SimpleDateFormat("hh", Locale.getDefault())
                            hourText =
                                format.format(mCalendar.time)
                        }


                        if (isBottom) {
                            val  paint = Paint()
                            paint.setColor(Color.TRANSPARENT)
                            // r only fixes the slot centre; its transparent fill leaves no mark.
                            val r = Rect(
                                xPos.toInt(),
                                yPos.toInt(),
                                (xPos + dynamic_bottom_width).toInt(),
                                (yPos + dynamic_bottom_height).toInt()
                            )
                            canvas.drawRect(r, paint)
                            // On each frame a layout exactly as wide as the current text is built.
                            dynamicLayout_bottom = DynamicLayout(
                                hourText, mTimeTextPaint, mTimeTextPaint.measureText(hourText).toInt(),
                                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false
                            )

                            // Centres the text horizontally on the slot, while yPos is the top of
                            // the text rather than its baseline. A slot starting at 124 with width
                            // 200 has its centre at 224, so 190 px of text starts at 129.
                            val startPosX = r.centerX() - dynamicLayout_bottom.width / 2
                            val startPosY = yPos


                            canvas.save()
                            canvas.translate(startPosX.toFloat(), startPosY)
                            dynamicLayout_bottom.draw(canvas)
                            canvas.restore()


                        } else {

                            val  paint = Paint()
                            paint.setColor(Color.TRANSPARENT)
                            val r = Rect(
                                xPos.toInt(),
                                yPos.toInt(),
                                (xPos + dynamic_hour_width).toInt(),
                                (yPos + dynamic_hour_height).toInt()
                            )
                            canvas.drawRect(r, paint)
                            dynamicLayout_hour = DynamicLayout(
                                hourText, mTimeTextPaint, mTimeTextPaint.measureText(hourText).toInt(),
                                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false
                            )
                            val startPosX = r.centerX() - dynamicLayout_hour.width / 2
                            val startPosY = yPos

                            canvas.save()
                            canvas.translate(startPosX.toFloat(), startPosY)
                            dynamicLayout_hour.draw(canvas)
                            canvas.restore()
                        }


                        // Minutes get their own slot only in the split layout; in the bottom
                        // layout they are already part of hourText.
                        if (!isBottom) {
                            val format = SimpleDateFormat("mm", Locale.getDefault())
                            val minuteText = format.format(mCalendar.time)
                            val  paint = Paint()
                            paint.setColor(Color.TRANSPARENT)
                            val r = Rect(
                                x2Pos.toInt(),
                                y2Pos.toInt(),
                                (x2Pos + dynamic_min_width).toInt(),
                                (y2Pos + dynamic_min_height).toInt()
                            )
                            canvas.drawRect(r, paint)
                            dynamicLayout_min = DynamicLayout(
                                minuteText, mTimeTextPaint, mTimeTextPaint.measureText(minuteText).toInt(),
                                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false
                            )


                            val startPosX = r.centerX() - dynamicLayout_min.width / 2
                            val startPosY = y2Pos


                            canvas.save()
                            canvas.translate(startPosX.toFloat(), startPosY)
                            dynamicLayout_min.draw(canvas)
                            canvas.restore()

                        }


                        //Date
                        // Gives text such as "Jan,Mon 05" in an English locale. The month and day
                        // names follow the default locale.
                        val format = SimpleDateFormat("MMM,EE dd", Locale.getDefault())
                        val dateText = format.format(mCalendar.time)


                        val dynamicLayout_date = DynamicLayout(
                            dateText, mDateTextPaint,
                            mDateTextPaint.measureText(dateText).toInt(),
                            Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false
                        )
                        canvas.save()
                        // The date is anchored by its top-left corner, not centred.
                        canvas.translate(x3Pos, y3Pos)
                        dynamicLayout_date.draw(canvas)
                        canvas.restore()

                    }

                    //Shortcut overlay and labels


                    val isShortcut = sharedPreferences!!.getBoolean("toggle_button_status", false)
                    // The toggle is read on each frame, so a change shows on the next frame. The
                    // overlay is drawn first and the labels go on top.
                    if (isShortcut) {
                        canvas.drawBitmap(
                            mOverlayBitmap, 0f, 0f, null
                        )

                        tigerAppShortCut
                            .drawOvalShortcut(this@Engine, canvas, shortcutPaint, isBottom, isDigital)
                    }

                } else {
                    // Ambient analog draws only the hour and minute hands, using the ambient
                    // bitmaps and offsets; there is no second hand and no complications.
                    if (!isDigital) {
                        // Compute rotations for the clock hands.
                        val minutesRotation = mCalendar[Calendar.MINUTE] * 6f
                        val hoursRotation =
                            mCalendar[Calendar.MINUTE] / 2f + mCalendar[Calendar.HOUR] * 30

                        // Save the canvas state before we can begin to rotate it.
                        canvas.save()
                        canvas.rotate(hoursRotation, mCenterX, mCenterY)
                        canvas.drawBitmap(
                            mAmbientHourBitmap,
                            (width / 2).toFloat() - mAmbientHourBitmap.width / 2,
                            (height / 2).toFloat() - (mAmbientHourBitmap.height - hourAmbientOffSet),
                            mHourPaint
                        )
                        canvas.rotate(minutesRotation - hoursRotation, mCenterX, mCenterY)
                        canvas.drawBitmap(
                            mAmbientMinuteBitmap,
                            (width / 2).toFloat() - mAmbientMinuteBitmap.width / 2,
                            (height / 2).toFloat() - (mAmbientMinuteBitmap.height - minuteAmbientOffSet),
                            mMinutePaint
                        )

                        canvas.restore()
                    } else {
                        //Digital Layout
                        //Center of Canvas

                        val format = SimpleDateFormat("hh:mm", Locale.getDefault())
                        val timeText = format.format(mCalendar.time)

                        // Centres the ambient time in the canvas. With a 454 px canvas, text 200
                        // wide, ascent −80 and descent 20: left = 127, top = 177, and the baseline
                        // is 177 + 80 = 257, because ascent is negative.
                        val bounds: Rect = Rect(0, 0, canvas.width, canvas.height)
                        val textBounds = RectF(bounds)
                        textBounds.right =
                            mAmbientTimeTextPaint.measureText(timeText, 0, timeText.length)
                        textBounds.bottom =
                            mAmbientTimeTextPaint.descent() - mAmbientTimeTextPaint.ascent()
                        textBounds.left += (bounds.width() - textBounds.right) / 2.0f
                        textBounds.top += (bounds.height() - textBounds.bottom) / 2.0f
                        val hourStartPositionY = textBounds.top - mAmbientTimeTextPaint.ascent()
                        canvas.drawText(
                            timeText,
                            textBounds.left,
                            hourStartPositionY,
                            mAmbientTimeTextPaint
                        )
                    }
                }
            }
        }

        /**
         * Starts/stops the [.mUpdateTimeHandler] timer based on the state of the watch face.
         */
        fun updateTimer() {
            // Clearing first keeps at most one pending message, so repeated calls never start
            // parallel loops.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (isVisible && !mAmbient) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }

        override fun onComplicationDataUpdate(
            watchFaceComplicationId: Int,
            data: ComplicationData?
        ) {
            log(this@LordeRen, "wearcom", " onComplicationDataUpdate ")
            // Adds/updates active complication data in the array.
            mActiveComplicationDataSparseArray!!.put(watchFaceComplicationId, data)
            // Updates correct ComplicationDrawable with updated data.
            val complicationDrawable = mComplicationDrawableSparseArray!![watchFaceComplicationId]
            // data may be null; it is stored and passed on as received.
            complicationDrawable.setComplicationData(data)
            invalidate()
        }

        override fun onTapCommand(tapType: Int, x: Int, y: Int) {
            // Only completed taps act; touch and cancel events fall through to the final
            // invalidate.
            when (tapType) {
                WatchFaceService.TAP_TYPE_TAP -> {
                    // Both toggles are read from preferences at tap time, not from the engine
                    // fields.
                    val isDefaultComplicationDrawable =
                        sharedPreferences!!.getBoolean("toggle_button_complication_status", false)
                    val isShortcut =
                        sharedPreferences!!.getBoolean("toggle_button_status", false)
                    // Shortcuts respond only when interactive; the first area that contains the
                    // tap wins and ends the loop.
                    if (isShortcut && !mAmbient) {
                        for (tigerCheckInteractiveArea in tigerAppShortCut.mInteractiveAreas.values) {
                            if (!tigerCheckInteractiveArea.isInTouchArea(x, y)) {
                                continue
                            }
                            // Corners that are hidden in the current layout map to type 11, which launches nothing.
                            when (tigerCheckInteractiveArea.mKeyValue) {
                                "SHORTCUT_TLEFT" -> {
                                    // In the digital bottom layout the live corners are top-left
                                    // and top-right, in the split layout they are top-right and
                                    // bottom-right, and analog faces use all four.
                                    if (isDigital) {
                                        if (isBottom) {
                                            tigerAppShortCut.setType(tigerAppShortCut.tlPos)
                                        } else {
                                            tigerAppShortCut.setType(11)
                                        }
                                    } else {
                                        tigerAppShortCut.setType(tigerAppShortCut.tlPos)
                                    }
                                }
                                "SHORTCUT_TRIGHT" -> {
                                    tigerAppShortCut.setType(tigerAppShortCut.trPos)

                                }
                                "SHORTCUT_BRIGHT" -> if (isDigital) {
                                    if (!isBottom) {
                                        tigerAppShortCut.setType(tigerAppShortCut.brPos)
                                    } else {
                                        tigerAppShortCut.setType(11)
                                    }
                                } else {
                                    tigerAppShortCut.setType(tigerAppShortCut.brPos)
                                }
                                "SHORTCUT_BLEFT" -> {
                                    if (isDigital) {
                                        tigerAppShortCut.setType(11)
                                    }
                                    else tigerAppShortCut.setType(tigerAppShortCut.blPos)
                                }
                            }

                            val type = tigerAppShortCut.getType()
                            // The brand check picks the vendor's own app for some types; types 5,
                            // 6 and 10 use the same target on every device.
                            val samsung = Build.BRAND.lowercase(Locale.ROOT).contains("samsung")

                            // Types 1 to 10 each map to a package and activity pair; any other
                            // value launches nothing.
                            when (type) {
                                1 -> if (samsung) {
                                    tigerAppShortCut.executeShortcut(
                                        "com.samsung.android.watch.alarm",
                                        "com.samsung.android.watch.alarm.activity.AlarmMainActivity"
                                    )
                                } else {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.deskclock",
                                        "com.google.android.deskclock.AlarmGatewayActivity"
                                    )
                                }
                                2 -> if (samsung) {
                                    tigerAppShortCut.executeShortcut(
                                        "com.samsung.android.calendar",
                                        "com.samsung.android.app.calendar.view.daily.DailyActivity"
                                    )
                                } else {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.wearable.app",
                                        "com.google.android.clockwork.home.calendar.AgendaActivity"
                                    )
                                }
                                3 -> if (samsung) {
                                    tigerAppShortCut.executeShortcut(
                                        "com.samsung.android.watch.findmyphone",
                                        "com.samsung.android.watch.findmyphone.ui.main.TigerMainActivity"
                                    )
                                } else {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.gms",
                                        "com.google.android.gms.mdm.RingMyPhoneActivity"
                                    )
                                }
                                4 -> if (samsung) {
                                    tigerAppShortCut.executeShortcut(
                                        "com.samsung.android.watch.flashlight",
                                        "com.samsung.android.watch.flashlight.FlashLightActivity"
                                    )
                                } else {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.clockwork.flashlight",
                                        "com.google.android.clockwork.flashlight.FlashlightActivity"
                                    )
                                }
                                5 -> tigerAppShortCut.executeShortcut(
                                    "com.google.android.apps.maps",
                                    "com.google.android.apps.gmmwearable.TigerMainActivity"
                                )
                                6 -> tigerAppShortCut.executeShortcut(
                                    "com.android.vending",
                                    "com.google.android.finsky.wearmainactivity.WearMainActivity"
                                )
                                7 -> if (samsung) {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.apps.wearable.settings",
                                        "com.samsung.android.clockwork.settings.StMainSettingsActivity"
                                    )
                                } else {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.apps.wearable.settings",
                                        "com.google.android.clockwork.settings.MainSettingsActivity"
                                    )
                                }
                                8 -> if (samsung) {
                                    tigerAppShortCut.executeShortcut(
                                        "com.samsung.android.watch.stopwatch",
                                        "com.samsung.android.watch.stopwatch.activity.StopwatchActivity"
                                    )
                                } else {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.deskclock",
                                        "com.google.android.deskclock.StopwatchActivity"
                                    )
                                }
                                9 -> if (samsung) {
                                    tigerAppShortCut.executeShortcut(
                                        "com.samsung.android.watch.timer",
                                        "com.samsung.android.watch.timer.activity.TimerHomeActivity"
                                    )
                                } else {
                                    tigerAppShortCut.executeShortcut(
                                        "com.google.android.deskclock",
                                        "com.google.android.deskclock.TimerGatewayActivity"
                                    )
                                }
                                10 -> tigerAppShortCut.executeShortcut(
                                    "com.google.android.apps.translate",
                                    "com.google.android.wearable.translate.TigerMainActivity"
                                )
                            }
                            break
                        }
                    }

                    // Runs even when the tap already hit a shortcut, so one tap can trigger both.
                    if(isDefaultComplicationDrawable) {
                        val currentTimeMillis = System.currentTimeMillis()
                        var tappedComplicationId = -1

                        for (complicationId in COMPLICATION_IDS) {
                            val complicationData = mActiveComplicationDataSparseArray!![complicationId]

                            // A slot qualifies only with real, currently active data and non-empty
                            // bounds that contain the tap. Ids are tried in the order left, right,
                            // center, and the first hit wins.
                            if ((complicationData != null)
                                && complicationData.type != ComplicationData.TYPE_NOT_CONFIGURED
                                && complicationData.type != ComplicationData.TYPE_EMPTY
                            ) {
                                if (complicationData.isActive(currentTimeMillis)) {
                                    // Get the bounds for the current ComplicationDrawable and check
                                    // if bounds contain the touch coordinates.
                                    val currentComplicationDrawable =
                                        mComplicationDrawableSparseArray!![complicationId]
                                    val complicationBoundingRect =
                                        currentComplicationDrawable.bounds

                                    if (complicationBoundingRect.width() > 0) {
                                        if (complicationBoundingRect.contains(x, y)) {
                                            tappedComplicationId = complicationId
                                            break
                                        }
                                    } else {
                                        log(
                                            this@LordeRen, "wear",
                                            "Not a recognized complication id."
                                        )
                                    }
                                }
                            }
                        }

                        // If the user tapped on a complication, then send the user to the
                        // complication provider.
                        if (tappedComplicationId != -1) {
                            log(
                                this@LordeRen, "wear", "onComplicationTap()"
                            )
                            val complicationData = mActiveComplicationDataSparseArray!![tappedComplicationId]

                            if (complicationData != null) {
                                // The provider's own tap action comes first; if the intent has
                                // been cancelled, that is only logged.
                                if (complicationData.tapAction != null) {
                                    try {
                                        complicationData.tapAction.send()
                                    } catch (e: PendingIntent.CanceledException) {
                                        log(
                                            this@LordeRen,
                                            "wear",
                                            "onComplicationTap() tap action error: $e"
                                        )
                                    }
                                } else if (complicationData.type == ComplicationData.TYPE_NO_PERMISSION) {
                                    // Watch face does not have permission to receive complication data, so launch permission request.
                                    val componentName = ComponentName(
                                        applicationContext,
                                        LordeRen::class.java
                                    )
                                    val permissionRequestIntent =
                                        ComplicationHelperActivity.createPermissionRequestHelperIntent(
                                            applicationContext, componentName
                                        )
                                    // Starting an activity from the service context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    permissionRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    try {
                                        this@LordeRen.startActivity(permissionRequestIntent)
                                    } catch (e: ActivityNotFoundException) {
                                        toast(this@LordeRen, "Complication not found")
                                    }
                                }
                            } else {
                                log(
                                    this@LordeRen, "wear",
                                    "No PendingIntent for complication $tappedComplicationId."
                                )
                            }
                        }
                    }
                }
            }
            // Redraws after every tap command, including ignored ones.
            invalidate()
        }

        fun setTimeAndDate() {
            val timeNow = System.currentTimeMillis()
            val mDate =
                Date(timeNow)
            val sdfTime = SimpleDateFormat("hh:mm")
            val strDateTime: String = sdfTime.format(mDate)
            val sdfDate = SimpleDateFormat("dd MMM yyyy")
            val strDate: String = sdfDate.format(mDate)
            val bat = getSystemService(BATTERY_SERVICE) as BatteryManager
            val batLevel = bat.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toString()
        }

        /**
         * Handles the in-app BG_CHANGE broadcast. Loading messages switch the GIF on or off; any
         * other message reloads the whole face from preferences and reports back to a connected
         * node.
         */
        inner class MessageReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val is_stop_loading = intent.getBooleanExtra("STOPLOADING", false)
                val is_loading = intent.getBooleanExtra("LOADING", false)
                // When LOADING is set, STOPLOADING decides: LOADING alone starts the GIF, and both
                // together stop it.
                if (is_loading) {
                    isInProcess = !is_stop_loading
                    invalidate()
                } else {
                    // Any other message ends loading and applies the saved settings in the same
                    // order as start-up: face data, scaling, layouts, bounds, then complication
                    // styling.
                    isInProcess = false
                    isDigital = sharedPreferences!!.getBoolean("watch_type_digital", false)
                    isOnlyShortcut = sharedPreferences!!.getBoolean("only_shortcut", false)
                    isComplicationEnabled = sharedPreferences!!.getBoolean("toggle_button_complication_status", false)
                    this@Engine.tigerAppShortCut.getCurrentValue()
                   if (!this@Engine.isDigital) {
                        analogWatchFaceData()
                        scaleAnalogData()
                    } else {
                        digitalWatchFaceData()
                        scaleDigitalData()
                    }


                    //Create Dynamic layout Initialization
                    dynamicLayoutInitialization()

                    //Complications Background Color Modify
                    drawComplicationsBGView()

                    //Complication fonts and colors
                    for (complicationId in COMPLICATION_IDS) {

                        val complicationDrawable = mComplicationDrawableSparseArray!![complicationId]

                        if (fontTimePath != null) {
                            complicationDrawable.setTextTypefaceActive(Typeface.createFromFile(fontTimePath))
                            complicationDrawable.setTitleTypefaceActive(Typeface.createFromFile(fontTimePath))
                            complicationDrawable.setTextTypefaceAmbient(Typeface.createFromFile(fontTimePath))
                            complicationDrawable.setTitleTypefaceAmbient(Typeface.createFromFile(fontTimePath))
                        } else {
                            complicationDrawable.setTextTypefaceActive(Typeface.createFromAsset(this@LordeRen.assets, "shortcut_font.ttf"))
                            complicationDrawable.setTitleTypefaceActive(Typeface.createFromAsset(this@LordeRen.assets, "shortcut_font.ttf"))
                            complicationDrawable.setTextTypefaceAmbient(Typeface.createFromAsset(this@LordeRen.assets, "shortcut_font.ttf"))
                            complicationDrawable.setTitleTypefaceAmbient(Typeface.createFromAsset(this@LordeRen.assets, "shortcut_font.ttf"))

                        }
                        complicationDrawable.setTextColorActive(Color.parseColor(mtimecolor))
                        complicationDrawable.setTitleColorActive(Color.parseColor(mtimecolor))
                        complicationDrawable.setIconColorActive(Color.parseColor(mtimecolor))
                        complicationDrawable.setRangedValuePrimaryColorActive(Color.parseColor(mtimecolor))
                        complicationDrawable.setTextColorAmbient(Color.parseColor(mtimecolor))
                        complicationDrawable.setTitleColorAmbient(Color.parseColor(mtimecolor))
                        complicationDrawable.setIconColorAmbient(Color.parseColor(mtimecolor))
                        complicationDrawable.setRangedValuePrimaryColorAmbient(Color.parseColor(mtimecolor))
                    }


                    var lPos = sharedPreferences!!.getInt("l_position", 1)
                    var rPos = sharedPreferences!!.getInt("r_position", 2)
                    var cPos = sharedPreferences!!.getInt("c_position", 3)

                    // Only the left and right defaults are set again here; the center slot keeps
                    // the provider set in initializeComplications.
                    if (lPos > 0) {
                        setDefaultSystemComplicationProvider(
                            EXTRA_LEFT,
                            COMPLICATION_VALUES[lPos - 1]
                        )
                    }
                    if (rPos > 0) {
                        setDefaultSystemComplicationProvider(
                            EXTRA_RIGHT,
                            COMPLICATION_VALUES[rPos - 1]
                        )
                    }

                    if (lPos > 0 || rPos > 0) {
                        retrieveInitialComplicationsData()
                    }

                    log(this@LordeRen, "wear", "mAnimationReceiver updateComplications")

                    // The ambient background is reloaded for the current face type, since onDraw
                    // replaced it with a canvas-sized copy and the type may have changed.
                    if (isDigital) {
                        mAmbientBackgroundBitmap =
                            BitmapFactory.decodeResource(resources, R.drawable.d_bg)
                    } else {
                        mAmbientBackgroundBitmap =
                            BitmapFactory.decodeResource(resources, R.drawable.a_bg)
                    }

                    this@Engine.invalidate()


                    // Reply payload, for example "donetrue" when only_shortcut is on.
                    val text = "done$isOnlyShortcut"

                    val mGoogleApiClient = GoogleApiClient.Builder(this@LordeRen)
                        .addApi(Wearable.API)
                        .build()

                    // await() blocks, so connecting and sending run on a new thread. Only the
                    // first connected node receives the message, on path /wear/done_slice; with no
                    // nodes, nothing is sent.
                    Thread(Runnable {

                        mGoogleApiClient.connect()
                        val nodes: NodeApi.GetConnectedNodesResult =
                            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await()
                        for (node in nodes.nodes) {
                            val sendMessageResult: MessageApi.SendMessageResult =
                                Wearable.MessageApi.sendMessage(
                                    mGoogleApiClient, node.id, "/wear/done_slice",
                                    text.toByteArray()
                                ).await()
                            if (sendMessageResult.status.isSuccess) {
                                mGoogleApiClient.disconnect()
                            }

                            break
                        }
                        mGoogleApiClient.disconnect()


                    }).start()
                    log(this@LordeRen, "wear", "mAnimationReceiver received message")
                }
                }

            }
        }

}
