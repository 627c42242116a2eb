// Stand-in for XCL-Charts' PointPosition (org.xclcharts.event.click): the chart point under a touch.
package org.xclcharts.event.click;

import android.graphics.PointF;

public class PointPosition {
    private final int dataID;
    private final int dataChildID;
    private final float radius;
    private final PointF position;

    public PointPosition(int dataID, int dataChildID, float radius, PointF position) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
        this.radius = radius;
        this.position = position;
    }

    /** The index of the series in the chart's data source. */
    public int getDataID() {
        return dataID;
    }

    /** The index of the point in its series. */
    public int getDataChildID() {
        return dataChildID;
    }

    public float getRadius() {
        return radius;
    }

    public PointF getPosition() {
        return position;
    }
}
