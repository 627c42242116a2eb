/*
 * Shows a fuel-cost ledger for the user's cars: a horizontal car strip, a fuel-type strip, a
 * summary panel with three tabs, and an entry form for a new refuelling. Tapping a car stores its
 * id in carid and calls getRecord. getRecord fetches that car's cost summary into bean and, when
 * the summary has at least two records, shows the summary panel and selects the first tab through
 * onClick. The record button opens the form on its first press; the next press validates the
 * inputs and calls save, which posts them and on success calls getRecord again so the summary
 * includes the new entry. When the launching intent brings no cars, getCarList fetches them for
 * the current user and fills the shared carList in place.
 */
package com.solnevan.carmanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.FuelTypeAdapter;
import com.solnevan.carmanager.adapter.NewRecyclerCarNoAdapter;
import com.solnevan.carmanager.adapter.OilRecordAdapter;
import com.solnevan.carmanager.bean.CarsBean;
import com.solnevan.carmanager.bean.OilBean;
import com.solnevan.carmanager.bean.OilTypeBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the add button, the record/save button and the three summary
 * tabs, routing all of them through one switch on the view id.
 */
public class NewFuelBookActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView rv_oiltype;
    /**
     * Fuel grades shown in the type strip, with only the first one selected at the start; save
     * sends the name of the first entry whose selected flag is set.
     */
    OilTypeBean[] typeBeenList = {new OilTypeBean("89",true), new OilTypeBean("92",false), new OilTypeBean("95",false), new OilTypeBean("98",false),new OilTypeBean("0",false),new OilTypeBean("-10",false)};

    FuelTypeAdapter typeAdapter;

    private RecyclerView rv_carlist;
    /**
     * Cars shown in rv_carlist. onCreate sets it to the intent extra or to an empty list; after
     * that getCarList only changes it in place, so the object handed to carNoAdapter stays the one
     * that holds the cars.
     */
    private List<CarsBean> carList = new ArrayList<CarsBean>();

    private NewRecyclerCarNoAdapter carNoAdapter;

    private TextView tv_add;
    private TextView tv_record;

    private LinearLayout ll_nodata;
    private LinearLayout ll_show;
    private LinearLayout ll_edit;

    private EditText et_mile;
    private EditText et_oilmoney;
    private EditText et_oilprice1;
    private EditText et_oilprice2;
    private EditText et_oilprice3;
    private TextView tv_zhyh;
    private TextView tv_jqyh;
    private TextView tv_jyfy;

    private LinearLayout ll_case1;
    private LinearLayout ll_case2;


    private TextView tv_zhyh_1;
    private TextView tv_zhyh_2;
    private TextView tv_zhyh_3;
    private TextView tv_dnlj;
    private TextView tv_pjmy;

    private TextView tv_hasrecord;
    private ListView lv_record;
    private OilRecordAdapter oilRecordAdapter;

    /**
     * Last summary parsed by getRecord. It is null until the first successful fetch, and a later
     * fetch can set it to null or to an object without a total mileage, which is why every tab
     * click checks it and getAllMile before calling setValue.
     */
    private OilBean bean;
    /**
     * Station id read from the launching intent and sent unchanged with each save; it is null when
     * the extra is absent.
     */
    private String stationId;

    @Override
    public void onClick(View v) {
        // The three tabs follow one pattern: switch the panels, colour the chosen tab black and
        // the others grey, then fill the values only when a usable summary exists.
        switch (v.getId()){
            case R.id.tv_add:
                // Opens the add-car screen with the extra hasCar set to true.
                Intent it = new Intent(NewFuelBookActivity.this,NewFuelBookNoCarActivity.class);
                it.putExtra("hasCar",true);
                startActivity(it);
                break;
            case R.id.tv_zhyh:
                ll_case1.setVisibility(View.VISIBLE);
                ll_case2.setVisibility(View.GONE);
                tv_zhyh.setTextColor(Color.parseColor("#000000"));
                tv_jqyh.setTextColor(Color.parseColor("#a5a5a5"));
                tv_jyfy.setTextColor(Color.parseColor("#a5a5a5"));
                // With no summary, or one that lacks a total mileage, the tab changes only
                // visually and the value labels keep whatever they showed before.
                if(bean==null||StringUtils.isNull(bean.getAllMile())){
                }else {
                    setValue(1);
                }
                break;
            case R.id.tv_jqyh:
                ll_case1.setVisibility(View.VISIBLE);
                ll_case2.setVisibility(View.GONE);
                tv_zhyh.setTextColor(Color.parseColor("#a5a5a5"));
                tv_jqyh.setTextColor(Color.parseColor("#000000"));
                tv_jyfy.setTextColor(Color.parseColor("#a5a5a5"));
                if(bean==null||StringUtils.isNull(bean.getAllMile())){
                }else {
                    setValue(2);
                }
                break;
            case R.id.tv_jyfy:
                // The third tab shows ll_case2 instead of ll_case1, and setValue(3) fills tv_dnlj
                // and tv_pjmy rather than the three tv_zhyh_ labels.
                ll_case1.setVisibility(View.GONE);
                ll_case2.setVisibility(View.VISIBLE);
                tv_zhyh.setTextColor(Color.parseColor("#a5a5a5"));
                tv_jqyh.setTextColor(Color.parseColor("#a5a5a5"));
                tv_jyfy.setTextColor(Color.parseColor("#000000"));
                if(bean==null||StringUtils.isNull(bean.getAllMile())){
                }else {
                    setValue(3);
                }
                break;
            case R.id.tv_record:
                // The button's own label is the form's only state. While it shows the record
                // label, a press opens the edit panel and relabels the button to save; any other
                // label means the form is open, so a press validates and submits.
                if("记录油耗".equals(tv_record.getText().toString())){
                    ll_nodata.setVisibility(View.GONE);
                    ll_show.setVisibility(View.GONE);
                    ll_edit.setVisibility(View.VISIBLE);
                    tv_record.setText("保存");
                }else{
                    // Checks run in the order mileage, amount, price, and each press reports only
                    // the first missing field.
                    if(StringUtils.isNull(et_mile.getText().toString())){
                        Toast.makeText(this,"请输入当前里程数！",Toast.LENGTH_LONG).show();
                    }else if(StringUtils.isNull(et_oilmoney.getText().toString())){
                        Toast.makeText(this,"请输入本次加油金额！",Toast.LENGTH_LONG).show();
                    }else {
                        // The price is built from three boxes as first + "." + second + third, so
                        // 7, 5 and 6 give "7.56"; when all three are empty the result is just "."
                        // and the next check rejects it.
                        String price = et_oilprice1.getText().toString()+"."+et_oilprice2.getText().toString()+et_oilprice3.getText().toString();
                        if(".".equals(price)){
                            Toast.makeText(this,"请输入当前油品的油价！",Toast.LENGTH_LONG).show();
                        }else if(StringUtils.strIsPositiveInteger(price)||StringUtils.strIsPositiveFloat(price)){
                            save(price);
                        }else {
                            Toast.makeText(this,"请输入正确格式的油价！",Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts one refuelling record for the current car; on success it closes the form, reloads the
     * summary and clears the inputs.
     */
    private void save(String price) {
        String oilTypeName = "";
        // Uses the first selected fuel type; if none is selected, oilTypeName stays empty and is
        // sent that way.
        for(int i = 0;i<typeBeenList.length;i++){
            OilTypeBean bean = typeBeenList[i];
            if(bean.isSelected()){
                oilTypeName = bean.getName();
                break;
            }
        }
        final HashMap<String,String> map = new HashMap<String, String>();
        // carid is sent as a string, so it goes out as "-1" when no car has been tapped yet.
        map.put("carId",""+carid);
        map.put("stationId",stationId);
        map.put("curMileage",et_mile.getText().toString());
        map.put("oilTypeName",oilTypeName);
        map.put("totalAmount",et_oilmoney.getText().toString());
        map.put("price",price);
        YLog.e("save","url:http://app.carservice.example/api/recordOilCost\nargs:"+map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/recordOilCost",map,new MyResultCallback<String>(NewFuelBookActivity.this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e("save+Exception：",e.toString());
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.load_data_failed),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("save+response:",response);
                if(!StringUtils.isNull(response)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // Only code 1 counts as success. Codes -1 and -3 show the server's message
                        // when it is non-empty, and any other code ends silently. A missing code
                        // or message field throws JSONException, which is only printed.
                        if(jsonObject.getInt("code")==1){
                            Toast.makeText(NewFuelBookActivity.this,"记录油耗成功",Toast.LENGTH_LONG).show();
                            // Hiding the form and restoring the record label returns the button to
                            // its closed state; ll_nodata and ll_show stay hidden until the
                            // getRecord response makes one of them visible.
                            ll_edit.setVisibility(View.GONE);
                            tv_record.setText("记录油耗");
                            //记录成功后刷新界面
                            getRecord(carid);
                            // The inputs are cleared after the reload request starts. Clearing the
                            // second and third price boxes fires their watchers, so focus moves
                            // back to the first box and then to the second.
                            et_mile.setText("");
                            et_oilmoney.setText("");
                            et_oilprice1.setText("");
                            et_oilprice2.setText("");
                            et_oilprice3.setText("");
                        }else if(jsonObject.getInt("code")==-1){
                            if(!StringUtils.isNull(jsonObject.getString("message")))
                                Toast.makeText(NewFuelBookActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        } else if(jsonObject.getInt("code")==-3){
                            if(!StringUtils.isNull(jsonObject.getString("message")))
                                Toast.makeText(NewFuelBookActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After these lines carList is never null. initView's size check and getCarList's in-place
        // clear both depend on that.
        carList = (List<CarsBean>) getIntent().getSerializableExtra("carList");
        stationId = getIntent().getStringExtra("stationId");
        if(carList==null){
            carList= new ArrayList<CarsBean>();
        }
        setLayoutId(R.layout.new_activity_fuelbook_hascar);
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, sets up both horizontal strips and the focus chain between the price boxes,
     * and fetches cars only when the intent brought none.
     */
    @Override
    protected void initView() {
        new TitleMenuUtil(this,"油耗账本");
        rv_oiltype = V.f(this,R.id.rv_oiltype);
        typeAdapter = new FuelTypeAdapter(this,typeBeenList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_oiltype.setLayoutManager(manager);
        rv_oiltype.setAdapter(typeAdapter);
        // Both strips get a 10-pixel gap between their items through SpaceItemDecoration.
        rv_oiltype.addItemDecoration(new SpaceItemDecoration(10));

        rv_carlist = V.f(this,R.id.rv_carlist);
        carNoAdapter = new NewRecyclerCarNoAdapter(this,carList);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_carlist.setLayoutManager(manager1);
        rv_carlist.setAdapter(carNoAdapter);
        rv_carlist.addItemDecoration(new SpaceItemDecoration(10));

        // The tapped car becomes the current car for both loading the summary and saving a record.
        carNoAdapter.setListener(new NewRecyclerCarNoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                carid = id;
                getRecord(carid);
            }
        });

        tv_add = V.f(this, R.id.tv_add);
        tv_add.setOnClickListener(this);
        tv_record= V.f(this, R.id.tv_record);
        tv_record.setOnClickListener(this);
        ll_nodata = V.f(this, R.id.ll_nodata);
        ll_show = V.f(this, R.id.ll_show);
        ll_edit = V.f(this, R.id.ll_edit);
        et_mile= V.f(this, R.id.et_mile);
        et_oilmoney = V.f(this, R.id.et_oilmoney);
        et_oilprice1 = V.f(this, R.id.et_oilprice1);
        et_oilprice2 = V.f(this, R.id.et_oilprice2);
        et_oilprice3 = V.f(this, R.id.et_oilprice3);
        // The three price boxes work as a chain for entering digits. Typing one character into the
        // first or second box moves focus to the right; emptying the second or third box moves it
        // to the left, so deleting steps back through the boxes.
        et_oilprice1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is for a length of exactly 1, so typing more characters into this box
                // does not move focus again.
                if(s.length()==1){
                    et_oilprice2.requestFocus();
                }
            }
        });
        et_oilprice2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==1){
                    et_oilprice3.requestFocus();
                }else if(s.length()<1){
                    et_oilprice1.requestFocus();
                }
            }
        });
        et_oilprice3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last box never passes focus on; it only steps back to the second box when it
                // becomes empty.
                if(s.length()<1){
                    et_oilprice2.requestFocus();
                }
            }
        });



        tv_zhyh = V.f(this, R.id.tv_zhyh);
        tv_zhyh_1 = V.f(this, R.id.tv_zhyh_1);
        tv_zhyh_2 = V.f(this, R.id.tv_zhyh_2);
        tv_zhyh_3 = V.f(this, R.id.tv_zhyh_3);
        tv_hasrecord = V.f(this, R.id.tv_hasrecord);
        lv_record = V.f(this, R.id.lv_record);

        tv_jqyh = V.f(this, R.id.tv_jqyh);
        tv_jyfy = V.f(this, R.id.tv_jyfy);
        tv_zhyh.setOnClickListener(this);
        tv_jqyh.setOnClickListener(this);
        tv_jyfy.setOnClickListener(this);
        ll_case1 = V.f(this, R.id.ll_case1);
        ll_case2 = V.f(this, R.id.ll_case2);

        tv_dnlj = V.f(this, R.id.tv_dnlj);
        tv_pjmy = V.f(this, R.id.tv_pjmy);

        // carList cannot be null here after onCreate. An empty list from the intent triggers a
        // fetch, and a non-empty one is shown as passed.
        if(carList==null||carList.size()<=0)
            getCarList(this);
    }

    /**
     * Fetches the cost summary for one car and then shows either the no-data panel or the summary
     * panel.
     */
    private void getRecord(int carid) {
        final HashMap<String,String> map = new HashMap<String, String>();
        map.put("carId",""+carid);
        YLog.e("getRecord","url:http://app.carservice.example/api/getOilCosts\nargs:"+map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getOilCosts",map,new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e("getCarList","getRecord+Exception："+e.toString());
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.load_data_failed),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("getCarList","getRecord+response："+response);
                if(!StringUtils.isNull(response)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        if(jsonObject.getInt("code")==1){
                            // An empty result leaves bean and the panels unchanged and only shows
                            // a toast.
                            if(StringUtils.isNull(jsonObject.getString("result"))){
                                Toast.makeText(NewFuelBookActivity.this,"未搜索加油记录",Toast.LENGTH_LONG).show();
                            }else {
                                Gson gson = new Gson();
                                // The parsed summary replaces bean even when it proves unusable,
                                // so later tab clicks see the new state and skip setValue.
                                bean = gson.fromJson(jsonObject.getString("result"),new TypeToken<OilBean>(){}.getType());
                                // Fewer than two records counts as no data. For example, a car
                                // with a single refuelling gets the no-data panel even though a
                                // summary object exists.
                                if(bean==null||StringUtils.isNull(bean.getAllMile())||bean.getRecords()==null||bean.getRecords().size()<2){
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    ll_show.setVisibility(View.GONE);
                                    tv_record.setText("记录油耗");
                                }else {
                                    ll_nodata.setVisibility(View.GONE);
                                    ll_show.setVisibility(View.VISIBLE);
                                    tv_record.setText("记录油耗");
                                    // Passing tv_zhyh to onClick selects the first tab as if it
                                    // had been tapped: it is coloured and filled through
                                    // setValue(1), because bean passed the checks above.
                                    onClick(tv_zhyh);
                                }
                            }
                        }else if(jsonObject.getInt("code")==-1){
                            // The -1 and -3 codes are handled the same way as in save.
                            if(!StringUtils.isNull(jsonObject.getString("message")))
                                Toast.makeText(NewFuelBookActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        } else if(jsonObject.getInt("code")==-3){
                            if(!StringUtils.isNull(jsonObject.getString("message")))
                                Toast.makeText(NewFuelBookActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies one view of the summary in bean into the labels: 1 uses the all-mileage getters, 2
     * the near-mileage getters, and any other value the year totals. Every caller checks bean for
     * null first.
     */
    private void setValue(int i) {
        if(i==1){
            tv_zhyh_1.setText(bean.getAllMileCost());
            tv_zhyh_2.setText(bean.getAllMile());
            tv_zhyh_3.setText(bean.getAllMileMoney());
            // Tabs 1 and 2 build a new record-list adapter from the same records each time they
            // are selected; tab 3 leaves the list as it is.
            if(bean.getRecords()!=null&&bean.getRecords().size()>0){
                tv_hasrecord.setVisibility(View.VISIBLE);
                oilRecordAdapter = new OilRecordAdapter(this,bean.getRecords());
                lv_record.setAdapter(oilRecordAdapter);
            }else {
                tv_hasrecord.setVisibility(View.GONE);
                lv_record.setVisibility(View.GONE);
            }
        }else if(i==2){
            tv_zhyh_1.setText(bean.getNearMileCost());
            tv_zhyh_2.setText(bean.getNearMile());
            tv_zhyh_3.setText(bean.getNearMileMoney());
            if(bean.getRecords()!=null&&bean.getRecords().size()>0){
                tv_hasrecord.setVisibility(View.VISIBLE);
                oilRecordAdapter = new OilRecordAdapter(this,bean.getRecords());
                lv_record.setAdapter(oilRecordAdapter);
            }else {
                tv_hasrecord.setVisibility(View.GONE);
                lv_record.setVisibility(View.GONE);
            }
        }else {
            tv_dnlj.setText(bean.getYearTotal());
            tv_pjmy.setText(bean.getYearAverage());
        }
    }

    /**
     * Nothing is loaded here; fetching starts from initView and from taps in the car strip.
     */
    @Override
    protected void initData() {

    }

    /**
     * Fetches the current user's cars using Config.userBean's id. The context is cast to Activity
     * for the callback, so it must be an Activity.
     */
    private void getCarList(Context context){
        final HashMap<String,String> map = new HashMap<String, String>();
        map.put("userId",""+Config.userBean.getId());
        YLog.e("getCarList","url:http://app.carservice.example/api/getCarList\nargs:"+map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getCarList",map,new MyResultCallback<String>((Activity) context) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e("getCarList","getCarList+Exception："+e.toString());
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.load_data_failed),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("getCarList","getCarList+response："+response);
                if(!StringUtils.isNull(response)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        if(jsonObject.getInt("code")==1){
                            if(StringUtils.isNull(jsonObject.getString("result"))){
                                Toast.makeText(context,"未搜索到车辆",Toast.LENGTH_LONG).show();
                            }else {
                                Gson gson = new Gson();
                                // A non-empty parsed list replaces the contents of carList in
                                // place before the adapter is notified; an empty or null list
                                // keeps the current cars.
                                final List<CarsBean> temp = gson.fromJson(jsonObject.getString("result"),new TypeToken<List<CarsBean>>(){}.getType());
                                if(temp!=null&&temp.size()>0){
                                    carList.clear();
                                    carList.addAll(temp);
                                    carNoAdapter.notifyDataSetChanged();
                                }
                            }
                        }else if(jsonObject.getInt("code")==-1){
                            if(!StringUtils.isNull(jsonObject.getString("message")))
                                Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        } else if(jsonObject.getInt("code")==-3){
                            if(!StringUtils.isNull(jsonObject.getString("message")))
                                Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adds space pixels to the left of every item except position 0, which gives gaps between
     * items but none before the first; with 10, items 0, 1 and 2 get left offsets of 0, 10 and 10.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpaceItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildPosition(view)!=0)
                outRect.left = space;
        }
    }

    /**
     * Id of the car whose summary is shown and whose records are saved; it stays -1 until a car is
     * tapped in rv_carlist.
     */
    private int carid = -1;

}
