/*
 * Shows how much a chosen car's value and score could rise if the user picks recommended services.
 * onCreate reads carId from the intent. initView binds the views and an adapter over mList.
 * initData posts carId to the recommend endpoint, parses a successful result into carCareBean and
 * calls setValue to fill the header and list. The running totals secondProgress and secondValue
 * are changed only through onCheckedChange, which is driven by list taps, by the adapter listener
 * and by services returned from NewAddServiceActivity. tv_next forwards the checked items to
 * NewCareReservationTimeActivity.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.NewCarCareAdapter;
import com.solnevan.carmanager.bean.CarCareBean;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.MyApplication;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.CountView;
import com.solnevan.carmanager.view.MyProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车价提升 页面
 *
 */
public class NewCarCareActivity extends BaseActivity implements View.OnClickListener, NewCarCareAdapter.onCheckedChangeListener {

    /**
     * 车辆图片
     **/
    private ImageView imageview;
    /**
     * 车牌号
     */
    private TextView tv_carno;
    private ListView lv_recommend;
    private NewCarCareAdapter mAdapter;
    private TextView tv_next;
    private TextView tv_add;
    private TextView tv_rmb;
    /**
     * 进度条
     */
    private MyProgressBar progress;
    /**
     * Animated number showing the total price gain of the checked items.
     */
    private CountView tv_addedvalue;
    /**
     * 无估价时的提示
     */
    private TextView tv_noprice;
    private TextView tv_noprice1;
    private LinearLayout ll_price;
    /**
     * 圆角图片显示配置
     */
    private DisplayImageOptions options = MyApplication.getSmallDisplayOption_round();
    /**
     * Starts as an empty bean and is replaced by the parsed server result before setValue runs.
     */
    private CarCareBean carCareBean = new CarCareBean();
    /**
     * The adapter is built over this same list, so its contents are changed in place and each
     * change is followed by notifyDataSetChanged.
     */
    private List<Items> mList = new ArrayList<Items>();
    /**
     * A value of 0 means no car was passed in.
     */
    private int carId = 0;
    /**
     * 已选项目增加属性
     */
    private float secondProgress = 0;
    /**
     * Sum of the change prices of the checked items. It is kept as a float and truncated to int
     * only for display.
     */
    private float secondValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() does not end this method, so with no carId the layout and super.onCreate still
        // run after the toast.
        carId = getIntent().getIntExtra("carId", 0);
        if (carId == 0) {
            Toast.makeText(this, "未选择车辆", Toast.LENGTH_LONG).show();
            finish();
        }
        setLayoutId(R.layout.new_activity_carcare);
        super.onCreate(savedInstanceState);

    }

    /**
     * Fills the header from carCareBean. A null bean or a null brand means there is no valuation,
     * so the progress bar and price row are hidden and the two no-price hints are shown instead.
     */
    protected void setValue() {
        if (carCareBean != null) {
            if (carCareBean.getLicense() != null) {
                this.tv_carno.setText(this.carCareBean.getLicense());
            }
            if (carCareBean.getBrand() == null) {
                ImageLoader.getInstance().displayImage("http://app.carservice.example", imageview, options);
                progress.setVisibility(View.GONE);
                ll_price.setVisibility(View.GONE);
                tv_noprice.setVisibility(View.VISIBLE);
                tv_noprice1.setVisibility(View.VISIBLE);
            } else {
                if (!StringUtils.isNull(carCareBean.getPic())) {
                    ImageLoader.getInstance().displayImage("http://app.carservice.example" + this.carCareBean.getPic(), imageview, options);
                }
                // Seeds the running score with the car's current score and clears the price total,
                // so later deltas start from the car's present state.
                secondProgress = carCareBean.getCurScore();
                secondValue = 0;
                // Both bar values start at the floor of the current score, e.g. 72.8 shows as 72
                // on each.
                progress.setAnimProgress((int) Math.floor(carCareBean.getCurScore()), (int) Math.floor(carCareBean.getCurScore()));
                progress.setLeftString("现值:" + (int) carCareBean.getCurPrice() + "元");
                if (carCareBean.getItems() != null && carCareBean.getItems().size() > 0) {
                    // Server items are appended to mList without clearing it first.
                    mList.addAll(carCareBean.getItems());
                }
                // Registers this activity as the adapter's listener so changes made in a row can
                // report through onCheckedChange.
                mAdapter.setListener(this);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Reached only when the parsed bean is null; it uses the same no-valuation layout as
            // the missing-brand case.
            ImageLoader.getInstance().displayImage("", imageview, options);
            progress.setVisibility(View.GONE);
            ll_price.setVisibility(View.GONE);
            tv_noprice.setVisibility(View.VISIBLE);
            tv_noprice1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        TitleMenuUtil titleMenuUtil = new TitleMenuUtil(this, "车价提升");
        titleMenuUtil.init();
        imageview = (ImageView) findViewById(R.id.imageview);
        tv_carno = (TextView) findViewById(R.id.tv_carno);
        lv_recommend = (ListView) findViewById(R.id.lv_recommend);
        mAdapter = new NewCarCareAdapter(this, mList, R.layout.new_listitem_carcare);
        lv_recommend.setAdapter(mAdapter);
        tv_next = V.f(this, R.id.tv_next);
        tv_next.setOnClickListener(this);
        tv_add = V.f(this, R.id.tv_add);
        tv_add.setOnClickListener(this);
        tv_rmb = V.f(this, R.id.tv_rmb);
        progress = (MyProgressBar) findViewById(R.id.progress);
        tv_addedvalue = V.f(this, R.id.tv_addedvalue);
        // A tap anywhere on a row toggles that item. The item's price and score are then reported
        // together with its new state, so onCheckedChange adds them when the item becomes checked
        // and subtracts them when it is cleared.
        lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mList.get(position).setCheck(!mList.get(position).isCheck());
                onCheckedChange(mList.get(position).getChangePrice(), mList.get(position).getScore(), mList.get(position).isCheck());
                mAdapter.notifyDataSetChanged();
            }
        });
        tv_noprice = V.f(this, R.id.tv_noprice);
        tv_noprice1 = V.f(this, R.id.tv_noprice1);
        ll_price = V.f(this, R.id.ll_price);
    }

    @Override
    protected void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("carId", carId + "");
        YLog.e(getClass().getSimpleName(), "url:" + "http://app.carservice.example" + "/api/recommend\n" + "args:" + map.toString());
        // The request runs asynchronously and the result arrives in the callback below. Code 1
        // with a non-empty result is parsed into the bean and shown. Codes -1 and -3 only toast
        // the server message. Any other code is ignored.
        OkHttpClientManager.postAsyn("http://app.carservice.example" + "/api/recommend", map,
                new MyResultCallback<String>(this) {


                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request is only logged, so the screen stays without data.
                        YLog.e(NewCarCareActivity.this.getClass().getSimpleName(), "initData+Exception：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewCarCareActivity.this.getClass().getSimpleName(), "initData+response：" + response);
                        if (!StringUtils.isNull(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 1) {
                                    // org.json's getString throws JSONException when the key is
                                    // absent, which ends parsing in the catch below.
                                    if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                        Gson gson = new Gson();
                                        carCareBean = gson.fromJson(jsonObject.getString("result"), new TypeToken<CarCareBean>() {
                                        }.getType());
                                        setValue();
                                    }
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } else if (jsonObject.getInt("code") == -3) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 && resultCode == RESULT_OK && data != null) {
            List<Items> items = (List<Items>) data.getSerializableExtra("item");
            if (items != null && items.size() > 0) {
                if (mList == null) {
                    mList = new ArrayList<Items>();
                }

                float changePrice = 0;
                float changeScore = 0;
                // Removals go to a copy because removing from mList while iterating it would throw
                // ConcurrentModificationException.
                List<Items> temp = new ArrayList<Items>();
                temp.addAll(mList);
                for (Items item : items) {
                    item.setCheck(true);
                    changePrice = changePrice + item.getChangePrice();
                    changeScore = changeScore + item.getScore();
                    if (mList.size() > 0) {
                        for (Items it : mList) {
                            if (item.getId().equals(it.getId())) {
                                if (it.isCheck()) {
                                    changePrice = changePrice - item.getChangePrice();
                                    changeScore = changeScore - item.getScore();
                                }
                                temp.remove(it);
                            }
                        }
                    }
                }
                mList.clear();
                if (temp != null && temp.size() > 0) {
                    mList.addAll(temp);
                }
                mList.addAll(items);
                if (mAdapter != null) {
                    mAdapter.setListener(this);
                    // The delta is passed as checked, so it is added to the running totals.
                    onCheckedChange(changePrice, changeScore, true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                Intent it = new Intent(this, NewAddServiceActivity.class);
                it.putExtra("carId", carId);
                startActivityForResult(it, 10000);
                break;
            case R.id.tv_next:
                if (mList != null && mList.size() > 0) {
                    ArrayList<Items> list = new ArrayList<Items>();
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).isCheck()) {
                            list.add(mList.get(i));
                        }
                    }
                    if (list.size() > 0) {
                        it = new Intent(this, NewCareReservationTimeActivity.class);
                        it.putExtra("carId", carId);
                        it.putExtra("items", list);
                        startActivity(it);
                    } else {
                        Toast.makeText(this, "还未选择服务", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChange(float changePrice, float changeScore, boolean flag) {
        boolean hasOne = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isCheck()) {
                hasOne = true;
            }
        }

        if (!hasOne) {
            tv_rmb.setText("¥");
            tv_addedvalue.setNumber(0);
            tv_addedvalue.showNumberWithAnimation(0);
        }

        if (flag) {
            secondProgress = secondProgress + changeScore;
            secondValue = secondValue + changePrice;
        } else {
            secondProgress = secondProgress - changeScore;
            secondValue = secondValue - changePrice;
        }

        // While something is checked the progress is shown rounded up, e.g. 72.3 shows as 73; the
        // running total itself stays unrounded. With nothing checked it falls back to the floor of
        // the bar's own progress.
        int shownProgress;
        if (hasOne) {
            shownProgress = (int) Math.ceil(secondProgress);
        } else {
            // The bar's primary progress holds the floor of the current score from setValue, so
            // with nothing checked the secondary bar returns to that value.
            shownProgress = (int) Math.floor(progress.getProgress());
        }

        progress.setAnimSecondProgress(shownProgress);
        tv_addedvalue.setNumber((int) secondValue);
        tv_addedvalue.showNumberWithAnimation((int) secondValue);
    }

}
