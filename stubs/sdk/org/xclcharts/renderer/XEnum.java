// Stand-in for XCL-Charts' XEnum (org.xclcharts.renderer): the chart settings, with the values the app uses.
package org.xclcharts.renderer;

public final class XEnum {
    private XEnum() {
    }

    /** Where categories sit: SPACE puts each in the middle of its own slot. */
    public enum BarCenterStyle {
        SPACE
    }

    /** Where the category labels go against the axis. */
    public enum VerticalAlign {
        BOTTOM
    }

    public enum LineStyle {
        SOLID
    }

    /** Where the category axis lies. */
    public enum AxisLocation {
        BOTTOM
    }

    /** A dot drawn as a ring: the dot colour around an inner colour. */
    public enum DotStyle {
        RING
    }
}
