package com.solnevan.carmanager.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts from the old number up (or down) to a new one.
 */
public class CountView extends TextView {
    private float oldNum = 0;
    private ValueAnimator animator;

    public CountView(Context context) {
        super(context);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the number shown; the next animation starts from the number shown before.
     */
    public void setNumber(float number) {
        setText(format(number));
    }

    /**
     * The value the next animation starts from.
     */
    public void setOldNum(float oldNum) {
        this.oldNum = oldNum;
    }

    /**
     * Counts from the old number to the given one in one second; the given one becomes the old
     * number.
     */
    public void showNumberWithAnimation(final float number) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(oldNum, number);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The last frame shows the exact number.
                setText(animation.getAnimatedFraction() >= 1f ? format(number) : format(value));
            }
        });
        oldNum = number;
        animator.start();
    }

    /**
     * Whole numbers without decimals, others with two: 12 -> "12", 3.5 -> "3.50".
     */
    private static String format(float value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.2f", value);
    }
}
