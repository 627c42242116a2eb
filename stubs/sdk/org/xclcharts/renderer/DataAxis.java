// Stand-in for XCL-Charts' data axis (org.xclcharts): the y axis, its range and steps.
package org.xclcharts.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class DataAxis {
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double axisMin = 0;
    private double axisMax = 100;
    private double axisSteps = 10;
    private boolean visible = true;

    public DataAxis() {
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2);
        axisPaint.setTextSize(18);
    }

    public Paint getAxisPaint() {
        return axisPaint;
    }

    public void setAxisMax(double max) {
        axisMax = max;
    }

    public double getAxisMax() {
        return axisMax;
    }

    /**
     * No setter exists, so the minimum stays 0, unlike XCL-Charts, which has setAxisMin.
     */
    public double getAxisMin() {
        return axisMin;
    }

    public void setAxisSteps(double steps) {
        axisSteps = steps;
    }

    public double getAxisSteps() {
        return axisSteps;
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }
}
