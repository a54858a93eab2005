/*
 * Stand-in for ComplicationDrawable of the Wear OS support library, which no registry here
 * serves. It draws its data's short text centred in its bounds, in its active text colour and
 * typeface. Titles, icons, ranged values and the ambient style are taken and not drawn.
 */
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.wearable.complications.ComplicationData;
import android.text.TextPaint;

public class ComplicationDrawable extends android.graphics.drawable.Drawable {
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Context mContext;
    private ComplicationData mComplicationData;

    public ComplicationDrawable() {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFFFFFFFF);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setComplicationData(ComplicationData complicationData) {
        mComplicationData = complicationData;
        invalidateSelf();
    }

    public void setTextTypefaceActive(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

    public void setTextColorActive(int color) {
        mTextPaint.setColor(color);
    }

    public void setTitleTypefaceActive(Typeface typeface) {
    }

    public void setTextTypefaceAmbient(Typeface typeface) {
    }

    public void setTitleTypefaceAmbient(Typeface typeface) {
    }

    public void setTitleColorActive(int color) {
    }

    public void setIconColorActive(int color) {
    }

    public void setRangedValuePrimaryColorActive(int color) {
    }

    public void setTextColorAmbient(int color) {
    }

    public void setTitleColorAmbient(int color) {
    }

    public void setIconColorAmbient(int color) {
    }

    public void setRangedValuePrimaryColorAmbient(int color) {
    }

    public void draw(Canvas canvas, long currentTimeMillis) {
        Rect bounds = getBounds();
        // Neither the type nor isActive is checked here, so any data with a short text is drawn.
        // The library's renderer draws nothing for empty or inactive data.
        if (mComplicationData == null || mComplicationData.getShortText() == null || bounds.isEmpty()) {
            return;
        }
        CharSequence text = mComplicationData.getShortText().getText(mContext, currentTimeMillis);
        mTextPaint.setTextSize(bounds.height() / 3f);
        float baseline = bounds.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        canvas.drawText(text, 0, text.length(), bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, System.currentTimeMillis());
    }

    @Override
    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
