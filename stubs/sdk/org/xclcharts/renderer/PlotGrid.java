// Stand-in for XCL-Charts' plot grid (org.xclcharts): the background lines of the plot area.
package org.xclcharts.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {
    private final Paint verticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean verticalLinesVisible;

    public PlotGrid() {
        verticalLinePaint.setColor(Color.LTGRAY);
        verticalLinePaint.setStrokeWidth(1);
    }

    public void showVerticalLines() {
        verticalLinesVisible = true;
    }

    public boolean isVerticalLinesVisible() {
        return verticalLinesVisible;
    }

    public Paint getVerticalLinePaint() {
        return verticalLinePaint;
    }

    public void setVerticalLineStyle(XEnum.LineStyle style) {
        // the stand-in draws solid lines only
    }
}
