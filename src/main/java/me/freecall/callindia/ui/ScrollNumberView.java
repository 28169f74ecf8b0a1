package me.freecall.callindia.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import animation.Interpolators;

/**
 * Three reels of digits, like a slot machine. setNumbers gives the digits the reels stop on,
 * startScroll spins them: each reel turns a few full rounds and stops on its digit, left to
 * right. The observer hears onSpinStop when the last reel is at rest, then onAnimationFinished.
 */
public class ScrollNumberView extends View {

    public interface AnimationObserver {
        void onAnimationFinished();

        void onSpinStop();
    }

    protected static final int REELS = 3;
    protected static final long DURATION = 2000L;
    /** Each reel stops at this fraction of the whole spin; the last one at the end. */
    protected static final float[] STOP_AT = { 0.6f, 0.8f, 1f };

    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint reelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected RectF reelRect = new RectF();
    /** The position of each reel in digits: 3.5 shows half of 3 and half of 4. */
    protected float[] positions = new float[REELS];
    protected float[] starts = new float[REELS];
    protected int[] targets;
    protected ValueAnimator animator;
    protected AnimationObserver observer;
    protected float density;

    public ScrollNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36,
                getResources().getDisplayMetrics()));
        reelPaint.setColor(Color.rgb(0xF4, 0xF4, 0xF4));
    }

    public void setAnimationObserver(AnimationObserver observer) {
        this.observer = observer;
    }

    /**
     * Stops a spin and shows 000.
     */
    public void reset() {
        cancel();
        positions = new float[REELS];
        invalidate();
    }

    /**
     * The digits (0-9) the reels stop on, left to right.
     */
    public void setNumbers(int[] numbers) {
        targets = numbers;
    }

    public void startScroll() {
        cancel();
        for (int i = 0; i < REELS; i++) {
            starts[i] = positions[i] % 10;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // a cancelled spin is no longer the view's animator
                if (animation != animator) {
                    return;
                }
                animator = null;
                setProgress(1f);
                observer.onSpinStop();
                observer.onAnimationFinished();
            }
        });
        animator.start();
    }

    /**
     * Stops any spin; for the owner's onDestroy.
     */
    public void release() {
        cancel();
    }

    protected void cancel() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /**
     * Reel i turns (3 + i) full rounds plus the way to its digit, slowing down until its stop.
     */
    protected void setProgress(float t) {
        for (int i = 0; i < REELS; i++) {
            float f = Math.min(1f, t / STOP_AT[i]);
            float distance = (3 + i) * 10 + ((targets[i] - starts[i]) % 10 + 10) % 10;
            positions[i] = starts[i] + distance * Interpolators.decelerate.getInterpolation(f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = 8 * density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (REELS - 1)) / REELS;
        float cellHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = top + cellHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < REELS; i++) {
            float x = left + i * (cellWidth + gap);
            reelRect.set(x, top, x + cellWidth, top + cellHeight);
            canvas.drawRoundRect(reelRect, 6 * density, 6 * density, reelPaint);
            int base = (int) Math.floor(positions[i]);
            float frac = positions[i] - base;
            canvas.save();
            canvas.clipRect(reelRect);
            float cx = reelRect.centerX();
            // the digit leaving upwards and the next one coming up from below
            canvas.drawText(String.valueOf(base % 10), cx, baseline - frac * cellHeight, textPaint);
            canvas.drawText(String.valueOf((base + 1) % 10), cx, baseline + (1 - frac) * cellHeight, textPaint);
            canvas.restore();
        }
    }
}
