// Stand-in for XCL-Charts' LineData (org.xclcharts.chart): one line series, its values and looks.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.PlotLine;
import org.xclcharts.renderer.XEnum;

import java.util.List;

public class LineData {
    private String label;
    private final List<Double> linePoint;
    private final PlotLine plotLine;
    private boolean labelVisible = true;

    public LineData(String key, List<Double> linePoint, int color) {
        this.label = key;
        this.linePoint = linePoint;
        this.plotLine = new PlotLine(color);
    }

    public List<Double> getLinePoint() {
        return linePoint;
    }

    /** The series name; the chart shows it as a tip at its highlighted point. */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDotStyle(XEnum.DotStyle style) {
        plotLine.getPlotDot().setDotStyle(style);
    }

    public PlotLine getPlotLine() {
        return plotLine;
    }

    public Paint getLinePaint() {
        return plotLine.getLinePaint();
    }

    /** Whether each point's value is written beside it. */
    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
    }

    public boolean getLabelVisible() {
        return labelVisible;
    }

    public void setLineStyle(XEnum.LineStyle style) {
        // the stand-in draws solid lines only
    }
}
