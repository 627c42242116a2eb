/*
 * Shows the 26 letters in equal-height cells and maps the y of each touch to a cell. The index in
 * choose is shared: onTouchEvent changes it and calls the listener, and onDraw highlights that
 * cell.
 */
package com.solnevan.carmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters A to Z; touching or sliding over it reports the letter under
 * the finger.
 */
public class SideView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is highlighted.
     */
    private int choose = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideView(Context context) {
        super(context);
    }

    public SideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height, e.g. 520 px gives 20 px cells.
        float cell = (float) getHeight() / LETTERS.length;
        // Text is 70% of a cell but capped at 80% of the width, so a narrow bar shrinks the
        // letters.
        mPaint.setTextSize(Math.min(cell * 0.7f, getWidth() * 0.8f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == choose ? Color.parseColor("#2CC17B") : Color.parseColor("#666666"));
            // Baseline sits three quarters of the way down each cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index is y / height * 26, e.g. y = 105 on a 520 px view gives 5.25, truncated to 5,
        // which is F.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#22000000"));
                // The listener fires only when the cell changes, so sliding within one cell
                // reports it once; indices outside 0..25 are ignored.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            // Any other action, such as up or cancel, clears the highlight and the pressed
            // background.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                return true;
        }
    }
}
