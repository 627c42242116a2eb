// Stand-in for XCL-Charts' plot line (org.xclcharts): the paints of a line and of its dots.
package org.xclcharts.renderer;

import android.graphics.Paint;

public class PlotLine {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PlotDot plotDot = new PlotDot();

    public PlotLine(int color) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(color);
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getDotPaint() {
        return dotPaint;
    }

    public PlotDot getPlotDot() {
        return plotDot;
    }
}
