// Stand-in for XCL-Charts' crosshair line (org.xclcharts) that follows a touch.
package org.xclcharts.renderer;

public class DyLine {
    public void setCurrentXY(float x, float y) {
        // the stand-in draws no crosshair line
    }
}
