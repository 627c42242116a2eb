/*
 * Draws a progress ring from two values, set either at once through setProgress and
 * setmSecondProgress or over time through setAnimProgress; each setter stores its value and
 * invalidates, and onDraw reads both fields. setAnimProgress chains two ValueAnimators, and
 * mAnimator always holds whichever stage is current, so a new call cancels the running stage,
 * first or second.
 */
package com.solnevan.carmanager.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top: the progress (out of 100) in one colour and the
 * second progress, drawn below it, in a lighter one.
 */
public class ProgressCircle extends View {
    /**
     * Full scale: a value of MAX sweeps the whole circle, and larger values are capped to it when
     * drawn.
     */
    private static final int MAX = 100;
    private int mProgress = 0;
    private int mSecondProgress = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private ValueAnimator mAnimator;

    public ProgressCircle(Context context) {
        super(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setmSecondProgress(int secondProgress) {
        mSecondProgress = secondProgress;
        invalidate();
    }

    /**
     * Fills from 0 to progress in two seconds, then the second progress from progress to
     * secondProgress in half a second.
     */
    public void setAnimProgress(final int progress, final int secondProgress) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Cleared first so the lighter arc, drawn only when it exceeds mProgress, stays hidden
        // during the first stage.
        mSecondProgress = 0;
        mAnimator = ValueAnimator.ofInt(0, progress);
        mAnimator.setDuration(2000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Per-call flag: cancel() reports onAnimationCancel before onAnimationEnd, so this
            // stops a cancelled first stage from starting the second one.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Reassigning mAnimator lets a later setAnimProgress cancel this second stage too;
                // if secondProgress is not above progress, nothing extra shows.
                mAnimator = ValueAnimator.ofInt(progress, secondProgress);
                mAnimator.setDuration(500);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setmSecondProgress((Integer) animation.getAnimatedValue());
                    }
                });
                mAnimator.start();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke is one fourteenth of the shorter side but at least 4 px, e.g. a 140 px view gives
        // 10 px.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 14f);
        float half = stroke / 2;
        // Insetting by half the stroke keeps the whole stroke inside the padding.
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        // Drawn before the main arc, which then covers its start, so only the part beyond
        // mProgress shows.
        if (mSecondProgress > mProgress) {
            mPaint.setColor(Color.parseColor("#8CE0B4"));
            // Sweep is 360 * min(value, 100) / 100 from -90 (the top) clockwise, e.g. 25 gives 90
            // degrees, ending at the right side.
            canvas.drawArc(mOval, -90, 360f * Math.min(mSecondProgress, MAX) / MAX, false, mPaint);
        }
        // At zero, no arc is drawn.
        if (mProgress > 0) {
            mPaint.setColor(Color.parseColor("#2CC17B"));
            canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, MAX) / MAX, false, mPaint);
        }
    }
}
