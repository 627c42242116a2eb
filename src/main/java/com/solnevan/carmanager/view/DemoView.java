package com.solnevan.carmanager.view;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.view.ChartView;

/**
 * Base of the app's XCL-Charts views: the three View constructors and the default chart
 * padding.
 */
public abstract class DemoView extends ChartView {

    public DemoView(Context context) {
        super(context);
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DemoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Padding of a bar or line chart's plot area as {left, top, right, bottom} in pixels.
     */
    protected int[] getBarLnDefaultSpadding() {
        float density = getResources().getDisplayMetrics().density;
        return new int[]{(int) (20 * density), (int) (20 * density), (int) (20 * density),
                (int) (30 * density)};
    }
}
