// Stand-in for XCL-Charts' LineChart (org.xclcharts.chart): keeps the categories, series and settings it is
// given and draws them in render(Canvas): grid, category axis and labels, each series' lines and ring dots,
// the tip of the highlighted point and the focus ring. Points whose value is 0 carry no data yet and are
// not drawn.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.CategoryAxis;
import org.xclcharts.renderer.DataAxis;
import org.xclcharts.renderer.DyLine;
import org.xclcharts.renderer.PlotDot;
import org.xclcharts.renderer.PlotGrid;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class LineChart {
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final DataAxis dataAxis = new DataAxis();
    private final PlotGrid plotGrid = new PlotGrid();
    private final DyLine dyLine = new DyLine();
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> categories = new ArrayList<String>();
    private List<LineData> dataSource = new ArrayList<LineData>();
    private float width;
    private float height;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private boolean listenItemClick;
    private int clickRange;
    private boolean clickedFocusVisible;
    private PointF focusPoint;
    private float focusRadius;
    private int lastIndex = -1;

    public LineChart() {
        focusPaint.setColor(Color.BLUE);
        tipPaint.setTextSize(20);
        tipPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setBarCenterStyle(XEnum.BarCenterStyle style) {
        // the stand-in puts each point in the middle of its category's slot (SPACE)
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<LineData> dataSource) {
        this.dataSource = dataSource;
    }

    public List<LineData> getDataSource() {
        return dataSource;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    public void ActiveListenItemClick() {
        listenItemClick = true;
    }

    public boolean getListenItemClickStatus() {
        return listenItemClick;
    }

    /** Widens the touch area of each point by this many pixels. */
    public void extPointClickRange(int range) {
        clickRange = range;
    }

    public void showClikedFocus() {
        clickedFocusVisible = true;
    }

    public void setCategoryAxisLocation(XEnum.AxisLocation location) {
        // the stand-in draws the category axis at the bottom
    }

    public void setXCoordFirstTickmarksBegin(boolean begin) {
        // the stand-in puts each point in the middle of its category's slot
    }

    public void setLineAxisIntersectVisible(boolean visible) {
        // the stand-in draws the axes as they are
    }

    /** The stand-in draws no crosshair line. */
    public boolean getDyLineVisible() {
        return false;
    }

    public DyLine getDyLine() {
        return dyLine;
    }

    public void showFocusPointF(PointF point, float radius) {
        focusPoint = point;
        focusRadius = radius;
    }

    public Paint getFocusPaint() {
        return focusPaint;
    }

    /** The index of the point that shows its series' label as a tip; -1 for none. */
    public void setLastIndex(int index) {
        lastIndex = index;
    }

    // ---- layout ----

    private float plotLeft() {
        return paddingLeft;
    }

    private float plotRight() {
        return width - paddingRight;
    }

    private float plotTop() {
        return paddingTop;
    }

    private float plotBottom() {
        return height - paddingBottom;
    }

    /** The x of category i: the middle of its slot (BarCenterStyle.SPACE). */
    private float categoryX(int i) {
        int n = Math.max(1, categories.size());
        return plotLeft() + (i + 0.5f) * (plotRight() - plotLeft()) / n;
    }

    private float valueY(double value) {
        // The minimum is always 0 here, because this stub's DataAxis, unlike the XCL-Charts one,
        // has no setAxisMin.
        double min = dataAxis.getAxisMin();
        double max = dataAxis.getAxisMax();
        double share = max > min ? (value - min) / (max - min) : 0;
        return (float) (plotBottom() - share * (plotBottom() - plotTop()));
    }

    /** The place of point i of a series, or null when it has no data (0) or no category. */
    private PointF pointOf(LineData data, int i) {
        Double value = data.getLinePoint().get(i);
        if (value == null || value == 0 || i >= categories.size()) {
            return null;
        }
        return new PointF(categoryX(i), valueY(value));
    }

    // ---- drawing ----

    public boolean render(Canvas canvas) throws Exception {
        if (width <= 0 || height <= 0) {
            return false;
        }
        drawGrid(canvas);
        drawAxes(canvas);
        for (LineData data : dataSource) {
            drawSeries(canvas, data);
        }
        if (clickedFocusVisible && focusPoint != null) {
            canvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius, focusPaint);
        }
        return true;
    }

    private void drawGrid(Canvas canvas) {
        if (!plotGrid.isVerticalLinesVisible()) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            float x = categoryX(i);
            canvas.drawLine(x, plotTop(), x, plotBottom(), plotGrid.getVerticalLinePaint());
        }
    }

    private void drawAxes(Canvas canvas) {
        float bottom = plotBottom();
        canvas.drawLine(plotLeft(), bottom, plotRight(), bottom, categoryAxis.getAxisPaint());
        Paint labelPaint = categoryAxis.getTickLabelPaint();
        float tick = 8;
        for (int i = 0; i < categories.size(); i++) {
            float x = categoryX(i);
            if (categoryAxis.isTickMarksVisible()) {
                canvas.drawLine(x, bottom, x, bottom + tick, categoryAxis.getAxisPaint());
            }
            String label = categories.get(i);
            if (label != null) {
                canvas.drawText(label, x, bottom + tick + labelPaint.getTextSize(), labelPaint);
            }
        }
        if (dataAxis.isVisible()) {
            Paint axisPaint = dataAxis.getAxisPaint();
            canvas.drawLine(plotLeft(), plotTop(), plotLeft(), bottom, axisPaint);
            double step = dataAxis.getAxisSteps();
            for (double v = dataAxis.getAxisMin(); step > 0 && v <= dataAxis.getAxisMax(); v += step) {
                float y = valueY(v);
                canvas.drawText(String.valueOf((int) v), plotLeft() - axisPaint.measureText(String.valueOf((int) v)) - 4,
                        y, axisPaint);
            }
        }
    }

    private void drawSeries(Canvas canvas, LineData data) {
        PlotDot dot = data.getPlotLine().getPlotDot();
        Paint dotPaint = data.getPlotLine().getDotPaint();
        innerPaint.setColor(dot.getRingInnerColor());
        float radius = dot.getDotRadius();
        PointF[] points = new PointF[data.getLinePoint().size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = pointOf(data, i);
            if (i > 0 && points[i] != null && points[i - 1] != null) {
                canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, data.getLinePaint());
            }
        }
        for (int i = 0; i < points.length; i++) {
            PointF p = points[i];
            if (p == null) {
                continue;
            }
            canvas.drawCircle(p.x, p.y, radius, dotPaint);
            canvas.drawCircle(p.x, p.y, radius * 0.5f, innerPaint);
            if (data.getLabelVisible()) {
                Paint valuePaint = categoryAxis.getTickLabelPaint();
                canvas.drawText(String.valueOf(data.getLinePoint().get(i)), p.x, p.y - radius - 4, valuePaint);
            }
            if (i == lastIndex && data.getLabel() != null) {
                tipPaint.setColor(data.getLinePaint().getColor());
                canvas.drawText(data.getLabel(), p.x, p.y - radius - 8, tipPaint);
            }
        }
    }

    // ---- touch ----

    /** The point nearest to (x, y) within its dot radius plus the click range, or null. */
    public PointPosition getPositionRecord(float x, float y) {
        PointPosition nearest = null;
        double best = Double.MAX_VALUE;
        for (int s = 0; s < dataSource.size(); s++) {
            LineData data = dataSource.get(s);
            float radius = data.getPlotLine().getPlotDot().getDotRadius();
            for (int i = 0; i < data.getLinePoint().size(); i++) {
                PointF p = pointOf(data, i);
                if (p == null) {
                    continue;
                }
                double d = Math.hypot(p.x - x, p.y - y);
                if (d <= radius + clickRange && d < best) {
                    best = d;
                    nearest = new PointPosition(s, i, radius, p);
                }
            }
        }
        return nearest;
    }
}
