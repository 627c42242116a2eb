// Stand-in for XCL-Charts' ChartView (org.xclcharts.view): the View a chart is shown in.
package org.xclcharts.view;

import android.content.Context;
import android.util.AttributeSet;

public abstract class ChartView extends GraphicalView {
    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
