/*
 * Draws a five-axis radar chart: four pentagon outlines at quarter steps of the radius, five axes,
 * then the ratio polygon filled and outlined. The five public setters each write one slot of
 * mRatios and invalidate. polygon() rebuilds the one shared mPath for each shape just before it is
 * drawn, so every drawPath must follow its own polygon call. x and y place corner i on a circle.
 */
package com.solnevan.carmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The five-axis score chart: a pentagon web with five axes from the centre and the polygon of
 * the five ratios (0..1 of the axis length) filled over it.
 */
public class SesameCreditView extends View {
    /**
     * All start at 1, so until set the ratio polygon lies on the outer pentagon; setter n writes
     * slot n-1, and slot 0 is the top corner.
     */
    private final float[] mRatios = {1f, 1f, 1f, 1f, 1f};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public SesameCreditView(Context context) {
        super(context);
    }

    public SesameCreditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SesameCreditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmDefaultRatio1(float ratio) {
        setRatio(0, ratio);
    }

    public void setmDefaultRatio2(float ratio) {
        setRatio(1, ratio);
    }

    public void setmDefaultRatio3(float ratio) {
        setRatio(2, ratio);
    }

    public void setmDefaultRatio4(float ratio) {
        setRatio(3, ratio);
    }

    public void setmDefaultRatio5(float ratio) {
        setRatio(4, ratio);
    }

    private void setRatio(int index, float ratio) {
        mRatios[index] = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is 85% of half the shorter side, e.g. a 200 x 300 view gives 85 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.85f;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(Color.parseColor("#66FFFFFF"));
        // Levels 1 to 4 give radii r/4, r/2, 3r/4 and r.
        for (int level = 1; level <= 4; level++) {
            polygon(cx, cy, radius * level / 4f, null);
            canvas.drawPath(mPath, mPaint);
        }
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i), y(cy, radius, i), mPaint);
        }

        // The same path is filled and then stroked, so the outline matches the fill exactly.
        polygon(cx, cy, radius, mRatios);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#807D68FF"));
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);
        mPaint.setColor(Color.parseColor("#7D68FF"));
        canvas.drawPath(mPath, mPaint);
    }

    /** Corner i starts at the top and goes clockwise. */
    private static float x(float cx, float r, int i) {
        // Angle is -90 + 72i degrees: i = 0 points straight up because canvas y grows downward, i
        // = 1 is at -18, and each next corner is 72 degrees further clockwise.
        return (float) (cx + r * Math.cos(Math.toRadians(-90 + 72 * i)));
    }

    private static float y(float cy, float r, int i) {
        return (float) (cy + r * Math.sin(Math.toRadians(-90 + 72 * i)));
    }

    private void polygon(float cx, float cy, float r, float[] ratios) {
        mPath.reset();
        for (int i = 0; i < 5; i++) {
            // Without ratios each corner sits at r; with them it is scaled, e.g. ratio 0.5 and r
            // 85 puts it 42.5 px out. Ratios are not clamped, so values above 1 reach past the
            // web.
            float ri = ratios == null ? r : r * ratios[i];
            if (i == 0) {
                mPath.moveTo(x(cx, ri, i), y(cy, ri, i));
            } else {
                mPath.lineTo(x(cx, ri, i), y(cy, ri, i));
            }
        }
        // Closing joins the last corner back to the top one.
        mPath.close();
    }
}
