// Stand-in for XCL-Charts' plot dot (org.xclcharts): how a line's points are drawn.
package org.xclcharts.renderer;

import android.graphics.Color;

public class PlotDot {
    private int ringInnerColor = Color.WHITE;
    private final float dotRadius = 8;

    public void setDotStyle(XEnum.DotStyle style) {
        // the stand-in draws ring dots only
    }

    public void setRingInnerColor(int color) {
        ringInnerColor = color;
    }

    public int getRingInnerColor() {
        return ringInnerColor;
    }

    public float getDotRadius() {
        return dotRadius;
    }
}
