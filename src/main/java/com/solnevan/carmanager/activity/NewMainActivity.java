/*
 * Shows the estimated value of the signed-in user's selected car and lets the user switch cars or
 * open the price, care and sell screens. initView restores the saved car id, binds the views and
 * plays a scale-in on the progress circle, and the end of that animation calls getCarList.
 * getCarList picks the saved car or the first car, updates the labels and the bottom panel through
 * judgeCarStatus, then calls evaluate. evaluate parses a MyCarBean into bean and calls setValue,
 * which draws the prices, the score progress and a looping ring animation. Pull-to-refresh,
 * picking a car and an OK result from the sell screen each cancel animSet and reload, sharing
 * Config.carid, bean and animSet.
 */
package com.solnevan.carmanager.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarsBean;
import com.solnevan.carmanager.bean.MyCarBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.view.CountView;
import com.solnevan.carmanager.view.ProgressCircle;
import com.solnevan.carmanager.view.myspinner.MySpinner;
import com.solnevan.carmanager.view.myspinner.comomData;
import com.solnevan.carmanager.view.myspinner.onResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends BaseActivity {
    /**
     * Holds the latest evaluation and is replaced by each parse in evaluate; it starts as an empty
     * bean, so the analysis button can read it before any load finishes.
     */
    private MyCarBean bean = new MyCarBean();
    private TextView tv_caino;
    private TextView tv_caitype;
    private LinearLayout ll_limit;
    private LinearLayout ll_selectcar;
    private LinearLayout ll_sell;
    private LinearLayout ll_analysis;
    private TextView tv_low;
    private TextView tv_high;
    private ImageView iv_menu;
    private CountView tickerView;
    private ProgressCircle progressfCircle;
    private List<CarsBean> carList = new ArrayList<>();
    private MySpinner sp_car;
    /**
     * Only written in getCarList's fallback branch; every request and click handler reads
     * Config.carid instead.
     */
    private int carId = 0;
    private LinearLayout ll_upgrade;
    private SharedPreferHelper sp;
    private TextView tv_progresstitle;
    private ImageView iv_circle;
    private TextView tv_reservationsuccess;
    private LinearLayout ll_bottom_others;
    private LinearLayout ll_bottom;
    private TextView tv_other_title;
    private TextView tv_other_content;
    private ImageView iv_sell;
    /**
     * Entrance scale for the progress circle, built once in initView; its end triggers the first
     * car-list load.
     */
    private AnimationSet animationSet;
    /**
     * Looping rotate and fade set for iv_circle. setValue replaces it, the reload paths cancel it
     * and set it to null, and onPause and onResume pause and resume it.
     */
    private AnimatorSet animSet;
    private PullToRefreshScrollView ptr_naiyo;
    private boolean resume = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is stored before super.onCreate runs, so it is already set when the base
        // class's creation code runs.
        setLayoutId(R.layout.new_activity_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }


    /**
     * Renders bean only when it belongs to the logged-in user; otherwise it opens the login
     * screen. Prices are divided by 10000 and shown with a 万 suffix, so a price of 123456 is
     * formatted from 12.3456.
     */
    protected void setValue() {
        if (Config.userBean != null && bean.getUserId() == Config.userBean.getId()) {
            tv_low.setText(StringUtils.getMoneyString(bean.getMinPrice() / 10000f) + "万");// 预估最低价
            tv_high.setText(StringUtils.getMoneyString(bean.getMaxPrice() / 10000f) + "万");// 预估最高价
            tv_progresstitle.setVisibility(View.VISIBLE);
            ll_limit.setVisibility(View.VISIBLE);
            // End value for the circle's second progress. With curScore 72.6 and changeScore 0.3,
            // (int) 72.9 is 72, which is not above 72, so second becomes 73. With changeScore 2,
            // (int) 74.6 is 74, so second is 74. Any positive change therefore shows at least one
            // point of growth.
            int second;

            second = (int) bean.getCurScore();
            if (bean.getChangeScore() > 0) {
                tv_reservationsuccess.setVisibility(View.VISIBLE);
                tv_reservationsuccess.setText("完成预约保养，车价增加" + (int) (bean.getChangePrice()) + "元");
                if ((int) (bean.getCurScore() + bean.getChangeScore()) <= (int) bean.getCurScore()) {
                    second++;
                } else {
                    second = (int) (bean.getCurScore() + bean.getChangeScore());
                }
            } else {
                tv_reservationsuccess.setVisibility(View.GONE);
            }
            // Animates from the whole-number current score to second; the gap between them marks
            // the gain from maintenance.
            progressfCircle.setAnimProgress((int) bean.getCurScore(), second);

            tickerView.setNumber(StringUtils.getMoneyFloat(bean.getCurPrice()));// 当前价格

            tickerView.showNumberWithAnimation(StringUtils.getMoneyFloat(bean.getCurPrice()));
            iv_circle.setVisibility(View.VISIBLE);
            // One 2900 ms turn. The fade-out runs from 1740 to 1840 ms and the fade-in from 2800
            // to 2900 ms, so the ring is hidden for most of the last third of the turn and visible
            // again when the turn ends.
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(iv_circle, "rotation", 0.0F, 359.0F);
            rotateAnimator.setDuration(2900);
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(iv_circle, "alpha", 1.0F, 0.0F);
            fadeOutAnimator.setStartDelay(1740);
            fadeOutAnimator.setDuration(100);
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(iv_circle, "alpha", 0.0F, 1.0F);
            fadeInAnimator.setStartDelay(2800);
            fadeInAnimator.setDuration(100);
            // Cancels any earlier loop so that only one set drives iv_circle at a time.
            if (animSet != null) {
                animSet.cancel();
            }
            animSet = new AnimatorSet();
            animSet.play(rotateAnimator).with(fadeOutAnimator).with(fadeInAnimator);//三个动画同时开始
            animSet.start();
            //动画结束后 判断若是第一次则停止刷新
            first = true;
            animSet.addListener(new Animator.AnimatorListener() {
                // One flag per listener, and each setValue call makes a new listener, so
                // cancelling an old set cannot stop the new loop.
                private boolean canceled;

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The refresh indicator stays visible until one full turn has played, not just
                    // until the response arrives.
                    if (first) {
                        ptr_naiyo.onRefreshComplete();
                        first = false;
                    }

                    // Restarting the set from its own end callback makes the turn loop until the
                    // set is cancelled.
                    if (!canceled) {
                        animator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // An Animator's cancel calls onAnimationCancel before onAnimationEnd, so the
                    // flag is already set when the end callback checks it, and a cancelled loop
                    // does not restart.
                    canceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

        } else {
            // No logged-in user, or an evaluation for a different user, sends the app back to
            // login and closes the other activities.
            Intent it = new Intent(this, NewLoginActivity.class);
            startActivity(it);
            finishAll(new NewLoginActivity());
        }
    }

    /**
     * Shared between setValue and its animation listener; see setValue for when it is set and
     * cleared.
     */
    private boolean first = true;

    /**
     * Posts Config.carid for an evaluation. A response with code 1 and a non-empty result is
     * parsed into bean and rendered by setValue, which closes the refresh once the first ring turn
     * ends. Errors, empty bodies, codes -1 and -3, and parse failures close the refresh at once.
     */
    private void evaluate() {
        HashMap<String, String> map = new HashMap<>();
        map.put("carId", Config.carid + "");
        YLog.e("NewMainActivity", "url:http://app.service.example/api/evaluate\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.service.example/api/evaluate", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                // Closes the refresh indicator so a failed request does not leave the spinner
                // showing.
                ptr_naiyo.onRefreshComplete();
                YLog.e(getClass().getSimpleName(), "evaluate+Exception：" + e.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("NewMainActivity", "evaluate+response：" + response);
                if (StringUtils.isNull(response)) {
                    ptr_naiyo.onRefreshComplete();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 1) {
                            if (StringUtils.isNull(jsonObject.getString("result"))) {
                                ptr_naiyo.onRefreshComplete();
                            } else {
                                Gson gson = new Gson();
                                // Replaces bean with the parsed result; a parse that yields null
                                // leaves bean null, which the analysis click handler checks for.
                                bean = gson.fromJson(jsonObject.getString("result"), new TypeToken<MyCarBean>() {
                                }.getType());
                                if (bean != null) {
                                    setValue();
                                }
                            }

                        } else if (jsonObject.getInt("code") == -1) {
                            ptr_naiyo.onRefreshComplete();
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else if (jsonObject.getInt("code") == -3) {
                            ptr_naiyo.onRefreshComplete();
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        }

                    } catch (JSONException e) {
                        ptr_naiyo.onRefreshComplete();
                        e.printStackTrace();
                    }
                }


            }
        });

    }

    /**
     * Needs a logged-in user and otherwise opens login. Loads the user's cars, chooses which one
     * to show, updates its labels and status, and then evaluates it.
     */
    private void getCarList() {
        if (Config.userBean == null) {
            Intent it = new Intent(NewMainActivity.this, NewLoginActivity.class);
            startActivity(it);
            NewMainActivity.this.finish();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", Config.userBean.getId() + "");
            YLog.e("NewMainActivity", "url:http://app.service.example/api/getCarList\nargs:" + map.toString());
            OkHttpClientManager.postAsyn("http://app.service.example/api/getCarList", map, new MyResultCallback<String>(this) {
                @Override
                public void onError(Request request, Exception e) {
                    YLog.e("NewMainActivity", "getCarList+Exception：" + e.toString());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    YLog.e("NewMainActivity", "getCarList+response：" + response);
                    if (!StringUtils.isNull(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 1) {

                                // An empty result means the user has no cars listed, so a toast is
                                // shown and no evaluation runs.
                                if (StringUtils.isNull(jsonObject.getString("result"))) {
                                    Toast.makeText(NewMainActivity.this, "未搜索到车辆", Toast.LENGTH_LONG).show();
                                } else {
                                    Gson gson = new Gson();
                                    carList = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<CarsBean>>() {
                                    }.getType());
                                    // Dropping the spinner makes the next tap on the car selector
                                    // build a new one from this list.
                                    sp_car = null;// 车辆选择框按新的列表重建
                                    if (carList != null && carList.size() > 0) {
                                        // After the loop, true only if some car in the list has
                                        // the saved id.
                                        boolean known = false;// 保存的车辆是否还在列表中
                                        for (CarsBean car : carList) {
                                            known = known || car.getId() == Config.carid;
                                        }
                                        // Falls back to the first car when no id is saved (0) or
                                        // the saved car is gone, and saves the new id. Example:
                                        // saved id 17 with list ids 5 and 9 gives known false, so
                                        // car 5 is shown and stored under "key".
                                        if (Config.carid == 0 || !known) {
                                            tv_caino.setText(carList.get(0).getLicense());
                                            tv_caitype.setText(carList.get(0).getBrand() == null ? "" : carList.get(0).getBrand());
                                            carId = carList.get(0).getId();
                                            judgeCarStatus(carList.get(0).getStatus());
                                            Config.carid = carList.get(0).getId();
                                            sp.putInt("key", Config.carid);
                                            Config.BluetoothName = carList.get(0).getBtNumberAndroid();

                                        } else {
                                            // The saved car is still listed, so its license,
                                            // brand, status and Bluetooth name are shown; the
                                            // carId field keeps its old value on this path.
                                            for (int i = 0; i < carList.size(); i++) {
                                                if (carList.get(i).getId() == Config.carid) {
                                                    tv_caino.setText(carList.get(i).getLicense());
                                                    tv_caitype.setText(carList.get(i).getBrand() == null ? "" : carList.get(i).getBrand());
                                                    judgeCarStatus(carList.get(i).getStatus());
                                                    Config.BluetoothName = carList.get(i).getBtNumberAndroid();
                                                }
                                            }

                                        }
                                        // Evaluation runs only once a car has been chosen from a
                                        // non-empty list.
                                        evaluate();
                                    } else {
                                        Toast.makeText(NewMainActivity.this, "用户名下没有车辆", Toast.LENGTH_LONG).show();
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

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


        }
    }

    /**
     * Maps a car status to the bottom area. Statuses 3 and 4 show sold, 5 shows not purchased, and
     * 8 shows a valuation action. Every other status brings back the normal button bar.
     */
    private void judgeCarStatus(int status) {
        if (status == 3 || status == 4) {
            ll_bottom.setVisibility(View.INVISIBLE);
            ll_bottom_others.setVisibility(View.VISIBLE);
            tv_other_title.setText("已售出");
            tv_other_title.setClickable(false);
            tv_other_content.setText("已按估计收车价售出");
        } else if (status == 5) {
            ll_bottom.setVisibility(View.INVISIBLE);
            ll_bottom_others.setVisibility(View.VISIBLE);
            tv_other_title.setText("不予收购");
            tv_other_title.setClickable(false);
            tv_other_content.setText("此车无法按估计收车价售出");
        } else if (status == 8) {
            ll_bottom.setVisibility(View.INVISIBLE);
            ll_bottom_others.setVisibility(View.VISIBLE);
            tv_other_title.setText("去估价");
            // Reads the license text when the button is clicked, so it uses whichever car is on
            // screen at that moment.
            tv_other_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Config.userBean != null) {

                        Intent it = new Intent(NewMainActivity.this, NewSelfUploadActivity.class);
                        it.putExtra("userId", Config.userBean.getId());
                        it.putExtra("caino", tv_caino.getText().toString());
                        startActivity(it);
                    } else {
                        Intent it = new Intent(NewMainActivity.this, NewLoginActivity.class);
                        startActivity(it);
                        finishAll(new NewLoginActivity());
                    }

                }
            });
        } else {
            // Each special status above sets ll_bottom to INVISIBLE, so this check detects a
            // switch back from one of them and restores the normal bar.
            if (ll_bottom.getVisibility() == View.INVISIBLE) {
                ll_bottom.setVisibility(View.VISIBLE);
                ll_bottom_others.setVisibility(View.GONE);
            }

        }
    }


    @Override
    protected void initView() {
        // The "CurrentCar" preferences keep the selected car id under "key" across launches.
        sp = new SharedPreferHelper(this, "CurrentCar");

        // A restored value of 0 makes getCarList treat the user as having no saved car and pick
        // the first car in the list.
        Config.carid = sp.getInt("key");

        progressfCircle = (ProgressCircle) findViewById(R.id.progressCircle);
        tv_progresstitle = (TextView) findViewById(R.id.tv_progresstitle);
        tv_reservationsuccess = (TextView) findViewById(R.id.tv_reservationsuccess);
        tv_caino = (TextView) findViewById(R.id.tv_caino);
        tv_caitype = (TextView) findViewById(R.id.tv_caitype);
        ll_limit = (LinearLayout) findViewById(R.id.ll_limit);
        tv_low = (TextView) findViewById(R.id.tv_low);
        tv_high = (TextView) findViewById(R.id.tv_high);
        ll_selectcar = (LinearLayout) findViewById(R.id.ll_selectcar);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_sell = (ImageView) findViewById(R.id.iv_sell);
        ll_sell = (LinearLayout) findViewById(R.id.ll_sell);
        ll_analysis = (LinearLayout) findViewById(R.id.ll_analysis);
        ll_upgrade = (LinearLayout) findViewById(R.id.ll_upgrade);
        tickerView = (CountView) findViewById(R.id.tv_num);
        iv_circle = (ImageView) findViewById(R.id.iv_circle);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom_others = (LinearLayout) findViewById(R.id.ll_bottom_others);
        tv_other_title = (TextView) findViewById(R.id.tv_other_title);
        tv_other_content = (TextView) findViewById(R.id.tv_other_content);

        ptr_naiyo = V.f(this, R.id.ptr_naiyo);

        // A pull stops the ring loop, zeroes both progress values, evaluates the current
        // Config.carid again and replays the button entrance animations.
        ptr_naiyo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                if (animSet != null) {
                    animSet.cancel();
                    animSet = null;
                    progressfCircle.setProgress(0);
                    progressfCircle.setmSecondProgress(0);

                }
                evaluate();

                buttonAnim();
            }
        });
        // These views stay hidden until data arrives; the scale animation's start shows the
        // circle, and setValue shows the title, the limits and the ring.
        iv_circle.setVisibility(View.GONE);
        progressfCircle.setVisibility(View.INVISIBLE);
        tv_progresstitle.setVisibility(View.INVISIBLE);
        ll_limit.setVisibility(View.INVISIBLE);
        buttonAnim();
        animationSet = new AnimationSet(true);
        // Grows from half size around the view's centre after a 200 ms delay over 1000 ms, so the
        // first car-list request is sent about 1.2 s after launch.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(200);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressfCircle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The car list loads only when the entrance scale ends, which ties the first
                // network call to the animation finishing.
                getCarList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.addAnimation(scaleAnimation);
        progressfCircle.startAnimation(animationSet);


        ll_analysis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent it = new Intent(NewMainActivity.this, NewCarPriceActivity.class);
                it.putExtra("carId", Config.carid);
                if (bean != null) {
                    // Rounds half up: a score of 72.5 sends 73 and a score of 72.4 sends 72.
                    it.putExtra("score", (int) Math.floor(bean.getCurScore() + 0.5));
                }
                startActivity(it);
            }
        });

        ll_upgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent it = new Intent(NewMainActivity.this, NewCarCareActivity.class);
                it.putExtra("carId", Config.carid);
                startActivity(it);

            }
        });
        iv_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(NewMainActivity.this, NewSellOutActivity.class);
                it.putExtra("carId", Config.carid);
                // Request code 9901 is the one onActivityResult checks before reloading the car
                // list.
                startActivityForResult(it, 9901);
            }
        });

        ll_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(NewMainActivity.this, NewSellOutActivity.class);
                it.putExtra("carId", Config.carid);
                startActivityForResult(it, 9901);
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewMainActivity.this.finish();
            }
        });

        ll_selectcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // carList becomes null when the result parses to null; a tap then retries the load
                // instead of opening a selector.
                if (carList == null) {
                    if (animSet != null) {
                        animSet.cancel();
                        animSet = null;
                        progressfCircle.setProgress(0);
                        progressfCircle.setmSecondProgress(0);

                    }
                    getCarList();
                } else {
                    // The spinner is built once per loaded list; later taps reuse it through
                    // show().
                    if (sp_car == null) {

                        sp_car = new MySpinner(NewMainActivity.this, carList, 1);
                        //设置选中的内容
                        sp_car.setOnResultListener(new onResultListener() {

                            @Override
                            public void onResult(Object object) {
                                // Stores and saves the picked id, then reloads the list so that
                                // getCarList's matching branch updates the brand, status and
                                // Bluetooth name for that car.
                                if (object != null) {
                                    tv_caino.setText(((comomData) object).getMyName());
                                    Config.carid = ((comomData) object).getMyId();
                                    sp.putInt("key", Config.carid);
                                }
                                if (animSet != null) {
                                    animSet.cancel();
                                    animSet = null;
                                    progressfCircle.setProgress(0);
                                    progressfCircle.setmSecondProgress(0);

                                }
                                getCarList();


                            }
                        });
                    } else {
                        sp_car.show();
                    }
                }

            }
        });
    }

    /**
     * Plays the entrance animations for the sell icon and the three buttons. Each uses its own
     * animation resource with an anticipate-overshoot curve, and a repeat count of 2 makes each
     * one play three times.
     */
    private void buttonAnim() {
        Animation xanim = AnimationUtils.loadAnimation(this, R.anim.xfadein);
        xanim.setInterpolator(new AnticipateOvershootInterpolator());
        xanim.setRepeatCount(2);
        Animation yanimms = AnimationUtils.loadAnimation(this, R.anim.yfadeinmoreslow);
        yanimms.setInterpolator(new AnticipateOvershootInterpolator());
        yanimms.setRepeatCount(2);
        Animation yanims = AnimationUtils.loadAnimation(this, R.anim.yfadeinslower);
        yanims.setInterpolator(new AnticipateOvershootInterpolator());
        yanims.setRepeatCount(2);
        Animation yanimf = AnimationUtils.loadAnimation(this, R.anim.yfadeinfaster);
        yanimf.setInterpolator(new AnticipateOvershootInterpolator());
        yanimf.setRepeatCount(2);

        iv_sell.startAnimation(xanim);
        ll_sell.startAnimation(yanimms);
        ll_analysis.startAnimation(yanimf);
        ll_upgrade.startAnimation(yanims);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the sell screen (9901) reloads the list, because the car's status
        // may have changed there.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9901:
                    if (animSet != null) {
                        animSet.cancel();
                        animSet = null;
                        progressfCircle.setProgress(0);
                    }
                    getCarList();
                    break;
            }
        }
    }


    /**
     * AnimatorSet.pause and resume need API 19, hence the KitKat target; they pause and resume the
     * ring loop with the activity.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onResume() {
        super.onResume();

        if (animSet != null)
            animSet.resume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onPause() {
        super.onPause();

        if (animSet != null)
            animSet.pause();
    }


}
