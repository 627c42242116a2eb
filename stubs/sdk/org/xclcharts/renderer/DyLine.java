// Stand-in for XCL-Charts' crosshair line (org.xclcharts) that follows a touch.
package org.xclcharts.renderer;

public class DyLine {
    private float currentX;
    private float currentY;

    public void setCurrentXY(float x, float y) {
        currentX = x;
        currentY = y;
    }
}
