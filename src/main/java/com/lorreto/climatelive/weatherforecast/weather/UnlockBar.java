/*
 * Builds a slide-to-unlock bar entirely in code. The constructor adds a centered arrow hint and a
 * round thumb laid out at the track's left edge. Touch events move the thumb through translationX,
 * clamped to the track, and every release animates it back to 0. Releasing with the thumb at the
 * far end also calls the unlock listener. The hint fades only after setAnimationImage has been
 * called.
 */
package com.lorreto.climatelive.weatherforecast.weather;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Slide-to-unlock bar: a round thumb on a rounded track. Dragging the thumb to the end of the track and letting
 * it go unlocks; letting it go before sends it back to the start.
 */
public class UnlockBar extends FrameLayout {
    private static final long RETURN_DURATION = 200;
    private static final long HINT_DURATION = 900;

    private final View thumb;
    private final TextView hint;
    private final int thumbMargin;
    private OnUnlockListener onUnlockListener;
    private boolean dragging;
    private float touchOffsetX;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The thumb is 48dp and the margin 4dp. A corner radius of half the thumb plus the margin
        // makes the track ends semicircles when the bar is thumb plus two margins high, for
        // example a radius of 28dp for a 56dp bar.
        int thumbSize = Math.round(48 * density);
        thumbMargin = Math.round(4 * density);

        GradientDrawable track = new GradientDrawable();
        track.setColor(Color.argb(64, 0, 0, 0));
        track.setStroke(Math.round(density), Color.argb(160, 255, 255, 255));
        track.setCornerRadius(thumbSize / 2f + thumbMargin);
        setBackgroundDrawable(track);

        hint = new TextView(context);
        hint.setText("\u203A \u203A \u203A");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        GradientDrawable thumbShape = new GradientDrawable();
        thumbShape.setShape(GradientDrawable.OVAL);
        thumbShape.setColor(Color.WHITE);
        thumb = new View(context);
        thumb.setBackgroundDrawable(thumbShape);
        LayoutParams thumbParams = new LayoutParams(thumbSize, thumbSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        thumbParams.setMargins(thumbMargin, thumbMargin, thumbMargin, thumbMargin);
        addView(thumb, thumbParams);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    /** Starts the hint animation: the arrows on the track fade in and out, pointing the way to slide. */
    public void setAnimationImage() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(HINT_DURATION);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        hint.startAnimation(animation);
    }

    /**
     * thumb.getRight() is the laid-out edge without translation, so this is how far the thumb can
     * still travel. For example, at density 1 a 300px bar gives the thumb left 4 and right 52, so
     * the maximum is 300-4-52 = 244px.
     */
    private float maxThumbTranslation() {
        return getWidth() - thumbMargin - thumb.getRight();
    }

    private void moveThumb(float x) {
        // Subtracting touchOffsetX keeps the spot where the finger grabbed the thumb under the
        // finger, and the clamp holds the thumb between the start and the end.
        thumb.setTranslationX(Math.max(0, Math.min(x - touchOffsetX, maxThumbTranslation())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the horizontal span of the thumb where it is now drawn is tested. A press
                // anywhere else returns false, so the bar does not take the gesture.
                float left = thumb.getLeft() + thumb.getTranslationX();
                if (event.getX() < left || event.getX() > left + thumb.getWidth()) {
                    return false;
                }
                // Stops a running return animation so that the new drag starts from where the
                // thumb is now.
                thumb.animate().cancel();
                dragging = true;
                // For example, a press at x=30 with translation 0 gives an offset of 30, and
                // moving to x=130 then sets the translation to 100.
                touchOffsetX = event.getX() - thumb.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean atEnd = false;
                // Only ACTION_UP is evaluated; a CANCEL always sends the thumb back without
                // unlocking.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveThumb(event.getX());
                    // The comparison is made after clamping, so only reaching the very end counts:
                    // with a maximum of 244, a release at 243 just returns the thumb.
                    atEnd = thumb.getTranslationX() >= maxThumbTranslation();
                }
                // The thumb slides back on every release, including the one that unlocks.
                thumb.animate().translationX(0).setDuration(RETURN_DURATION).start();
                if (atEnd) {
                    onUnlockListener.onUnlock();
                }
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is in
                // progress.
                return dragging;
        }
    }
}
