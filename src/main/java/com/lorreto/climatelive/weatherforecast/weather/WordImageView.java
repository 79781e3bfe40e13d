package com.lorreto.climatelive.weatherforecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image button that writes its content description over its image, so that a button whose image is a plain
 * stand-in shape still says what it does. The word wraps at its spaces and gets smaller until it fits the view.
 */
public class WordImageView extends ImageView {
    private static final float WORD_SIZE_SP = 11;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout lines;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black text at alpha 222 of 255.
        paint.setColor(Color.argb(222, 0, 0, 0));
    }

    /** Lays the word out once for the view's size, not on every draw. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The word is read only here, so a content description set later shows only after the next
        // size change.
        CharSequence word = getContentDescription();
        lines = null;
        // With no word or a zero width nothing is drawn over the image.
        if (word == null || w == 0) {
            return;
        }
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, WORD_SIZE_SP, getResources().getDisplayMetrics());
        // Starts at 11 sp and shrinks 1 px a step until the lines fit the height and no word is
        // wider than the view; once the next size would be 1 px or less, the last layout is kept
        // even if it overflows.
        do {
            paint.setTextSize(size--);
            // StaticLayout breaks a word that is too wide for the width inside the word; fitsWidth
            // rejects such sizes so words stay whole.
            lines = new StaticLayout(word, paint, w, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        } while (size > 1 && (lines.getHeight() > h || !fitsWidth(word, w)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lines == null) {
            return;
        }
        canvas.save();
        // Centres the block vertically; a block taller than the view starts above its top.
        canvas.translate(0, (getHeight() - lines.getHeight()) / 2f);
        lines.draw(canvas);
        canvas.restore();
    }

    private boolean fitsWidth(CharSequence word, int width) {
        // Each space-separated word is measured alone at the current text size.
        for (String part : word.toString().split(" ")) {
            if (paint.measureText(part) > width) {
                return false;
            }
        }
        return true;
    }
}
