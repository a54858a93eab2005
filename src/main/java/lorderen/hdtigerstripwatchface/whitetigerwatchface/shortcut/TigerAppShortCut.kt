/*
 * Keeps the four corner tap areas and each corner's app position. The positions are read from the
 * preferences file named after the app, once at construction and again whenever getCurrentValue is
 * called. The caller gives the surface size through setProperties and places each area's centre on
 * its TigerCheckInteractiveArea. drawOvalShortcut then labels the shown corners on arcs around the
 * surface centre. executeShortcut starts a named activity and reports a missing one with a toast.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface.shortcut

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import lorderen.hdtigerstripwatchface.whitetigerwatchface.LordeRen
import lorderen.hdtigerstripwatchface.whitetigerwatchface.R
import lorderen.hdtigerstripwatchface.whitetigerwatchface.toast

/**
 * The four corner shortcuts: their touch areas, the app type each corner's position picks, and
 * their labels.
 */
class TigerAppShortCut(private val context: Context) {

    val mShortcutTLeft = TigerCheckInteractiveArea("SHORTCUT_TLEFT")
    val mShortcutTRight = TigerCheckInteractiveArea("SHORTCUT_TRIGHT")
    val mShortcutBLeft = TigerCheckInteractiveArea("SHORTCUT_BLEFT")
    val mShortcutBRight = TigerCheckInteractiveArea("SHORTCUT_BRIGHT")
    /**
     * Keyed by each area's mKeyValue. A linked map iterates in insertion order: top-left,
     * top-right, bottom-left, bottom-right.
     */
    val mInteractiveAreas = linkedMapOf(
        mShortcutTLeft.mKeyValue to mShortcutTLeft,
        mShortcutTRight.mKeyValue to mShortcutTRight,
        mShortcutBLeft.mKeyValue to mShortcutBLeft,
        mShortcutBRight.mKeyValue to mShortcutBRight
    )

    // Positions are app types 1 to 10, as onTapCommand launches them.
    var tlPos = 1
    var trPos = 2
    var blPos = 4
    var brPos = 3
    private var type = 0

    var isRound = true
    var scale = 0f
    var width = 0
    var height = 0

    /**
     * This runs after the field initialisers, so the stored values replace the defaults above at
     * once. getInt's own defaults, 1, 2, 4 and 3, take effect only when a key is missing.
     */
    init {
        getCurrentValue()
    }

    /**
     * Reads the corner positions again from the preferences the listener service writes.
     */
    fun getCurrentValue() {
        val preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
        tlPos = preferences.getInt("tl_position", 1)
        trPos = preferences.getInt("tr_position", 2)
        blPos = preferences.getInt("bl_position", 4)
        brPos = preferences.getInt("br_position", 3)
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun getType(): Int = type

    /**
     * drawLabel measures from width / 2 and height / 2, so set the surface size before drawing. At
     * the starting sizes of 0, every arc is centred on the top-left corner.
     */
    fun setProperties(isRound: Boolean, scale: Float, width: Int, height: Int) {
        this.isRound = isRound
        this.scale = scale
        this.width = width
        this.height = height
    }

    /**
     * Starts the given activity in a new task; says so when the app is not installed.
     */
    fun executeShortcut(packageName: String, className: String) {
        val intent = Intent(Intent.ACTION_MAIN)
            .setClassName(packageName, className)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The message is posted to the main thread, so it shows after this method has
            // returned.
            toast(context, "App not found")
        }
    }

    /**
     * Draws each shown corner's label on an arc through its touch centre. The corners that
     * onTapCommand maps to type 11 in this layout get no label.
     */
    fun drawOvalShortcut(
        engine: LordeRen.Engine,
        canvas: Canvas,
        paint: TextPaint,
        isBottom: Boolean,
        isDigital: Boolean
    ) {
        // Analog shows all four labels. Digital with the bottom layout shows top-left and
        // top-right, and digital with the top layout shows top-right and bottom-right.
        if (!isDigital || isBottom) drawLabel(canvas, paint, mShortcutTLeft, tlPos)
        drawLabel(canvas, paint, mShortcutTRight, trPos)
        if (!isDigital) drawLabel(canvas, paint, mShortcutBLeft, blPos)
        if (!isDigital || !isBottom) drawLabel(canvas, paint, mShortcutBRight, brPos)
    }

    private fun drawLabel(canvas: Canvas, paint: TextPaint, area: TigerCheckInteractiveArea, position: Int) {
        // Positions 1 to 10 index LABELS. Position 0, 11 or any other value finds no label and
        // draws nothing.
        val label = LABELS.getOrNull(position - 1) ?: return
        val centerX = width / 2f
        val centerY = height / 2f
        // The radius and angle are the polar form of the touch centre about the surface centre.
        // Example: on a 454 px surface a centre at (100, 100) gives dx = dy = -127, a radius of
        // about 179.6 and an angle of -135 degrees.
        val radius = Math.hypot((area.mCenterX - centerX).toDouble(), (area.mCenterY - centerY).toDouble()).toFloat()
        // Screen y grows downward, so negative angles lie above the centre and positive ones below
        // it.
        val angle = Math.toDegrees(Math.atan2((area.mCenterY - centerY).toDouble(), (area.mCenterX - centerX).toDouble())).toFloat()
        val path = Path()
        val oval = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        // Upper labels run clockwise and lower ones counter-clockwise, so both read upright.
        if (angle < 0) {
            // Example: an angle of -135 gives an arc from -165 to -105 degrees, 60 degrees wide
            // with the touch centre in its middle.
            path.addArc(oval, angle - LABEL_SWEEP / 2, LABEL_SWEEP)
        } else {
            // Example: an angle of 135 gives an arc from 165 back to 105 degrees, the same width
            // traced the other way.
            path.addArc(oval, angle + LABEL_SWEEP / 2, -LABEL_SWEEP)
        }
        paint.textAlign = Paint.Align.CENTER
        // Centre alignment puts the label's middle at the arc's middle. The vertical offset moves
        // the baseline a third of the text size below the path in its direction of travel, so the
        // letters lie across the arc rather than stand on it.
        canvas.drawTextOnPath(label, path, 0f, paint.textSize / 3, paint)
    }

    companion object {
        /**
         * The width of each label arc, in degrees.
         */
        private const val LABEL_SWEEP = 60f
        private val LABELS = arrayOf(
            "ALARM", "CALENDER", "FIND.PHONE", "FLASH", "MAPS",
            "PLAY STORE", "SETTINGS", "STOPWATCH", "TIMER", "TRANSLATE"
        )
    }
}
