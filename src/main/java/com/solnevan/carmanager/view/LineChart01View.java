/*
 * Draws a seven-point line chart whose points appear one at a time, and turns a tap on a point
 * into a highlighted focus ring plus a label. setLab stores the seven category labels and setValue
 * starts a background thread that posts each nonzero value to mHandler at 300 ms intervals. Each
 * handled message updates the value fields, and initView then rebuilds the labels, the single data
 * series and the chart settings before requesting a redraw. The label and value fields are shared
 * state that every rebuild reads, so labels set after the last rebuild only show on the next one.
 */
package com.solnevan.carmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.util.StringUtils;

import java.util.LinkedList;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

public class LineChart01View extends DemoView {
	private String TAG = "LineChart01View";
	private LineChart chart = new LineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double value1 = 0.0;
	private double value2 = 0.0;
	private double value3 = 0.0;
	private double value4 = 0.0;
	private double value5 = 0.0;
	private double value6 = 0.0;
	private double value7 = 0.0;
	private String lab1 = "";
	private String lab2 = "";
	private String lab3 = "";
	private String lab4 = "";
	private String lab5 = "";
	private String lab6 = "";
	private String lab7 = "";

	public LineChart01View(Context context) {
		super(context);
		initView();
	}

	public LineChart01View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LineChart01View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 设置标签
	 *
	 * @param value1
	 * @param value2
	 * @param value3
	 * @param value4
	 * @param value5
	 * @param value6
	 * @param value7
	 */
	public void setLab(final String value1, final String value2, final String value3, final String value4,
							  final String value5, final String value6, final String value7) {
		// Only stores the labels; they reach the chart at the next initView, which runs when
		// setValue's messages arrive.
		lab1 = value1;
		lab2 = value2;
		lab3 = value3;
		lab4 = value4;
		lab5 = value5;
		lab6 = value6;
		lab7 = value7;
	}

	/**
	 * 设置要显示的数值
	 *
	 * @param value1
	 * @param value2
	 * @param value3
	 * @param value4
	 * @param value5
	 * @param value6
	 * @param value7
	 */
	public void setValue(final double value1, final double value2, final double value3, final double value4,
								final double value5, final double value6, final double value7) {

		// Counts the nonzero values and subtracts one, so the result is the last index among
		// nonzero points: for 5, 0, 7, 0, 0, 0, 0 it is 1, and for all zeros it is -1.
		int x = -1;
		if (value1 != 0)
			x++;
		if (value2 != 0)

			x++;
		if (value3 != 0)
			x++;
		if (value4 != 0)
			x++;
		if (value5 != 0)
			x++;
		if (value6 != 0)
			x++;
		if (value7 != 0)
			x++;
		chart.setLastIndex(x);
		// Pacing runs on its own thread so the 300 ms sleeps never block the caller; the chart
		// itself is changed only in mHandler. A zero value posts no message, so that step is just
		// a pause.
		new Thread() {
			public void run() {

				for (int i = 1; i <= 7; i++) {
					Message msg = new Message();
					// The message code is the 1-based position, which handleMessage uses to choose
					// the field to set.
					msg.what = i;
					if (i == 1) {
						if (value1 != 0) {
							msg.obj = value1;
							mHandler.sendMessage(msg);
						}
					} else if (i == 2) {
						if (value2 != 0) {
							msg.obj = value2;
							mHandler.sendMessage(msg);
						}
					} else if (i == 3) {
						if (value3 != 0) {
							msg.obj = value3;
							mHandler.sendMessage(msg);
						}
					} else if (i == 4) {
						if (value4 != 0) {
							msg.obj = value4;
							mHandler.sendMessage(msg);
						}
					} else if (i == 5) {
						if (value5 != 0) {
							msg.obj = value5;
							mHandler.sendMessage(msg);
						}
					} else if (i == 6) {
						if (value6 != 0) {
							msg.obj = value6;
							mHandler.sendMessage(msg);
						}
					} else if (i == 7) {
						if (value7 != 0) {
							msg.obj = value7;
							mHandler.sendMessage(msg);
						}
					}
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// Logs the fields rather than the parameters; when called on the main thread no message
		// has been handled yet, so these are the values from before this call.
		YLog.e(TAG, "value1 = " + this.value1 + "value2 = " + this.value2 + "value3 = " + this.value3 + "value4 = " + this.value4
				+ "value5 = " + this.value5 + "value6 = " + this.value6 + "value7 = " + this.value7);
	}

	/**
	 * 动态绘制折线图，形成动画
	 */
	Handler mHandler = new Handler() {
		// Case n sets value n and zeroes every later position, so the line grows left to right and
		// a new setValue run clears the tail of the previous one. A position before the first
		// nonzero value gets no message and keeps its earlier value.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				value1 = Double.valueOf(msg.obj.toString());
				value2 = 0.0;
				value3 = 0.0;
				value4 = 0.0;
				value5 = 0.0;
				value6 = 0.0;
				value7 = 0.0;
				initView();
				break;
			case 2:
				value2 = Double.valueOf(msg.obj.toString());
				value3 = 0.0;
				value4 = 0.0;
				value5 = 0.0;
				value6 = 0.0;
				value7 = 0.0;
				initView();
				break;
			case 3:
				value3 = Double.valueOf(msg.obj.toString());
				value4 = 0.0;
				value5 = 0.0;
				value6 = 0.0;
				value7 = 0.0;
				initView();
				break;
			case 4:
				value4 = Double.valueOf(msg.obj.toString());
				value5 = 0.0;
				value6 = 0.0;
				value7 = 0.0;
				initView();
				break;
			case 5:
				value5 = Double.valueOf(msg.obj.toString());
				value6 = 0.0;
				value7 = 0.0;
				initView();
				break;
			case 6:
				value6 = Double.valueOf(msg.obj.toString());
				value7 = 0.0;
				initView();
				break;
			case 7:
				value7 = Double.valueOf(msg.obj.toString());
				initView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Labels are rebuilt first because chartDataSet takes its series name from them; chartRender
	 * then hands both lists to the chart.
	 */
	private void initView() {
		chartLabels();
		chartDataSet();
		chartRender();
		InvalidateView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The chart needs the view's pixel size to lay itself out, so every size change is passed
		// on.
		chart.setChartRange(w, h);
	}

	private void chartRender() {
		try {

			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			chart.setBarCenterStyle(XEnum.BarCenterStyle.SPACE);//中间空格

			// 数据源
			chart.setCategories(labels);
			chart.setDataSource(chartData);

			// 坐标系
			chart.getCategoryAxis().getAxisPaint().setColor(Color.WHITE);// x轴线的颜色
			chart.getCategoryAxis().getTickLabelPaint().setColor(Color.WHITE);// 刻度label的颜色
			chart.getCategoryAxis().getTickLabelPaint().setTextAlign(Paint.Align.CENTER);//刻度的label居中对齐
			chart.getCategoryAxis().hideTickMarks();//隐藏刻度线
			chart.getDataAxis().setAxisMax(100);//y轴的最大值
			// With a maximum of 100 and a step of 20, the hidden data axis has ticks at 0, 20, 40,
			// 60, 80 and 100.
			chart.getDataAxis().setAxisSteps(20);//y轴每一个值的间隔
			chart.getCategoryAxis().setAxisSteps(7);

			// 横向Category轴刻度标签位置
			chart.getCategoryAxis().setVerticalTickPosition(XEnum.VerticalAlign.BOTTOM);
			chart.getPlotGrid().showVerticalLines();// 设置是否显示背景网格中的竖向线(垂直于横轴线)
			chart.getPlotGrid().getVerticalLinePaint().setStrokeWidth(1f);
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.SOLID);
			chart.getPlotGrid().getVerticalLinePaint().setColor(Color.DKGRAY);//背景网格中的竖向线的颜色

			chart.ActiveListenItemClick();// 激活点击监听
			chart.extPointClickRange(25);// 扩展点击浮动范围
			chart.showClikedFocus();// 显示选中数据的焦点

			chart.getDataAxis().hide();// 隐藏y轴
			chart.setCategoryAxisLocation(XEnum.AxisLocation.BOTTOM);//坐标系的位置(在下面)
			chart.setXCoordFirstTickmarksBegin(true);//X坐标轴的刻度线从起点开始绘制
			chart.setLineAxisIntersectVisible(false);//是否显示x轴与y轴两轴相交
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void chartDataSet() {
		// 数据集
		LinkedList<Double> dataSeries2 = new LinkedList<Double>();

		dataSeries2.add(value1);
		dataSeries2.add(value2);
		dataSeries2.add(value3);
		dataSeries2.add(value4);
		dataSeries2.add(value5);
		dataSeries2.add(value6);
		dataSeries2.add(value7);

		// 取最后一个非空标签作为数据名
		String curLabel = "";
		for (String label : labels) {

			if(!StringUtils.isNull(label))
			{
				curLabel = label;
			}

		}
		// Rebuilds the single series on each call; chartData is cleared first so exactly one
		// LineData remains.
		LineData lineData2 = new LineData(curLabel, dataSeries2, Color.rgb(125, 104, 255));
		lineData2.setDotStyle(XEnum.DotStyle.RING);
		lineData2.getPlotLine().getDotPaint().setColor(Color.rgb(125, 104, 255));
		lineData2.getLinePaint().setStrokeWidth(2f);//折线的线条粗细
		lineData2.getLinePaint().setColor(Color.WHITE);//折线的线条颜色


		//不显示标签
		lineData2.setLabelVisible(false);

		lineData2.getPlotLine().getPlotDot().setRingInnerColor(Color.parseColor("#34354f"));

		lineData2.setLineStyle(XEnum.LineStyle.SOLID);//折线、虚线等等风格等

		//加载数据
		chartData.clear();
		chartData.add(lineData2);

	}

	private void chartLabels() {
		// The same list object is refilled, so the chart's category reference set in chartRender
		// stays current.
		labels.clear();

		labels.add(lab1);
		labels.add(lab2);
		labels.add(lab3);
		labels.add(lab4);
		labels.add(lab5);
		labels.add(lab6);
		labels.add(lab7);

	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift counts as a tap; returning true for every event keeps the view
		// receiving the rest of each gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			triggerClick(event.getX(), event.getY());
		}
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * 触发器
	 *
	 * @param x
	 * @param y
	 */
	private void triggerClick(float x, float y) {
		// The dynamic line follows the touch whenever it is visible, even if no point is hit.
		if (chart.getDyLineVisible()) {
			chart.getDyLine().setCurrentXY(x, y);
		}

		// With no click listening or no point near the touch, it redraws only when the dynamic
		// line moved, and shows no focus.
		if (!chart.getListenItemClickStatus()) {
			if (chart.getDyLineVisible())
				invalidate();
			return;
		}

		PointPosition record = chart.getPositionRecord(x, y);
		if (null == record) {
			if (chart.getDyLineVisible())
				invalidate();
			return;
		}

		LineData lData = chartData.get(record.getDataID());
		Double lPonit = lData.getLinePoint().get(record.getDataChildID());

		String des = "";

		// The tooltip text comes from the category label at the touched index, not from the value.
		// A number label drops its decimals: "36.0" becomes "36", and "36.7" is truncated to "36".
		// Any other label, such as a day name, is shown as it is.
		des = labels.get(record.getDataChildID());
		String valueStr;
		try {
			valueStr = "" + (int) (Double.parseDouble(des));// 去掉double 的.0
		} catch (NumberFormatException e) {
			valueStr = des;
		}
		float radius = record.getRadius();
		// The focus ring is half again the point radius, so a radius of 8 gives a ring of 12.
		chart.showFocusPointF(record.getPosition(), radius + (0.5f * radius));
		chart.getFocusPaint().setStyle(Paint.Style.STROKE);
		chart.getFocusPaint().setStrokeWidth(3f);

		// The ring is blue only for series index 3 or higher; other series get a transparent ring.
		if (record.getDataID() >= 3) {
			chart.getFocusPaint().setColor(Color.BLUE);//选中测试框
		} else {
			chart.getFocusPaint().setColor(Color.TRANSPARENT);//没有选中
		}


		mPaintTooltips.setColor(Color.WHITE);
		mPaintTooltips.setTextSize(20);
		// The touched label replaces the series name, and the last index moves to the touched
		// point.
		chart.getDataSource().get(0).setLabel("" + valueStr);
		chart.setLastIndex(record.getDataChildID());

		invalidate();
	}

	/**
	 * 更新视图
	 */
	public void InvalidateView() {
		// invalidate must run on the UI thread; from any other thread postInvalidate queues the
		// redraw instead.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}
}
