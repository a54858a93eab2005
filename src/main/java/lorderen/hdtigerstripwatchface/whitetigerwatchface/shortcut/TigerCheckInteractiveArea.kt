/*
 * Holds one corner's circular tap area: the caller places and sizes it, and taps are tested
 * against it by distance from the centre.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface.shortcut

/**
 * One corner's touch area: a circle around its touch centre, keyed by mKeyValue.
 */
class TigerCheckInteractiveArea(val mKeyValue: String) {

    var mCenterX = 0f
    var mCenterY = 0f
    private var mRadius = 0f

    /**
     * The radius is TOUCH_RADIUS design units at the given scale, so it grows with the screen.
     * Until this is called the radius is 0 and no tap is inside.
     */
    fun setTouchAreaPositions(x: Float, y: Float, scale: Float) {
        mCenterX = x
        mCenterY = y
        mRadius = TOUCH_RADIUS * scale
    }

    /**
     * The test is strictly less than the radius, so a tap exactly on the edge counts as outside.
     * At scale 454 / 1024 the radius is about 44.3 px: a tap 42 px away hits and one 47 px away
     * misses.
     */
    fun isInTouchArea(x: Int, y: Int): Boolean =
        Math.hypot((x - mCenterX).toDouble(), (y - mCenterY).toDouble()) < mRadius

    companion object {
        private const val TOUCH_RADIUS = 100f
    }
}
