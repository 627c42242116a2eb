/*
 * Shows a car the user is selling and submits the sale together with the user's bank details.
 * onCreate reads the car id from the intent, initView wires the views and the picture pager, and
 * initData posts the id to the server, parses the result into saleBean and hands it to setValue.
 * setValue fills the text fields and queues message 0 on handler, which rebuilds the pager pages
 * and indicator dots from mUrl. A Timer started in onResume sends message 1 every five seconds to
 * advance the pager, and MyListener keeps the dots and index_ima in step with the page shown. The
 * confirm button checks the form before sellOut posts it; success finishes with RESULT_OK.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.PicBean;
import com.solnevan.carmanager.bean.SaleBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.MyApplication;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.view.CountView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSellOutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_carname;
    private CountView tv_price;
    private TextView tv_carnum;
    private TextView tv_ontime;
    private TextView tv_mileage;

    private ImageView iv_close;
    private EditText et_bankname;
    private EditText et_bankno;
    private EditText et_username;
    private CheckBox checkbox;
    private TextView tv_book;
    private TextView tv_comfirmsale;

    /**
     * Zero means no car was chosen; onCreate toasts and calls finish when the extra is missing or
     * 0.
     */
    private int carId = 0;//车的id号

    /**
     * Starts as an empty bean and is replaced by the Gson result in initData before setValue reads
     * it.
     */
    private SaleBean saleBean = new SaleBean();

    /**
     * One dot per entry in mUrl, allocated when the handler processes message 0; onPageSelected
     * indexes it by page position.
     */
    private ImageView[] indicator_imgs;
    /**
     * Page the auto-scroll moves on from; reset to 0 on each rebuild and overwritten by
     * onPageSelected, so a manual swipe sets where the next tick continues.
     */
    private int index_ima = 0;
    /**
     * Picture entries in page order: pager position i loads mUrl.get(i), and the handler makes one
     * page and one dot per entry.
     */
    private List<PicBean> mUrl = new ArrayList<>();
    private LayoutInflater inflater;
    private View item;
    /**
     * Milliseconds used as both the first delay and the period of the auto-advance timer.
     */
    private static final int time = 5000;
    private TimerTask task;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getIntExtra("carId", 0) == 0) {
            Toast.makeText(this, "未选择车辆", Toast.LENGTH_LONG).show();
            finish();
        }
        carId = getIntent().getIntExtra("carId", 0);

        // The layout id is set before super.onCreate.
        setLayoutId(R.layout.new_activity_sale);
        super.onCreate(savedInstanceState);
    }

    /***
     * 提交出售
     */
    private void sellOut() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("carId", carId + "");
        // The bank name and the account holder's name travel in one field joined by a comma, e.g.
        // "BankA" and "Holder" give "BankA,Holder".
        map.put("bankName", et_bankname.getText().toString() + "," + et_username.getText().toString());
        map.put("bankNumber", et_bankno.getText().toString());
        // 银行卡信息不写入日志
        YLog.e(getClass().getSimpleName(), "url:https://app.example/api/subMitSell\nargs:carId=" + carId);
        OkHttpClientManager.postAsyn("https://app.example/api/subMitSell", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e(NewSellOutActivity.this.getClass().getSimpleName(), "sellOut+Exception：" + e.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewSellOutActivity.this.getClass().getSimpleName(), "sellOut+response：" + response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Code 1 stores carId in Config.carid, returns RESULT_OK to the caller and
                        // closes; codes -1 and -3 only show a non-empty server message, and other
                        // codes or unparsable JSON show nothing to the user.
                        if (jsonObject.getInt("code") == 1) {
                            Toast.makeText(NewSellOutActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                            Config.carid = carId;
                            setResult(RESULT_OK);
                            finish();
                        } else if (jsonObject.getInt("code") == -1) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } else if (jsonObject.getInt("code") == -3) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    protected void setValue() {
        // With no pictures, one PicBean with url "error" is added, so the pager and indicator
        // still get exactly one page and one dot.
        if (saleBean.getPicList() != null && saleBean.getPicList().size() > 0) {
            mUrl.addAll(saleBean.getPicList());
            handler.sendEmptyMessage(0);
        } else {
            PicBean bean = new PicBean();
            bean.setUrl("error");
            mUrl.add(bean);
            handler.sendEmptyMessage(0);
        }

        tv_carname.setText(saleBean.getCarName());
        // The price is cast to int, which drops the fraction, e.g. 12999.9 is shown as 12999.
        tv_price.setNumber((int) saleBean.getPrice());
        tv_price.showNumberWithAnimation((int) saleBean.getPrice());
        tv_carnum.setText(saleBean.getCarNumber());
        tv_ontime.setText(saleBean.getOnTime());
        // Mileage is truncated the same way and suffixed, e.g. 1234.7 becomes "1234km".
        tv_mileage.setText((int) saleBean.getMileage() + "km");
    }

    @Override
    protected void initView() {
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        inflater = LayoutInflater.from(this);
        // The adapter keeps a reference to list itself, so the handler's clear and add on list are
        // what notifyDataSetChanged reports to the pager.
        adapter = new MyAdapter(list);
        view_pager.setAdapter(adapter);
        view_pager.setOnPageChangeListener(new MyListener());
        tv_carname = V.f(this, R.id.tv_carname);
        tv_price = V.f(this, R.id.tv_price);
        tv_carnum = V.f(this, R.id.tv_carnum);
        tv_ontime = V.f(this, R.id.tv_ontime);
        tv_mileage = V.f(this, R.id.tv_mileage);
        iv_close = V.f(this, R.id.iv_close);
        et_bankname = V.f(this, R.id.et_bankname);
        et_bankno = V.f(this, R.id.et_bankno);
        et_username = V.f(this, R.id.et_username);
        checkbox = V.f(this, R.id.checkbox);
        tv_book = V.f(this, R.id.tv_book);
        tv_comfirmsale = V.f(this, R.id.tv_comfirmsale);

        iv_close.setOnClickListener(this);
        tv_comfirmsale.setOnClickListener(this);
        tv_book.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("carId", carId + "");
        YLog.e(getClass().getSimpleName(), "url:http://app.example/api/toSellOutIndex\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.example/api/toSellOutIndex", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e(NewSellOutActivity.this.getClass().getSimpleName(), "initData+Exception：" + e.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewSellOutActivity.this.getClass().getSimpleName(), "initData+response：" + response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 1) {
                            // The result field is converted with Gson into a SaleBean; setValue
                            // only runs when that conversion gives a non-null bean.
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                Gson gson = new Gson();
                                saleBean = gson.fromJson(jsonObject.getString("result"), new TypeToken<SaleBean>() {
                                }.getType());

                                if (saleBean != null) {
                                    setValue();
                                }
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
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        });
    }

    private MyAdapter adapter;
    private ViewPager view_pager;
    List<View> list = new ArrayList<View>();

    /**
     * Message 0 rebuilds the pages and dots from mUrl; message 1 advances one page and wraps.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    list.clear();
                    for (int j = 0; j < mUrl.size(); j++) {
                        // Each picture gets its own inflated indicator_item view, created without
                        // a parent so the pager adapter can attach it.
                        item = inflater.inflate(
                                R.layout.indicator_item, null);
                        list.add(item);
                    }
                    index_ima = 0;
                    indicator_imgs = new ImageView[mUrl.size()];
                    initIndicator();
                    // Jumping back to the first page is only attempted once the pager already
                    // holds child views.
                    if (view_pager.getChildCount() != 0) {
                        view_pager.setCurrentItem(0);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    index_ima = index_ima + 1;
                    // Wraps past the last page, e.g. with 3 pages index 2 becomes 3 and then 0;
                    // with no pages list.size() - 1 is -1, so the index stays 0.
                    index_ima = (index_ima <= list.size() - 1 ? (index_ima) : 0);
                    view_pager.setCurrentItem(index_ima);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 动态添加指示器圆点
     */
    private void initIndicator() {
        // Clears the dot container and adds one 10 by 10 pixel dot per picture; the first dot is
        // hollow to mark the current page and the rest are solid. An exception while building a
        // dot skips only that dot.
        View v = findViewById(R.id.indicator);
        ((ViewGroup) v).removeAllViews();
        for (int i = 0; i < mUrl.size(); i++) {
            try {
                ImageView imgView = new ImageView(this);
                LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                        10, 10);
                params_linear.setMargins(7, 10, 7, 10);
                imgView.setLayoutParams(params_linear);

                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                indicator_imgs[i] = imgView;
                if (i == 0) {
                    indicator_imgs[i]
                            .setBackgroundResource(R.drawable.white_hollow_point);
                } else {
                    indicator_imgs[i]
                            .setBackgroundResource(R.drawable.white_solid_point);
                }
                ((ViewGroup) v).addView(indicator_imgs[i]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * ViewPager适配器
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * Display options for every picture come from MyApplication.getSellDisplayDefaultOption.
         */
        DisplayImageOptions options = MyApplication.getSellDisplayDefaultOption();
        private int index;

        /**
         * Records the position most recently passed to instantiateItem.
         */
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        private List<View> mList;

        public MyAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            ImageView image = (ImageView) mList.get(position).findViewById(
                    R.id.image);
            ImageLoader.getInstance().displayImage("http://app.example" + mUrl.get(position).getUrl(), image, options);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Each position reuses the same view object, and a view that still has a parent cannot
            // be added again, so it is removed before being added.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));

            setIndex(position);
            return mList.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is made on every resume because a cancelled Timer cannot schedule more
        // tasks; the first tick comes after 5000 ms and then every 5000 ms.
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // The task runs on the timer thread, so it only posts message 1 and the pager is
                // moved in handleMessage on the handler's thread.
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, time, time);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both are cancelled so no ticks arrive while paused; onResume creates fresh ones.
        task.cancel();
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_comfirmsale:
                // Checks run in order: bank name, card number, holder name, then the agreement
                // checkbox; only the first failure is reported, and sellOut is called only when
                // all pass.
                if ("".equals(et_bankname.getText().toString())) {
                    Toast.makeText(this, "未填写开户行", Toast.LENGTH_LONG).show();
                } else if ("".equals(et_bankno.getText().toString())) {
                    Toast.makeText(this, "未填写卡号", Toast.LENGTH_LONG).show();
                } else if ("".equals(et_username.getText().toString())) {
                    Toast.makeText(this, "未填写名字", Toast.LENGTH_LONG).show();
                } else if (!checkbox.isChecked()) {
                    Toast.makeText(this, "请同意安途用户售车协议", Toast.LENGTH_LONG).show();
                } else {
                    sellOut();
                }
                break;
            case R.id.tv_book:
                // Opens NewProtocalActivity with the extra type set to 2.
                Intent it = new Intent(this, NewProtocalActivity.class);
                it.putExtra("type", 2);
                startActivity(it);
                break;
        }
    }

    /**
     * Only onPageSelected reacts; the scroll callbacks are left empty.
     */
    private class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // All dots are reset to solid and then the selected one is marked hollow, and
            // index_ima follows so the timer continues from this page.
            for (int i = 0; i < indicator_imgs.length; i++) {
                indicator_imgs[i]
                        .setBackgroundResource(R.drawable.white_solid_point);
            }
            index_ima = position;
            indicator_imgs[position]
                    .setBackgroundResource(R.drawable.white_hollow_point);
        }

    }
}
