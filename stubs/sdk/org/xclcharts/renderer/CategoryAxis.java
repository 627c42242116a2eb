// Stand-in for XCL-Charts' category axis (org.xclcharts): the x axis line, its ticks and labels.
package org.xclcharts.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class CategoryAxis {
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tickMarksVisible = true;

    public CategoryAxis() {
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2);
        tickLabelPaint.setColor(Color.BLACK);
        tickLabelPaint.setTextSize(18);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getAxisPaint() {
        return axisPaint;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    public void hideTickMarks() {
        tickMarksVisible = false;
    }

    public boolean isTickMarksVisible() {
        return tickMarksVisible;
    }

    public void setAxisSteps(double steps) {
        // the stand-in labels every category
    }

    public void setVerticalTickPosition(XEnum.VerticalAlign position) {
        // the stand-in draws the ticks below the axis
    }
}
