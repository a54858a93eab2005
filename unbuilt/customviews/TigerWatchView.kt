/*
 * Renders a clock face inside an image view: a square background bitmap, optional complication
 * icons, then either three time-rotated hand bitmaps or hour, minute and date text, and optionally
 * curved shortcut labels over an overlay. onSizeChanged sizes the square face to the view, builds
 * a default face and replays the last preview call, so setAnalogPreview or setDigitalPreview may
 * be called before or after layout. Both preview methods scale asset positions and sizes from a
 * 1024-unit design space to face pixels and then call updateComplications to place the icon
 * bounds. onDraw reads a fresh Calendar on each frame, driven by the redraw animator, and every
 * drawing coordinate is in face-bitmap pixels after the canvas is shifted by offsetX and offsetY.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface.customviews

import animation.SpinInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import lorderen.hdtigerstripwatchface.whitetigerwatchface.R
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * faceBitmap must be set before the first onDraw, since onDraw dereferences it without a check;
 * onSizeChanged or either preview method sets it.
 */
class TigerWatchView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * Scale for the shortcut arc insets, set in onSizeChanged as widthsizefactor/600: a 360-pixel
     * face gives 0.6, so the top arcs sit 32 × 0.6 = 19.2 pixels inside the face edge.
     */
    private var unit = 0f

    companion object {
        const val ZERO = 0
    }

    /**
     * Replaced with a new instance at the start of each onDraw, so the hands and text always show
     * the time of the current frame.
     */
    lateinit var mCalendar: Calendar
    private var shortCutVisible: Boolean = false
    var leftComplicationDrawable: Drawable? = null
    var rightComplicationDrawable: Drawable? = null

    var leftValueDrawable: Drawable? = null
    var rightValueDrawable: Drawable? = null
    /**
     * Set only by updateComplications. In digital mode without bottomMode the right rect is empty,
     * so the right icon draws nothing.
     */
    private var leftComplicationRect: Rect? = null
    private var rightComplicationRect: Rect? = null

    /**
     * setDigitalPreview first builds this from "00:00" to measure the fixed text box; onDraw then
     * rebuilds it each frame from the real time text and centres it in that box.
     */
    lateinit var dynamicLayout_bottom: DynamicLayout
    /**
     * The "00:00" measurement from setDigitalPreview; it stays 0 until that call.
     */
    var dynamic_bottom_width: Int = ZERO
    var dynamic_bottom_height: Int = ZERO


    lateinit var dynamicLayout_hour: DynamicLayout
    var dynamic_hour_width: Int = ZERO
    var dynamic_hour_height: Int = ZERO


    lateinit var dynamicLayout_min: DynamicLayout
    var dynamic_min_width: Int = ZERO
    var dynamic_min_height: Int = ZERO



    /**
     * Set in onSizeChanged and read by onDraw only while shortCutVisible is true, so the shortcuts
     * need a completed size change first.
     */
    lateinit var overlay: Bitmap
    var mHourBitmap: Bitmap? = null
    var mMinuteBitmap: Bitmap? = null
    var mSecondBitmap: Bitmap? = null

    /**
     * Text size and colour come from setDigitalPreview and the typeface from setTypeFace; until
     * then the TextPaint defaults apply.
     */
    var timePaint = TextPaint()
    var datePaint = TextPaint()
    var shortCutPaint = TextPaint()
    /**
     * The face scaled to the square side; its width and height set the frame for hand rotation,
     * complication slots and the shortcut arcs.
     */
    private var faceBitmap: Bitmap?= null
    private var sourceBitmap: Bitmap?  = null
    private var offsetX = 0
    private var offsetY = 0

    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * The face side is 90% of the shorter view side.
     */
    private val sizeFactor =.9f
    /**
     * Side of the square face in pixels. It stays 0 until onSizeChanged, and while it is 0 the
     * preview methods use the loaded bitmap at its own size.
     */
    var widthsizefactor: Int= 0

    var context1: Context? = context
    var color = Color.parseColor("#892d39")
    var fontSize = 43
    /**
     * Default labels drawn along the shortcut arcs; the four setters below replace them.
     */
    var topShortcutLeft = "ALARM"
    var topShortcutRight = "CALENDER"
    var bottomShortcutLeft = "FLASH"
    var bottomShortcutRight = "FIND.PHONE"
    private var analog = true
    private val paint = Paint()

    private var complicationVisible =true

    var timeTextSize = 240
    var dateTextSize = 70
    var batteryTextSize = 60
    /**
     * Top of the left complication slot in digital mode without bottomMode, in face pixels once
     * setDigitalPreview has scaled it.
     */
    var com_y1 =200f
    var typeface: Typeface? = ResourcesCompat.getFont(context, R.font.almarai_regular)

    private var bottomMode =false
    /**
     * x1/y1 are the top-left of the hour box (or the "hh:mm" box in bottomMode), x2/y2 of the
     * minute box and x3/y3 of the date, all in face pixels.
     */
    var x1 = 0f
    var x2 = 0f
    var y1 = 0f
    var y2 = 0f
    var x3 = 0f
    var y3 = 0f
    /**
     * Distance in scaled pixels from the bottom edge of each hand bitmap up to its pivot. onDraw
     * places the bitmap from centreY − (height − offset) down to centreY + offset, so a 200-pixel
     * hand with offset 20 reaches 180 pixels above the centre and 20 below.
     */
    private var hourOffset =0;
    private var minuteOffset =0;
    private var secondOffset =0


    /**
     * The animated value is never read. The endless animation acts as a per-frame tick whose
     * callback calls invalidate, so the second hand and the text are redrawn without a timer. It
     * is cancelled when the view leaves its window and started again when it returns.
     */
    private val redrawAnimator = ValueAnimator.ofFloat(360f, 0f)

    /** The last preview call that completed, repeated by onSizeChanged to fit the new size. */
    private var preview: (() -> Unit)? = null

    /**
     * The animator starts at construction and again on each attach, so frames keep coming whether
     * or not the view is attached when a preview is set.
     */
    init {
        redrawAnimator.interpolator = SpinInterpolator()
        redrawAnimator.repeatCount = ValueAnimator.INFINITE
        redrawAnimator.repeatMode = ValueAnimator.RESTART
        redrawAnimator.addUpdateListener {
            invalidate()
        }
        redrawAnimator.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        redrawAnimator.start()
    }

    override fun onDetachedFromWindow() {
        redrawAnimator.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Layers are painted in order: face, complication frames and icons, then hands or text, then
     * the overlay with shortcut labels, so later layers cover earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        Log.d("DigitalClock"," onDraw")
        canvas.drawColor(Color.TRANSPARENT)
        super.onDraw(canvas)
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
        mCalendar = Calendar.getInstance()
        canvas.drawBitmap(faceBitmap!!, 0f, 0f, null)


        Log.d("isComplicationVisible","  ::"+complicationVisible)
        // A null drawable throws here and the exception is swallowed, so drawing stops at the
        // first missing one and those already painted stay.
        if(complicationVisible){
            try {
                leftComplicationDrawable!!.draw(canvas)
                leftValueDrawable!!.draw(canvas)
                rightComplicationDrawable!!.draw(canvas)
                rightValueDrawable!!.draw(canvas)
            }catch (exception: Exception){}

        }

        if (analog) {
            try {
                // Milliseconds make the second hand sweep smoothly: 12.5 seconds gives 12.5 × 6 =
                // 75°.
                val seconds = mCalendar.get(Calendar.SECOND) + mCalendar.get(Calendar.MILLISECOND) / 1000f
                val secRot = seconds * 6f

                // Whole minutes only, so the minute hand steps once a minute.
                val minutes = mCalendar.get(Calendar.MINUTE)
                val minRot = minutes * 6f

                // The hour hand gains half a degree per minute; Calendar.HOUR runs 0–11, so 3:30
                // gives 3 × 30 + 15 = 105°.
                val hourHandOffest = minutes / 2f

                val hours = mCalendar.get(Calendar.HOUR)
                val hrRot = hourHandOffest + hours * 30

                canvas.save()
                canvas.rotate(hrRot, (faceBitmap!!.width / 2).toFloat(), (faceBitmap!!.height / 2).toFloat())
                canvas.drawBitmap(
                        mHourBitmap!!,
                        (faceBitmap!!.width / 2).toFloat() - mHourBitmap!!.width / 2,
                        (faceBitmap!!.height / 2).toFloat() -(mHourBitmap!!.height-hourOffset),
                        Paint()
                )

                // Rotations add up on the canvas, so each later rotate subtracts the previous
                // angle and the net angle is the hand's own value.
                canvas.rotate(minRot - hrRot, (faceBitmap!!.width / 2).toFloat(), (faceBitmap!!.height / 2).toFloat())
                canvas.drawBitmap(
                        mMinuteBitmap!!,
                        (faceBitmap!!.width / 2).toFloat() - mMinuteBitmap!!.width / 2,
                        (faceBitmap!!.height / 2).toFloat() -(mMinuteBitmap!!.height-minuteOffset),
                        Paint()
                )

                canvas.rotate(secRot - minRot, (faceBitmap!!.width / 2).toFloat(), (faceBitmap!!.height / 2).toFloat())
                canvas.drawBitmap(
                        mSecondBitmap!!,
                        (faceBitmap!!.width / 2).toFloat() - mSecondBitmap!!.width / 2,
                        (faceBitmap!!.height / 2).toFloat() -(mSecondBitmap!!.height-secondOffset),
                        Paint()
                )
                canvas.restore()


            }catch (exception:Exception){
                // Every throw above comes after save, so the rotation is undone here.
                canvas.restore()
            }

        } else {
            // Two-digit 12-hour text; bottomMode shows hours and minutes on one line and skips the
            // separate minute box.
            var formatPatter = "hh"
            if(bottomMode){
                formatPatter = "hh:mm"
            }
            val sdf = SimpleDateFormat(formatPatter, Locale.getDefault())
            val currentDateandTime = sdf.format(mCalendar.time)

            if(bottomMode){
                val rectPaint = Paint()
                rectPaint.color=Color.TRANSPARENT

                // The box comes from the "00:00" measurement and is painted with a transparent
                // colour; only its centre is used, to centre the real text.
                val rect = Rect(x1.toInt(), y1.toInt(), (x1+dynamic_bottom_width).toInt(), (y1+ dynamic_bottom_height).toInt())
                Log.e("drawDigitalWatchFace", "drawDigitalWatchFace: " +dynamic_bottom_width+"____" + dynamic_bottom_height)
                canvas.drawRect(rect,rectPaint)

                // The layout width equals the measured text width, so the text stays on one line.
                // Centring: x1 = 100 and box width 300 give a centre of 250, and 280-pixel text
                // then starts at 110.
                dynamicLayout_bottom = DynamicLayout(currentDateandTime, timePaint, timePaint.measureText(currentDateandTime).toInt(), Layout.Alignment.ALIGN_NORMAL, 0F, 0F, false)
                val startXHour= rect.centerX() - (dynamicLayout_bottom.width / 2)
                Log.e("drawDigitalWatchFace", "rect.centerX(): " + rect.centerX()+"____"+ dynamicLayout_bottom.width)

                canvas.save()
                // y1 is the top of the text, since a Layout draws downward from its own top.
                canvas.translate(startXHour.toFloat(), y1)
                dynamicLayout_bottom.draw(canvas)
                canvas.restore()
            }else{
                val rectPaint = Paint()
                rectPaint.color=Color.TRANSPARENT

                // Same centring as above, against the box measured from "00".
                val rect = Rect(x1.toInt(), y1.toInt(), (x1+dynamic_hour_width).toInt(), (y1+ dynamic_hour_height).toInt())
                canvas.drawRect(rect,rectPaint)

                dynamicLayout_hour = DynamicLayout(currentDateandTime, timePaint, timePaint.measureText(currentDateandTime).toInt(), Layout.Alignment.ALIGN_NORMAL, 0F, 0F, false)
                val startXHour= rect.centerX() - (dynamicLayout_hour.width / 2)
                Log.e("drawDigitalWatchFace", "rect.centerX(): " + rect.centerX()+"____"+ dynamicLayout_hour.width)

                canvas.save()
                canvas.translate(startXHour.toFloat(), y1)
                dynamicLayout_hour.draw(canvas)
                canvas.restore()
            }

            if(!bottomMode){
                val sdfMin = SimpleDateFormat("mm", Locale.getDefault())
                val currentMinute = sdfMin.format(mCalendar.time)

                val rectPaintMin = Paint()
                rectPaintMin.color=Color.TRANSPARENT

                val rectMin = Rect(x2.toInt(), y2.toInt(), (x2+dynamic_min_width).toInt(), (y2+ dynamic_min_height).toInt())
                canvas.drawRect(rectMin,rectPaintMin)

                dynamicLayout_min = DynamicLayout(currentMinute, timePaint, timePaint.measureText(currentMinute).toInt(), Layout.Alignment.ALIGN_NORMAL, 0F, 0F, false)

                val startXMin= rectMin.centerX() - (dynamicLayout_min.width / 2)
                Log.e("drawDigitalWatchFace", "rect.centerX(): " + rectMin.centerX()+"____"+ dynamicLayout_min.width)

                canvas.save()
                canvas.translate(startXMin.toFloat(), y2)
                dynamicLayout_min.draw(canvas)
                canvas.restore()
            }
            // Gives text such as "Mar,Tue 05", from mCalendar, which is taken anew each frame.
            var formatDatePatter = "MMM,EE dd"
            val sdfDate = SimpleDateFormat(formatDatePatter, Locale.getDefault())
            val currentDate = sdfDate.format(mCalendar.time)
            // The date is not centred; its top-left corner is placed at x3, y3.
            val dynamicDateLayout = DynamicLayout(currentDate, datePaint, datePaint.measureText(currentDate).toInt(), Layout.Alignment.ALIGN_NORMAL, 0F, 0F, false)

            canvas.save()
            canvas.translate(x3, y3)
            dynamicDateLayout.draw(canvas)
            canvas.restore()
        }

        // The overlay is scaled to the face size, so drawing it at the origin covers the face
        // exactly.
        if (shortCutVisible) {
            canvas.drawBitmap(overlay, 0f, 0f, null)
            // This holds the face width, the full diameter, so each arc's bounding square is the
            // face inset on all sides by the arc inset.
            val radius = faceBitmap!!.width.toFloat()
            val centerX = faceBitmap!!.width / 2f
            val centerY = faceBitmap!!.height / 2f
            val path = Path()
            val pathRadius = 32f *unit
            // An arc from −20° sweeping 40° is centred on the right side of the circle. The canvas
            // rotation below moves it to the upper corners.
            path.addArc(
                RectF(
                    pathRadius,
                    pathRadius,
                    radius - pathRadius,
                    radius - pathRadius
                ),
                -20f,
                40f
            )
            val path1 = Path()
            val rightPathRadius = 18f *unit
            // The bottom arcs sit nearer the rim (18 units against 32) and are centred on the left
            // side. Their negative sweep runs counter-clockwise, so after rotation the text reads
            // left to right across the bottom instead of upside down.
            path1.addArc(
                RectF(
                    rightPathRadius,
                    rightPathRadius,
                    radius - rightPathRadius,
                    radius - rightPathRadius
                ),
                200f,
                -40f
            )
            canvas.save()
            // Rotating by −135° puts the first arc at the upper left and the second at the lower
            // right; the further 90° below moves them to the upper right and lower left.
            canvas.rotate(-135f, centerX, centerY)
            canvas.drawTextOnPath(topShortcutLeft, path, 0f, 0f, shortCutPaint)
            // In digital mode the bottom-right label is omitted, the top-right label shows only in
            // bottomMode, and the bottom-left label only outside it.
            if(analog){
                canvas.drawTextOnPath(bottomShortcutRight, path1, 0f, 0f, shortCutPaint)
            }
            canvas.save()
            canvas.rotate(90f, centerX, centerY)
            if(analog || bottomMode){
                canvas.drawTextOnPath(topShortcutRight, path, 0f, 0f, shortCutPaint)
            }
            if(analog || !bottomMode){
                canvas.drawTextOnPath(bottomShortcutLeft, path1, 0f, 0f, shortCutPaint)

            }


            canvas.restore()
        }

    }

    /**
     * Example: a 1080×1920 view gives size 1080, face 972, unit 1.62, offsetX 54 and offsetY 474.
     * A width of 0 or less falls back to 320.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Log.d("DigitalClock"," size is change::")
        viewWidth=w
        viewHeight=h
        Log.d("DigitalClock"," width::${viewWidth}")
        Log.d("DigitalClock"," height::${viewHeight}")
        val size = if (viewWidth <= 0) 320 else if (viewWidth > viewHeight) viewHeight else viewWidth
        widthsizefactor = (size*sizeFactor).toInt()
        unit = widthsizefactor/600f
        val screenWidth = viewWidth.toFloat()
        val screenHeight = viewHeight.toFloat()
        Log.d("DigitalClock"," config::")
        // Every resize rebuilds the face from the bundled background; a preview call made earlier
        // is then repeated at the end, so its face, hands and complications fit the new size.
        sourceBitmap =
            (ResourcesCompat.getDrawable(resources,R.drawable.bg,null) as BitmapDrawable?)!!.bitmap
        shortCutPaint = TextPaint()
        shortCutPaint.setColor(Color.WHITE)
        // The shortcut text size is fontSize/6.1 dp, so about 7.05 dp for the default 43, with the
        // pixel value cut to a whole number.
        shortCutPaint.setTextSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                fontSize / 6.1f,
                resources.displayMetrics
            ).toInt()
                .toFloat()
        )
        val typeface = ResourcesCompat.getFont(context1!!, R.font.yeseva_one_regular)
        shortCutPaint.setTypeface(typeface)
        mCalendar = Calendar.getInstance()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = 0x75000000

        paint.strokeWidth = 5F
        paint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            fontSize.toFloat(),
            resources.displayMetrics
        ).toInt()
            .toFloat()

        paint.typeface = this.typeface
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        // The bundled background is scaled with filtering to the square side; the aspect ratio is
        // not kept.
        faceBitmap =Bitmap.createScaledBitmap(sourceBitmap!!,widthsizefactor,widthsizefactor,true)
        overlay = (resources.getDrawable(R.drawable.shortvut_overlay) as BitmapDrawable).bitmap
        // Scaled to the face size so onDraw can draw it at the face origin.
        overlay = Bitmap.createScaledBitmap(overlay,faceBitmap!!.width , faceBitmap!!.height, true)

        offsetX = ((screenWidth-faceBitmap!!.width)/2).toInt()
        offsetY = ((screenHeight-faceBitmap!!.height)/2).toInt()

        // Places the default icons; it does nothing until the complication frames have been set by
        // a preview call, because updateComplications needs them to be non-null.
        updateComplications(R.drawable.com_battery, R.drawable.com_steps, "#ffffff")
        // The replay runs after the defaults, so a previewed face and its complications replace
        // them.
        preview?.invoke()

    }


    /**
     * If the asset cannot be loaded, the method returns early and leaves typeface and both paints
     * unchanged.
     */
    fun setTypeFace(font: String) {
        typeface = try {
            Typeface.createFromAsset(this.context.assets, font)
        } catch (exception: Exception) {
            Log.e("app", " type face exception::" + exception.message)
            return
        }
        try {
            timePaint.typeface = typeface
            datePaint.typeface = typeface
        } catch (ignored: Exception) {
        }
    }

    /**
     * Only IOException is caught and turned into null; other exceptions reach the caller, and a
     * stream that cannot be decoded gives null from BitmapFactory.
     */
    fun loadBitmap(context: Context, imageName: String?): Bitmap? {
        Log.d("LoadingImage", " image name::$imageName")
        return try {
            // Get the AssetManager
            val assetManager = context.assets
            // Open the image file as a stream
            val inputStream = assetManager.open(imageName!!)
            // Decode the stream into a Bitmap, closing it afterwards
            inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            // Handle exceptions (file not found, etc.)
           Log.d("LoadingImage","Error reading the image")
            null
        }
    }

    /**
     * inDensity = 240 makes the decoder treat the image as 240 dpi and scale it to the display
     * density, so on a 480 dpi screen it decodes at twice its pixel size.
     */
    fun loadDrawable(context: Context, imageName: String?): Drawable? {
        try {
            val assetManager = context.assets
            val inputStream = assetManager.open(imageName!!)
            val outTypedValue = BitmapFactory.Options()
            outTypedValue.inDensity = 240

            return inputStream.use { Drawable.createFromResourceStream(
                context.resources,
                null,
                it,
                null
                ,outTypedValue
            ) }
        } catch (e: IOException) {
            Log.d("DigitalClockView", "Error reading the image")
            return null
        }

    }

    /**
     * The arguments are resource ids of the value icons, drawn over the complication frames and
     * tinted with the colour. Bounds are in face pixels. The method also needs
     * rightComplicationDrawable to be non-null once the left frame and the face exist.
     */
    fun updateComplications(
        leftComplicationDrawa: Int,
        rightComplicationDrawa: Int,
        color: String
    ) {
        Log.e("setComplicationBound", "00000----: $leftComplicationDrawa")
        Log.e("setComplicationBound", "11111----: $rightComplicationDrawa")
        if(faceBitmap!=null && leftComplicationDrawable!=null){
            Log.d("DigitalClockView"," height::${leftComplicationDrawable!!.intrinsicHeight}")
            Log.d("DigitalClockView"," width::${leftComplicationDrawable!!.intrinsicWidth}")
            // Slots are square and sized from the face width: a 972-pixel face gives 216 in
            // digital mode and 194 in analog mode.
            val width = if(!analog){ (faceBitmap!!.width/4.5).toInt()}else{faceBitmap!!.width/5}
            val height = if(!analog){ (faceBitmap!!.width/4.5).toInt()}else{faceBitmap!!.width/5}
            if(!analog){
                if(!bottomMode){
                    // The slot sits over the hour text, centred on the measured "00" width and
                    // raised by a sixth of its height. dynamicLayout_hour must already be built,
                    // as setDigitalPreview ensures, and it has scaled com_y1 to face pixels.
                    val rectLeftTop = com_y1 - (dynamicLayout_hour.height/6f)
                    val leftX = x1+(dynamicLayout_hour.width/2)-(width/2)
                    leftComplicationRect = Rect(
                        leftX.toInt(),
                        rectLeftTop.toInt(),
                        (leftX+width).toInt(),
                        (rectLeftTop+height).toInt()
                    )
                    rightComplicationRect = Rect(0, 0, 0, 0)
                }else{
                    // In bottomMode both slots are centred vertically on the "00:00" box. Their x
                    // positions are fixed pixel amounts from the face edges and do not scale with
                    // the face.
                    val rectLeftTop = y1 + (dynamicLayout_bottom.height/2)-(height/2)
                    val leftX = 42.5f
                    val rightX = faceBitmap!!.width - width - 31.481482f

                    leftComplicationRect = Rect(
                        leftX.toInt(),
                        rectLeftTop.toInt(),
                        (leftX+width).toInt(),
                        (rectLeftTop+height).toInt()
                    )
                    rightComplicationRect = Rect(
                        rightX.toInt(),
                        rectLeftTop.toInt(),
                        (rightX+width).toInt(),
                        (rectLeftTop+height).toInt()
                    )
                }
            }else{
                // For a 972-pixel face with 194-pixel slots, left = 778/2.9 → 268 and right =
                // 778/1.4 → 555. Both slots sit 15 dp above the face bottom.
                val marginbottom = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    15f,
                    resources.displayMetrics
                ).toInt()
                val rectboLeft = ((faceBitmap!!.width -width)/2.9).toInt()
                val rectboTop = faceBitmap!!.height - height -marginbottom
                leftComplicationRect =  Rect(
                    rectboLeft ,
                    rectboTop  ,
                    rectboLeft+width,
                    rectboTop+height
                )

                val rectboRight = ((faceBitmap!!.width -width)/1.4 ).toInt()
                val rectboTopRight = faceBitmap!!.height - height -marginbottom
                rightComplicationRect =  Rect(
                    rectboRight,
                    rectboTopRight ,
                    rectboRight+width,
                    rectboTopRight+height
                )

            }


            // SRC_IN keeps the icon's alpha and replaces its colours with the given colour;
            // Color.parseColor throws for a string it cannot parse.
            leftValueDrawable = resources.getDrawable(leftComplicationDrawa)
            leftValueDrawable!!.setColorFilter(android.graphics.Color.parseColor(color), android.graphics.PorterDuff.Mode.SRC_IN)
            // Each frame and its value icon share one rect, and onDraw paints the icon after its
            // frame, so the icon lies on top.
            leftComplicationDrawable!!.setBounds(leftComplicationRect!!)
            leftValueDrawable!!.setBounds(leftComplicationRect!!)

            rightValueDrawable = resources.getDrawable(rightComplicationDrawa)
            rightValueDrawable!!.setColorFilter(android.graphics.Color.parseColor(color), android.graphics.PorterDuff.Mode.SRC_IN)
            rightComplicationDrawable!!.setBounds(rightComplicationRect!!)
            rightValueDrawable!!.setBounds(rightComplicationRect!!)
        }else{
            Log.d("DigitalClockView"," drawble is null")
        }

    }

    /**
     * A left or right id of 0 selects the bundled frame; any other value loads the one
     * complication asset for that side. The *CenterX values are pivot offsets measured in the
     * unscaled hand bitmaps.
     */
    fun setAnalogPreview(
        bg: String,
        hour: String,
        minute: String,
        second: String,
        complication: String,
        hourCenterX: Int,
        minuteCenterX: Int,
        secondCenterX: Int,
        leftComplicationDrawa: Int,
        rightComplicationDrawa: Int,
        complicationDrawablepath: Int,
        rightcomplicationDrawablepath: Int,
        color: String
    ) {
        Log.e("setAnalogPreview", "setAnalogPreview: " + leftComplicationDrawa + "____" + rightComplicationDrawa)
        val left = if (leftComplicationDrawa == 0) {
            resources.getDrawable(R.drawable.digital_comp)
        } else {
            loadDrawable(context, complication);
        }
        leftComplicationDrawable = left

        val right = if (rightComplicationDrawa == 0) {
            resources.getDrawable(R.drawable.digital_comp)
        } else {
            loadDrawable(context, complication);
        }

        rightComplicationDrawable = right

        analog = true
        var bitmap: Bitmap? = null
        try {
            bitmap = loadBitmap(context, bg)
        }catch (exception:Exception){

        }

        sourceBitmap = bitmap
        // Before layout the side is 0, so the bitmap is used at its own size; the replay from
        // onSizeChanged rescales it later.
        if (widthsizefactor != 0) {
            faceBitmap = Bitmap.createScaledBitmap(
                    bitmap!!,
                    widthsizefactor,
                    widthsizefactor,
                    false
            )
        } else {
            faceBitmap = bitmap
        }

        // Before layout viewWidth is 0 and these offsets come out negative; the replay after a
        // size change recomputes them.
        offsetX = (viewWidth - faceBitmap!!.width) / 2
        offsetY = (viewHeight - faceBitmap!!.height) / 2
        mHourBitmap = loadBitmap(context, hour)
        mMinuteBitmap = loadBitmap(context, minute)
        mSecondBitmap = loadBitmap(context, second)
        val faceWidthSizeFactor = faceBitmap!!.width
        val faceHeightSizeFactorySize = faceBitmap!!.height
        val hourHandWidthFactor = mHourBitmap!!.width
        val hourHandHeightFactor = mHourBitmap!!.height
        // Hand assets are sized for a 1024-pixel face. Multiplying before dividing keeps the
        // integer result from rounding to 0.
        val newHourWidth = hourHandWidthFactor * faceWidthSizeFactor / 1024
        val newHourHeight = hourHandHeightFactor * faceHeightSizeFactorySize / 1024
        // Computed before scaling, while the height is still the original. For a 400-pixel hand on
        // a 972-pixel face, newHourHeight = 379, so a centre of 40 becomes an offset of 37.
        hourOffset = (hourCenterX * newHourHeight)/mHourBitmap!!.height
        mHourBitmap = Bitmap.createScaledBitmap(mHourBitmap!!, newHourWidth, newHourHeight, true)
        val minuteHandWidthFactor = mMinuteBitmap!!.width
        val minuteHandHeightFactor = mMinuteBitmap!!.height
        val newMinuteWidth = minuteHandWidthFactor * faceWidthSizeFactor / 1024
        val newMinuteHeight = minuteHandHeightFactor * faceHeightSizeFactorySize / 1024
        minuteOffset = (minuteCenterX * newMinuteHeight)/mMinuteBitmap!!.height
        mMinuteBitmap = Bitmap.createScaledBitmap(mMinuteBitmap!!, newMinuteWidth, newMinuteHeight, true)
        val secondHandWidthFactor = mSecondBitmap!!.width
        val secondHandHeightFactor = mSecondBitmap!!.height
        val newSecondWidth = secondHandWidthFactor * faceWidthSizeFactor / 1024
        val newSecondHeight = secondHandHeightFactor * faceHeightSizeFactorySize / 1024
        secondOffset = (secondCenterX * newSecondHeight)/mSecondBitmap!!.height
        mSecondBitmap = Bitmap.createScaledBitmap(mSecondBitmap!!, newSecondWidth, newSecondHeight, true)

        updateComplications(complicationDrawablepath,rightcomplicationDrawablepath,color)
        // Stored only after every step above succeeds, so if a step throws, the previous replay
        // stays in place.
        preview = { setAnalogPreview(bg, hour, minute, second, complication, hourCenterX, minuteCenterX, secondCenterX,
            leftComplicationDrawa, rightComplicationDrawa, complicationDrawablepath, rightcomplicationDrawablepath, color) }

        invalidate()

    }

    fun setDigitalPreview(
        resource: String,
        font: String,
        ratioComplicationY: Float,
        ratioTimeX: Float,
        ratioTimeY: Float,
        ratioMinuteX: Float,
        ratioMinuteY: Float,
        ratioDateX: Float,
        ratioDateY: Float,
        timeAppSize: Int,
        dateAppSize: Int,
        leftComplicationDrawa: Int,
        rightComplicationDrawa: Int,
        textColor: String,
        isbottom: Boolean
    ) {
        analog = false
        // Digital mode always uses the bundled frame for both slots; the two id arguments pick
        // only the tinted value icons.
        rightComplicationDrawable = (resources.getDrawable(R.drawable.digital_comp))
        leftComplicationDrawable = (resources.getDrawable(R.drawable.digital_comp))

        bottomMode = isbottom


        var bitmap: Bitmap? = null
        try {
            val drawable = loadDrawable(context, resource)
             bitmap= ( drawable as BitmapDrawable).bitmap
        }catch (ignore:Exception){

        }
          // If the asset cannot be loaded or is not a bitmap drawable, the bundled background is
          // used instead.
          if(bitmap==null){
              val drawable = resources.getDrawable(R.drawable.bg)
              bitmap = ( drawable  as BitmapDrawable).bitmap
          }

        sourceBitmap = bitmap
        if (widthsizefactor != 0) {
            faceBitmap =
                Bitmap.createScaledBitmap(
                    bitmap!!,
                    widthsizefactor,
                    widthsizefactor,
                    false
                )
        } else {
            faceBitmap = bitmap
        }

        offsetX = (viewWidth - faceBitmap!!.width) / 2
        offsetY = (viewHeight - faceBitmap!!.height) / 2



        val widthSizeFactory = faceBitmap!!.width
        val heightSizeFactory = faceBitmap!!.height
        Log.e("app", " width1::" + widthSizeFactory)
        Log.e("app", "  view y1::" + ratioTimeY)


        // Design units map to face pixels: on a 972-pixel face, a ratio of 200 gives 200 ×
        // 972/1024 = 189.84.
        com_y1 = (heightSizeFactory * ratioComplicationY) / 1024
        x1 = (widthSizeFactory * ratioTimeX) / 1024
        y1 = (heightSizeFactory * ratioTimeY) / 1024
        x3 = (widthSizeFactory * ratioDateX) / 1024
        y3 = (heightSizeFactory * ratioDateY) / 1024
        x2 = (widthSizeFactory * ratioMinuteX) / 1024
        y2 = (heightSizeFactory * ratioMinuteY) / 1024
        Log.e("app", "  after scale y1::" + ratioTimeY)

        // The typeface is set before measuring, so the "00" and "00:00" boxes use the new font's
        // widths.
        setTypeFace(font)
        timePaint.setColor(Color.parseColor(textColor))
        datePaint.setColor(Color.parseColor(textColor))
        // Integer division happens before the conversion: 972 × 240/1024 gives 227, not 227.8.
        timePaint.setTextSize((widthSizeFactory * timeAppSize / 1024).toFloat())
        datePaint.setTextSize((widthSizeFactory * dateAppSize / 1024).toFloat())


        // These measurement layouts must exist before updateComplications, which reads the height
        // and width of dynamicLayout_hour or dynamicLayout_bottom to place the slots.
        dynamicLayout_bottom = DynamicLayout(
            "00:00",
            timePaint,
            timePaint.measureText("00:00").toInt(),
            Layout.Alignment.ALIGN_NORMAL,
            0F,
            0F,
            false
        )
        dynamic_bottom_width = dynamicLayout_bottom.width
        dynamic_bottom_height = dynamicLayout_bottom.height

        dynamicLayout_hour = DynamicLayout(
            "00",
            timePaint,
            timePaint.measureText("00").toInt(),
            Layout.Alignment.ALIGN_NORMAL,
            0F,
            0F,
            false
        )
        dynamic_hour_width = dynamicLayout_hour.width
        dynamic_hour_height = dynamicLayout_hour.height

        dynamicLayout_min = DynamicLayout(
            "00",
            timePaint,
            timePaint.measureText("00").toInt(),
            Layout.Alignment.ALIGN_NORMAL,
            0F,
            0F,
            false
        )
        dynamic_min_width = dynamicLayout_min.width
        dynamic_min_height = dynamicLayout_min.height


        updateComplications(leftComplicationDrawa, rightComplicationDrawa, textColor)
        preview = { setDigitalPreview(resource, font, ratioComplicationY, ratioTimeX, ratioTimeY, ratioMinuteX, ratioMinuteY,
            ratioDateX, ratioDateY, timeAppSize, dateAppSize, leftComplicationDrawa, rightComplicationDrawa, textColor, isbottom) }
        invalidate()
    }

    /**
     * These four setters do not invalidate or recompute complication bounds; the redraw animator
     * shows the change on its next frame, and the slots keep the bounds from the last
     * updateComplication call.
     */
    fun setAnalog(analog: Boolean) {
        this.analog = analog
    }

    fun setBottom(bottomMode: Boolean) {
        this.bottomMode = bottomMode
    }

    fun setComplicationVisible(complicationVisible: Boolean) {
        this.complicationVisible = complicationVisible
    }

    fun setShortCutVisible(shortCutVisible: Boolean) {
        this.shortCutVisible = shortCutVisible
    }

    /**
     * The label appears only while shortcuts are visible and, in digital mode, only in the modes
     * onDraw allows.
     */
    fun setBottomLeft(bottomLeft: String) {
        bottomShortcutLeft =bottomLeft
        invalidate()
    }
    fun setBottomRight(bottomRight: String) {
        bottomShortcutRight= bottomRight
        invalidate()
    }

    fun setTopLeft(topLeft: String) {
        topShortcutLeft=topLeft
        invalidate()
    }

    fun setTopRight(topRight: String) {
        topShortcutRight= topRight
        invalidate()
    }


}
