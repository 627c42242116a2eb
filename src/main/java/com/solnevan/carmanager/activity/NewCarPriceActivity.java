/*
 * Builds a price analysis screen for one car. The car is picked by the carId and score extras of
 * the launching Intent. Two asynchronous POST requests fill the screen. One returns five category
 * scores, which setFiveStarValue maps onto the five-axis chart and the animated score counter. The
 * other returns a price history, which setLineValue draws on a seven-slot line chart with date
 * labels in tv1 to tv7. The type field is set by the three tab click handlers; changeStatus
 * highlights the matching tab and getLine sends it as the types parameter, so each tap restyles
 * the tabs and refetches the history.
 */
package com.solnevan.carmanager.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.FiveStarbean;
import com.solnevan.carmanager.bean.LineBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.CountView;
import com.solnevan.carmanager.view.LineChart01View;
import com.solnevan.carmanager.view.SesameCreditView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车价解析界面
 */
public class NewCarPriceActivity extends BaseActivity {
	/**
	 * Date labels under the chart slots; setLineValue fills them from tv7 backwards, so a short
	 * history sits at the right-hand end.
	 */
	private TextView				tv1, tv2, tv3, tv4, tv5, tv6, tv7;
	private SesameCreditView		fivestars;					// 五维图
	private CountView				cv_score;					// 数字跳动那个view
	private LineChart01View			lineview;
	private RelativeLayout			rl_day, rl_week, rl_month;
	private TextView				tv_day, tv_week, tv_month;
	private View					v_day, v_week, v_month;
	/**
	 * A carId of 0 means the extra was missing. The value is sent as the carId parameter of both
	 * requests.
	 */
	private int						carId = 0;
	/**
	 * Comes only from the Intent; the counter shows this value, not anything in the score
	 * response.
	 */
	private int						score = 0;
	/**
	 * Which tab is active: 1 for rl_day, 2 for rl_week, 3 for rl_month. It drives changeStatus and
	 * is sent as the types parameter, and it starts on the first tab.
	 */
	private int						type  = 1;
	/**
	 * Starts as an empty instance so the field is never null before the first score response
	 * replaces it.
	 */
	private FiveStarbean			bean = new FiveStarbean();
	/**
	 * Starts empty and is replaced as a whole by each successful price response; setLineValue
	 * reads only this field.
	 */
	private List<LineBean>			lineBean = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An absent extra reads as 0, which the check below treats as invalid.
		carId = getIntent().getIntExtra("carId", 0);
		score = getIntent().getIntExtra("score", 0);
		// If either value is 0, a toast is shown and finish() is called. finish() does not leave
		// the method, so the layout setup and super.onCreate below still run.
		if(carId == 0 || score == 0) {
			Toast.makeText(this, "carId或者score为0", Toast.LENGTH_LONG).show();
			finish();
		}
		// The layout id is handed to the base class before super.onCreate runs.
		setLayoutId(R.layout.new_activity_carprice);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 
	 * @Title: setLineValue
	 * @Description: 给折线图赋值
	 * @return void 返回类型
	 */
	private void setLineValue() {
		// A null or empty history skips to the else branch, which blanks the chart.
		if(lineBean != null && lineBean.size() > 0) {
			// Case 1 handles a single point and default handles everything larger. Counts above
			// seven match no inner case, so only refreshChart runs and the previous values stay in
			// place.
			switch (lineBean.size()) {
				case 1:
					// A single point gets its price in the first label slot, a mid-height value of
					// 50, and its date in tv7.
					lineview.setLab(lineBean.get(0).getPrice() + "", "", "", "", "", "", "");
					lineview.setValue(50, 0, 0, 0, 0, 0, 0);
					tv1.setText("");
					tv2.setText("");
					tv3.setText("");
					tv4.setText("");
					tv5.setText("");
					tv6.setText("");
					// A recordTime longer than five characters is shown from index 5 onward. For
					// example, a ten-character string shows its last five characters; five
					// characters or fewer are shown whole.
					tv7.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
					break;

				default:
					// Always true at this point, because size 1 is handled above and an empty list
					// never reaches the switch.
					if(lineBean.size() >= 2) {
						List<Double> list = new ArrayList<>();
						for (LineBean bean : lineBean) {
							list.add(bean.getPrice());
						}
						// The largest and smallest prices set the vertical scale. When they are
						// equal, all points share one price.
						double max = Collections.max(list);
						double min = Collections.min(list);
						// The flat case is split off so the scaling below never divides by a zero
						// (max - min).
						if(max == min) {
							// For n points, setLab and setValue fill the first n slots in reverse
							// list order, so slot one holds the last element. The date TextViews
							// fill the last n labels in list order, and unused slots get "" and 0.
							switch (list.size()) {
								case 2:
									lineview.setLab(lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "", "", "", "", "");
									// Equal prices are drawn as a flat line at height 50.
									lineview.setValue(50, 50, 0, 0, 0, 0, 0);
									tv1.setText("");
									tv2.setText("");
									tv3.setText("");
									tv4.setText("");
									tv5.setText("");
									tv6.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv7.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									break;
								case 3:
									lineview.setLab(lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "", "", "", "");
									lineview.setValue(50, 50, 50, 0, 0, 0, 0);
									tv1.setText("");
									tv2.setText("");
									tv3.setText("");
									tv4.setText("");
									tv5.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv6.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv7.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									break;
								case 4:
									lineview.setLab(lineBean.get(3).getPrice() + "", lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "", "", "");
									lineview.setValue(50, 50, 50, 50, 0, 0, 0);
									tv1.setText("");
									tv2.setText("");
									tv3.setText("");
									tv4.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv5.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv6.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv7.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									break;
								case 5:
									lineview.setLab(lineBean.get(4).getPrice() + "", lineBean.get(3).getPrice() + "", lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "",
											lineBean.get(0).getPrice() + "", "", "");
									lineview.setValue(50, 50, 50, 50, 50, 0, 0);
									tv1.setText("");
									tv2.setText("");
									tv3.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv4.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv5.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv6.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									tv7.setText(lineBean.get(4).getRecordTime().length() > 5 ? lineBean.get(4).getRecordTime().substring(5) : lineBean.get(4).getRecordTime());
									break;
								case 6:
									lineview.setLab(lineBean.get(5).getPrice() + "", lineBean.get(4).getPrice() + "", lineBean.get(3).getPrice() + "", lineBean.get(2).getPrice() + "",
											lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "");
									lineview.setValue(50, 50, 50, 50, 50, 50, 0);
									tv1.setText("");
									tv2.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv3.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv4.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv5.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									tv6.setText(lineBean.get(4).getRecordTime().length() > 5 ? lineBean.get(4).getRecordTime().substring(5) : lineBean.get(4).getRecordTime());
									tv7.setText(lineBean.get(5).getRecordTime().length() > 5 ? lineBean.get(5).getRecordTime().substring(5) : lineBean.get(5).getRecordTime());
									break;
								case 7:
									lineview.setLab(lineBean.get(6).getPrice() + "", lineBean.get(5).getPrice() + "", lineBean.get(4).getPrice() + "", lineBean.get(3).getPrice() + "",
											lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "");
									// All seven slots are used, so every date label tv1 to tv7 is
									// filled.
									lineview.setValue(50, 50, 50, 50, 50, 50, 50);
									tv1.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv2.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv3.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv4.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									tv5.setText(lineBean.get(4).getRecordTime().length() > 5 ? lineBean.get(4).getRecordTime().substring(5) : lineBean.get(4).getRecordTime());
									tv6.setText(lineBean.get(5).getRecordTime().length() > 5 ? lineBean.get(5).getRecordTime().substring(5) : lineBean.get(5).getRecordTime());
									tv7.setText(lineBean.get(6).getRecordTime().length() > 5 ? lineBean.get(6).getRecordTime().substring(5) : lineBean.get(6).getRecordTime());
									break;

								// More than seven points set nothing here.
								default:
									break;
							}
						} else {
							// Prices differ, so max - min is positive in every case below.
							switch (list.size()) {
								case 2:
									// Two points get fixed heights instead of the scaling formula,
									// which would put them at exactly 10 and 90.
									lineview.setLab(lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "", "", "", "", "");
									// The higher price gets 80 and the lower gets 20. For example,
									// with get(0)=200 and get(1)=150, slot one (get(1)) gets 20
									// and slot two (get(0)) gets 80.
									if(lineBean.get(0).getPrice() > lineBean.get(1).getPrice()) {
										lineview.setValue(20, 80, 0, 0, 0, 0, 0);
									} else {
										lineview.setValue(80, 20, 0, 0, 0, 0, 0);
									}
									tv1.setText("");
									tv2.setText("");
									tv3.setText("");
									tv4.setText("");
									tv5.setText("");
									tv6.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv7.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									break;
								case 3:
									lineview.setLab(lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "", "", "", "");
									// Each height is (price - min) / (max - min) * 80 + 10, which
									// maps prices into 10..90. For example, prices 100, 150 and
									// 200 give 10, 50 and 90.
									lineview.setValue(((lineBean.get(2).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(1).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(0).getPrice() - min) / (max - min)) * 80 + 10, 0, 0, 0, 0);
									tv1.setText("");
									tv2.setText("");
									tv3.setText("");
									tv4.setText("");
									tv5.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv6.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv7.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									break;
								case 4:
									lineview.setLab(lineBean.get(3).getPrice() + "", lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "", "", "");
									lineview.setValue(((lineBean.get(3).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(2).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(1).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(0).getPrice() - min) / (max - min)) * 80 + 10, 0, 0, 0);
									tv1.setText("");
									tv2.setText("");
									tv3.setText("");
									tv4.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv5.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv6.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv7.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									break;
								case 5:
									lineview.setLab(lineBean.get(4).getPrice() + "", lineBean.get(3).getPrice() + "", lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "",
											lineBean.get(0).getPrice() + "", "", "");
									lineview.setValue(((lineBean.get(4).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(3).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(2).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(1).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(0).getPrice() - min) / (max - min)) * 80 + 10, 0, 0);
									tv1.setText("");
									tv2.setText("");
									tv3.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv4.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv5.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv6.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									tv7.setText(lineBean.get(4).getRecordTime().length() > 5 ? lineBean.get(4).getRecordTime().substring(5) : lineBean.get(4).getRecordTime());
									break;
								case 6:
									lineview.setLab(lineBean.get(5).getPrice() + "", lineBean.get(4).getPrice() + "", lineBean.get(3).getPrice() + "", lineBean.get(2).getPrice() + "",
											lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "", "");
									lineview.setValue(((lineBean.get(5).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(4).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(3).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(2).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(1).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(0).getPrice() - min) / (max - min)) * 80 + 10, 0);
									tv1.setText("");
									tv2.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv3.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv4.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv5.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									tv6.setText(lineBean.get(4).getRecordTime().length() > 5 ? lineBean.get(4).getRecordTime().substring(5) : lineBean.get(4).getRecordTime());
									tv7.setText(lineBean.get(5).getRecordTime().length() > 5 ? lineBean.get(5).getRecordTime().substring(5) : lineBean.get(5).getRecordTime());
									break;
								case 7:
									lineview.setLab(lineBean.get(6).getPrice() + "", lineBean.get(5).getPrice() + "", lineBean.get(4).getPrice() + "", lineBean.get(3).getPrice() + "",
											lineBean.get(2).getPrice() + "", lineBean.get(1).getPrice() + "", lineBean.get(0).getPrice() + "");
									// The same scaling applied across all seven points, with the
									// last list element in slot one.
									lineview.setValue(((lineBean.get(6).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(5).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(4).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(3).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(2).getPrice() - min) / (max - min)) * 80 + 10, ((lineBean.get(1).getPrice() - min) / (max - min)) * 80 + 10,
											((lineBean.get(0).getPrice() - min) / (max - min)) * 80 + 10);
									tv1.setText(lineBean.get(0).getRecordTime().length() > 5 ? lineBean.get(0).getRecordTime().substring(5) : lineBean.get(0).getRecordTime());
									tv2.setText(lineBean.get(1).getRecordTime().length() > 5 ? lineBean.get(1).getRecordTime().substring(5) : lineBean.get(1).getRecordTime());
									tv3.setText(lineBean.get(2).getRecordTime().length() > 5 ? lineBean.get(2).getRecordTime().substring(5) : lineBean.get(2).getRecordTime());
									tv4.setText(lineBean.get(3).getRecordTime().length() > 5 ? lineBean.get(3).getRecordTime().substring(5) : lineBean.get(3).getRecordTime());
									tv5.setText(lineBean.get(4).getRecordTime().length() > 5 ? lineBean.get(4).getRecordTime().substring(5) : lineBean.get(4).getRecordTime());
									tv6.setText(lineBean.get(5).getRecordTime().length() > 5 ? lineBean.get(5).getRecordTime().substring(5) : lineBean.get(5).getRecordTime());
									tv7.setText(lineBean.get(6).getRecordTime().length() > 5 ? lineBean.get(6).getRecordTime().substring(5) : lineBean.get(6).getRecordTime());
									break;

								// More than seven differing points set nothing here, as in the
								// flat case.
								default:
									break;
							}
						}
					}
					break;
			}
		} else {
			// A null or empty history shows a toast, clears every label and sets all seven values
			// to 0.
			Toast.makeText(this, "数据准备中，最多需要24小时", Toast.LENGTH_LONG).show();
			lineview.setLab("", "", "", "", "", "", "");
			lineview.setValue(0, 0, 0, 0, 0, 0, 0);
			tv1.setText("");
			tv2.setText("");
			tv3.setText("");
			tv4.setText("");
			tv5.setText("");
			tv6.setText("");
			tv7.setText("");
		}
		// Runs after every branch, so the chart redraws with whatever values were last set.
		lineview.refreshChart();
	}

	/**
	 * 
	 * @Title: setFiveStarValue
	 * @Description: 给五维图赋值
	 * @return void 返回类型
	 */
	private void setFiveStarValue() {
		// 分数除以10作为比例，最大为1
		fivestars.setmDefaultRatio1((bean.getDriveScore() / 10.0F) > 1.0F ? 1.0F : bean.getDriveScore() / 10.0F);
		// Float division turns a score of 7 into 0.7. A score of 12 gives 1.2, which is capped to
		// 1.0; negative scores pass through unclamped.
		fivestars.setmDefaultRatio2((bean.getMileageScore() / 10.0F) > 1.0F ? 1.0F : bean.getMileageScore() / 10.0F);
		fivestars.setmDefaultRatio3((bean.getUseYearScore() / 10.0F) > 1.0F ? 1.0F : bean.getUseYearScore() / 10.0F);
		fivestars.setmDefaultRatio4((bean.getCuringScore() / 10.0F) > 1.0F ? 1.0F : bean.getCuringScore() / 10.0F);
		fivestars.setmDefaultRatio5((bean.getAccidentScore() / 10.0F) > 1.0F ? 1.0F : bean.getAccidentScore() / 10.0F);
		// The counter shows the Intent score. It is only reached after a successful score
		// response.
		cv_score.setNumber(score);
		cv_score.showNumberWithAnimation(score);
	}

	@Override
	protected void initView() {
		new TitleMenuUtil(this, "车价解析");
		fivestars = (SesameCreditView) findViewById(R.id.fivestars);
		cv_score = V.f(this, R.id.cv_score);
		lineview = (LineChart01View) findViewById(R.id.lineview);
		rl_day = V.f(this, R.id.rl_day);
		rl_week = V.f(this, R.id.rl_week);
		rl_month = V.f(this, R.id.rl_month);
		tv_day = V.f(this, R.id.tv_day);
		tv_week = V.f(this, R.id.tv_week);
		tv_month = V.f(this, R.id.tv_month);
		v_day = V.f(this, R.id.v_day);
		v_week = V.f(this, R.id.v_week);
		v_month = V.f(this, R.id.v_month);
		tv7 = V.f(this, R.id.tv7);
		tv6 = V.f(this, R.id.tv6);
		tv5 = V.f(this, R.id.tv5);
		tv4 = V.f(this, R.id.tv4);
		tv3 = V.f(this, R.id.tv3);
		tv2 = V.f(this, R.id.tv2);
		tv1 = V.f(this, R.id.tv1);
		// Each tab sets type first, because changeStatus and getLine both read it. getLine
		// captures the value when it builds its request.
		rl_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				changeStatus();
				getLine();
			}
		});
		rl_week.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 2;
				changeStatus();
				getLine();
			}
		});
		rl_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 3;
				changeStatus();
				getLine();
			}
		});
	}

	/**
	 * 
	 * @Title: changeStatus
	 * @Description: 改变位置状态
	 * @return void 返回类型
	 */
	private void changeStatus() {
		// All three tabs are reset to the unselected color with their underline hidden before the
		// selected one is restyled.
		tv_day.setTextColor(Color.parseColor("#565461"));
		tv_week.setTextColor(Color.parseColor("#565461"));
		tv_month.setTextColor(Color.parseColor("#565461"));
		v_day.setVisibility(View.GONE);
		v_week.setVisibility(View.GONE);
		v_month.setVisibility(View.GONE);
		// Only the tab that matches type gets the selected text color and a visible underline.
		switch (type) {
			case 1:
				tv_day.setTextColor(Color.parseColor("#FFFFFF"));
				v_day.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_week.setTextColor(Color.parseColor("#FFFFFF"));
				v_week.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_month.setTextColor(Color.parseColor("#FFFFFF"));
				v_month.setVisibility(View.VISIBLE);
				break;

			// A type outside 1..3 leaves every tab unselected.
			default:
				break;
		}
	}

	@Override
	protected void initData() {
		// Both requests are sent together and may answer in either order. They write separate
		// fields and views, so neither depends on the other.
		getFive();
		getLine();
	}

	/**
	 * 
	 * @Title: getLine
	 * @Description: 折线图数据
	 * @return void 返回类型
	 */
	private void getLine() {
		// The request carries the car and the current tab as the types parameter.
		HashMap<String, String> map2 = new HashMap<>();
		map2.put("carId", carId + "");
		map2.put("types", "" + type);
		YLog.e(this.getClass().getSimpleName(), "http://app.carservice.example/api/getPriveChange" + "\nargs:" + map2.toString());
		// The callback handles errors and responses; failures are only logged, and the chart is
		// left as it was.
		OkHttpClientManager.postAsyn("http://app.carservice.example/api/getPriveChange", map2, new MyResultCallback<String>(this) {

			@Override
			public void onError(Request request, Exception e) {
				YLog.e(NewCarPriceActivity.this.getClass().getSimpleName(), "折线图数据+Exception：" + e.toString());
			}

			@Override
			public void onResponse(String response) {
				YLog.e(NewCarPriceActivity.this.getClass().getSimpleName(), "折线图数据+response：" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Code 1 means success. Codes -1 and -3 show the server message as a toast,
					// and any other code is ignored silently.
					if(jsonObject.getInt("code") == 1) {
						// getString throws JSONException when the key is absent; the catch below
						// handles that and leaves the chart unchanged.
						if(!StringUtils.isNull(jsonObject.getString("result"))) {
							Gson gson = new Gson();
							// Replaces the whole history. The server's list order decides the slot
							// and date label order in setLineValue.
							lineBean = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<LineBean>>() {
							}.getType());
							// Gson returns null when result is a JSON null, so the redraw is
							// skipped in that case.
							if(lineBean != null) {
								setLineValue();
							}
						}
					} else if(jsonObject.getInt("code") == -1) {
						if(!StringUtils.isNull(jsonObject.getString("message"))) {
							Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					} else if(jsonObject.getInt("code") == -3) {
						if(!StringUtils.isNull(jsonObject.getString("message"))) {
							Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					// Malformed responses are only printed; lineBean and the chart keep their
					// previous state.
					e.printStackTrace();
				}
			}
		}, this);
	}

	/**
	 * 
	 * @Title: getFive
	 * @Description: 五维图数据
	 * @return void 返回类型
	 */
	private void getFive() {
		// Only carId is sent; the score request does not depend on the selected tab.
		HashMap<String, String> map = new HashMap<>();
		map.put("carId", carId + "");
		YLog.e(this.getClass().getSimpleName(), "http://app.carservice.example/api/getFiveAverageScore" + "\nargs:" + map.toString());
		OkHttpClientManager.postAsyn("http://app.carservice.example/api/getFiveAverageScore", map, new MyResultCallback<String>(this) {

			@Override
			public void onError(Request request, Exception e) {
				YLog.e(NewCarPriceActivity.this.getClass().getSimpleName(), "5类目得分+Exception：" + e.toString());
			}

			@Override
			public void onResponse(String response) {
				YLog.e(NewCarPriceActivity.this.getClass().getSimpleName(), "5类目得分+response：" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The same code handling as the price request: 1 means success, -1 and -3 show
					// the server message, and other codes do nothing.
					if(jsonObject.getInt("code") == 1) {
						if(!StringUtils.isNull(jsonObject.getString("result"))) {
							Gson gson = new Gson();
							// Replaces the default empty bean with the parsed scores before
							// setFiveStarValue reads them.
							bean = gson.fromJson(jsonObject.getString("result"), new TypeToken<FiveStarbean>() {
							}.getType());
							// Gson returns null for a JSON null result, in which case the chart
							// and counter are not updated.
							if(bean != null) {
								setFiveStarValue();
							}
						}
					} else if(jsonObject.getInt("code") == -1) {
						if(!StringUtils.isNull(jsonObject.getString("message"))) {
							Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					} else if(jsonObject.getInt("code") == -3) {
						if(!StringUtils.isNull(jsonObject.getString("message"))) {
							Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					// Parse failures are only printed, so the five-axis chart and counter keep
					// their previous values.
					e.printStackTrace();
				}
			}
		}, this);
	}
}
