/*
 * A progress bar that paints a left and a right text over itself and can animate its progress.
 * setAnimProgress animates the primary progress from zero over two seconds and, when that ends,
 * setAnimSecondProgress animates the secondary progress from the last value it was given. Both
 * text setters redraw at once.
 */
package com.solnevan.carmanager.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.solnevan.carmanager.R;

public class MyProgressBar extends ProgressBar {
    private String left = "";
    private String right = "";
    private TextPaint m_leftPaint;
    private TextPaint m_rightPaint;

    private ObjectAnimator mAnimator;
    private ObjectAnimator mSecondAnimator;

    public void setLeftString(String left) {
        this.left = left;
        this.invalidate();
    }

    public void setRightString(String right) {
        this.right = right;
        this.invalidate();
    }


    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Start value for the next secondary animation; field initializers run after the superclass
     * constructor, so getProgress already works here.
     */
    private int oldProgress = getProgress();//原来的进度（动画开始前）

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_leftPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_leftPaint.setColor(Color.WHITE);
        m_leftPaint.setTextAlign(Paint.Align.CENTER);
        m_leftPaint.setTextSize(28f);

        m_rightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_rightPaint.setColor(getResources().getColor(R.color.font_ac));//主要文字
        m_rightPaint.setTextAlign(Paint.Align.CENTER);
        m_rightPaint.setTextSize(16f);
    }

    public void setAnimSecondProgress(int progress) {
        // A call made while the secondary animation runs is not animated, but its target still
        // becomes the next start value.
        if(mSecondAnimator ==null||!mSecondAnimator.isRunning()) {
            mSecondAnimator = ObjectAnimator.ofInt(this, "secondaryProgress", oldProgress, progress);
            mSecondAnimator.setDuration(500);
            mSecondAnimator.start();
        }
        oldProgress =  progress;
    }
    public void setAnimProgress(int progress, final int secondProgress) {
        // Ignored while the primary animation runs; otherwise it always starts from 0, not from
        // the current progress.
        if(mAnimator ==null||!mAnimator.isRunning()) {
            mAnimator = ObjectAnimator.ofInt(this, "progress", 0, progress);
            mAnimator.setDuration(2000);
            mAnimator.start();//开启动画效果
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setAnimSecondProgress(secondProgress);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left text is centered half its width right of 50, so its left edge sits at x = 50; a
        // 40-pixel text is centered at 70.
        canvas.drawText(left, 50 + (m_leftPaint.measureText(left)) / 2, this.getHeight() / 2 + 5, m_leftPaint);
        // Centered half its width left of width minus 10, so the right text ends 10 pixels from
        // the right edge; both baselines sit 5 pixels below the middle.
        canvas.drawText(right, this.getWidth() - (m_rightPaint.measureText(right)) / 2 - 10, this.getHeight() / 2 + 5, m_rightPaint);
    }
}
