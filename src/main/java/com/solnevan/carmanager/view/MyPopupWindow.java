/*
 * Builds a full-width popup for one map point described by a ParkBean and wires the bean's data
 * into one of three layouts, chosen by the type argument: 1, 2, or any other value. Clicks that
 * need the host screen are passed to the caller's OnClickListener. Before that, the target
 * coordinates or the bean id are stored in the clicked view's tag. The private methods post form
 * requests asynchronously, and their callbacks fill the comment list, show toasts, start
 * activities or dismiss the popup. They share the login state in Config.userBean, and the nested
 * decoration puts gaps between the horizontal items of the third layout.
 */
package com.solnevan.carmanager.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.activity.NewAllCommentActivity;
import com.solnevan.carmanager.activity.NewCompleteResrvationActivity;
import com.solnevan.carmanager.activity.NewFuelBookActivity;
import com.solnevan.carmanager.activity.NewFuelBookNoCarActivity;
import com.solnevan.carmanager.activity.NewGoCommentActivity;
import com.solnevan.carmanager.activity.NewLoginActivity;
import com.solnevan.carmanager.activity.NewReplaceCarActivity;
import com.solnevan.carmanager.adapter.FuelRecyclerAdapter;
import com.solnevan.carmanager.adapter.NewItemPriceAdapter;
import com.solnevan.carmanager.adapter.ThreeCommentAdapter;
import com.solnevan.carmanager.bean.CarsBean;
import com.solnevan.carmanager.bean.CommentBean;
import com.solnevan.carmanager.bean.ItemPriceBean;
import com.solnevan.carmanager.bean.ParkBean;
import com.solnevan.carmanager.bean.ReplaceCarBean;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.MyApplication;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields belong to one of the three layouts; the constructor assigns those of the chosen
 * type, and the fields of the other layouts stay null for the popup's lifetime.
 */
public class MyPopupWindow extends PopupWindow {
	/***********通用控件***********/
	private View mMenuView;
	private LinearLayout ll_recent;//最近的通知
	private TextView tv_norecent;//无最新通知
	private TextView tv_latest;//最近的通知
	private TextView tv_zan;//点赞 
	private TextView tv_name;//停车场/加油站名称
	private TextView tv_address;//停车场地址
	private TextView tv_gothere;//点我过去
	
	private LinearLayout ll_busylevel;//繁忙程度
	private LinearLayout ll_pricelevel;//价格等级
	/**
	 * This triangle and v_triangle2 are always set as a pair, one VISIBLE and one INVISIBLE:
	 * v_triangle1 goes with ll_report and v_triangle2 with ll_report1, marking which report panel
	 * is open.
	 */
	private View v_triangle1;//上或下的三角形
	private View v_triangle2;//上或下的三角形
	
	//二级页面
	private LinearLayout ll_submit;//提交内容
	/**
	 * Shows the busy level as a label with an icon on its left; the constructor maps levels 1 to 3
	 * and treats every other value as unknown.
	 */
	private TextView tv_busy;//停车场们忙闲状态
	private TextView tv_price;//停车场价格
	private TextView tv_submit1;//提交繁忙状态
	private TextView tv_submit2;//提交价格信息
	
	//忙闲，价位等级选择
	private LinearLayout ll_report;//上报信息
	private LinearLayout ll_kongxian;//空闲
	private LinearLayout ll_yiban;//一般
	private LinearLayout ll_fanmang;//繁忙
	/**
	 * Second report panel, paired with v_triangle2; ll_busylevel and ll_pricelevel switch between
	 * it and ll_report.
	 */
	private LinearLayout ll_report1;//上报信息
	private LinearLayout ll_pianyi;//便宜
	private LinearLayout ll_haixing;//一般
	private LinearLayout ll_taigui;//太贵
	
	private LinearLayout ll_record;//记录
	
	/**************维修店专用******************/
	private TextView tv_fixname;//维修店名称
	private TextView tv_fixaddress;//维修店地址
	private TextView tv_fixprice;//维修店价格
	private ImageView iv_fixpicture;//维修店图片
	private TextView tv_fixscore;//维修店评分
	private RatingBar rb_fixscore;//评分星星
	private TextView tv_fixcomment;//维修店点评
	private ListView lv_threecomment;//维修店三条评论
	private ThreeCommentAdapter threeCommentAdapter;
	/**
	 * Backing list handed to ThreeCommentAdapter; getThreeComment appends to this same instance,
	 * so the adapter sees new rows once notifyDataSetChanged is called.
	 */
	private List<CommentBean> threeList = new ArrayList<>();
	private TextView tv_seemore;//维修店查看更多评论
	private TextView tv_fixcall;//维修店电话
	private TextView tv_fixgothere;//维修点过去
	private TextView tv_fixreservation;//维修店预约

	
	/**********加油站专用**********/
	private LinearLayout ll_fuelrecent;//最近的通知
	private TextView tv_fuelnorecent;//无最新通知
	private TextView tv_fuellatest;//最新的通知
	private TextView tv_fuelzan;//加油站点赞
	private TextView tv_fuelname;//加油站名称
	private TextView tv_fueladdress;//加油站位置
	private TextView tv_fuelgothere;//加油站过去
	private TextView tv_fuelrecord;//加油站记录
	private RecyclerView rv_horizontal;//加油站水平滚动
	private FuelRecyclerAdapter mRecyclerAdapter;//加油站水平recycleadapter
	
	/**
	 * Image options for the point picture, used by the type 2 layout.
	 */
	private DisplayImageOptions options;

	/**
	 * Chooses the layout by type, binds the bean, registers listeners, then sets size, focus,
	 * animation and a translucent background on the popup. The warning suppression covers
	 * Resources.getDrawable(int), called for the level icons.
	 */
	@SuppressWarnings("deprecation")
	public MyPopupWindow(final Activity context, final ParkBean bean, View.OnClickListener onClick,final int type) {
		super(context);
		// Fetched before the branch for every type, though only the type 2 layout loads a picture
		// with it.
		options = MyApplication.getInstance().getDisplaySmallOption();
		//加载布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//按类型加载不同的布局
		if(type == 1){
			// Inflated without a parent, so the root's layout params are not applied here; the
			// popup's own width and height are set after the branch.
			mMenuView = inflater.inflate(R.layout.pop_parkclick, null);
			
			ll_recent = (LinearLayout) mMenuView.findViewById(R.id.ll_recent);
			tv_norecent = (TextView) mMenuView.findViewById(R.id.tv_norecent);
			tv_latest = (TextView) mMenuView.findViewById(R.id.tv_latest);
			
			tv_zan = (TextView) mMenuView.findViewById(R.id.tv_zan);
			tv_name = (TextView) mMenuView.findViewById(R.id.tv_name);
			tv_address = (TextView) mMenuView.findViewById(R.id.tv_address);
			tv_gothere = (TextView) mMenuView.findViewById(R.id.tv_gothere);
			
			ll_busylevel = (LinearLayout) mMenuView.findViewById(R.id.ll_busylevel);
			ll_pricelevel = (LinearLayout) mMenuView.findViewById(R.id.ll_pricelevel);
			v_triangle1 = mMenuView.findViewById(R.id.v_triangle1);
			v_triangle2 = mMenuView.findViewById(R.id.v_triangle2);
			
			//二级页面
			ll_submit = (LinearLayout) mMenuView.findViewById(R.id.ll_submit);
			tv_busy = (TextView) mMenuView.findViewById(R.id.tv_busy);
			tv_price = (TextView) mMenuView.findViewById(R.id.tv_price);
			tv_submit1 = (TextView) mMenuView.findViewById(R.id.tv_submit1);
			tv_submit2 = (TextView) mMenuView.findViewById(R.id.tv_submit2);
			
			//忙闲，价位等级选择
			ll_report = (LinearLayout) mMenuView.findViewById(R.id.ll_report);
			ll_kongxian = (LinearLayout) mMenuView.findViewById(R.id.ll_kongxian);
			ll_yiban = (LinearLayout) mMenuView.findViewById(R.id.ll_yiban);
			ll_fanmang = (LinearLayout) mMenuView.findViewById(R.id.ll_fanmang);
			ll_report1 = (LinearLayout) mMenuView.findViewById(R.id.ll_report1);
			ll_pianyi = (LinearLayout) mMenuView.findViewById(R.id.ll_pianyi);
			ll_haixing = (LinearLayout) mMenuView.findViewById(R.id.ll_haixing);
			ll_taigui = (LinearLayout) mMenuView.findViewById(R.id.ll_taigui);
			
			ll_record = (LinearLayout) mMenuView.findViewById(R.id.ll_record);
			
			// A non-empty latest message shows the notice row and arms the like button. With no
			// message, e.g. an empty string, the row is hidden and tv_zan gets no listener here.
			if (bean.getLatestMsg() != null && !StringUtils.isNull(bean.getLatestMsg())) {
				ll_recent.setVisibility(View.VISIBLE);
				tv_norecent.setVisibility(View.GONE);
				tv_latest.setText(bean.getLatestMsg());
				tv_zan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A hasLike value of 0 sends the like request; any other value only shows
						// a toast. The bean's flag is not changed here, and a successful like
						// dismisses the popup instead.
						if(bean.getHasLike() == 0){
							//未点赞过，可进行点赞
							zan(bean,context,type);
						}else{
							//点过赞，无法再点
							Toast.makeText(context, "您最近已经点过赞了！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}else{
				ll_recent.setVisibility(View.GONE);
				tv_norecent.setVisibility(View.VISIBLE);
			}
			tv_name.setText(bean.getName());
			tv_address.setText(bean.getAddress());
			String busy = null;
			Drawable img = null;
			// Levels 1, 2 and 3 each get their own label and icon; any other value, e.g. 0, falls
			// to the last branch with the unknown label and icon.
			if(bean.getBusyLevel() == 1){
				busy = "空闲";
				img = context.getResources().getDrawable(R.mipmap.idle);
			}else if(bean.getBusyLevel() == 2){
				busy = "一般";
				img = context.getResources().getDrawable(R.mipmap.general);
			}else if(bean.getBusyLevel() == 3){
				busy = "繁忙";
				img = context.getResources().getDrawable(R.mipmap.busy);
			}else{
				busy = "不详";
				img = context.getResources().getDrawable(R.mipmap.busynoknow);
			}
			// setCompoundDrawables draws a drawable inside its current bounds, so the bounds are
			// set to the intrinsic minimum size first; without this the icon would not appear.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight()); //设置边界  
			tv_busy.setText(busy);
			tv_busy.setCompoundDrawables(img, null, null, null);
			
			String price = null;
			Drawable img1 = null;
			// Same mapping as the busy level: 1 to 3 get their own label and icon, and anything
			// else gets the unknown ones.
			if(bean.getPriceLevel() == 1){
				price = "便宜";
				img1 = context.getResources().getDrawable(R.mipmap.pianyi);
			}else if(bean.getPriceLevel() == 2){
				price = "一般";
				img1 = context.getResources().getDrawable(R.mipmap.haixing);
			}else if(bean.getPriceLevel() == 3){
				price = "昂贵";
				img1 = context.getResources().getDrawable(R.mipmap.taigui);
			}else{
				price = "不详";
				img1 = context.getResources().getDrawable(R.mipmap.feenoknow);
			}
			img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight()); //设置边界  
			tv_price.setText(price);
			tv_price.setCompoundDrawables(img1, null, null, null);
			
			// The caller's listener receives this view and can read the destination coordinates
			// from its tag.
			tv_gothere.setTag(new LatLng(bean.getLat(),bean.getLng()));
			tv_gothere.setOnClickListener(onClick);
			
			// Switches from the price panel to the busy panel. This happens only while ll_submit
			// is GONE, which in this code follows a click on tv_submit1 or tv_submit2, and only
			// when the price panel and v_triangle2 are the ones currently shown.
			ll_busylevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ll_submit.getVisibility() == View.GONE){
						 if(ll_report.getVisibility() == View.GONE && ll_report1.getVisibility() == View.VISIBLE
								 && v_triangle1.getVisibility() == View.INVISIBLE && v_triangle2.getVisibility() == View.VISIBLE){
						 	ll_report.setVisibility(View.VISIBLE);
						 	ll_report1.setVisibility(View.GONE);
						 	v_triangle1.setVisibility(View.VISIBLE);
						 	v_triangle2.setVisibility(View.INVISIBLE);
						 }		 
					}
				}
			});
			// Mirror of the busy-level handler: it opens ll_report1 and v_triangle2 only when the
			// busy panel and v_triangle1 are showing and ll_submit is GONE.
			ll_pricelevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ll_submit.getVisibility() == View.GONE) {
						if (ll_report1.getVisibility() == View.GONE
								&& ll_report.getVisibility() == View.VISIBLE
								&& v_triangle1.getVisibility() == View.VISIBLE
								&& v_triangle2.getVisibility() == View.INVISIBLE) {
							ll_report1.setVisibility(View.VISIBLE);
						 	ll_report.setVisibility(View.GONE);
						 	v_triangle2.setVisibility(View.VISIBLE);
						 	v_triangle1.setVisibility(View.INVISIBLE);
						}					
					}
				}
			});
			// Hides the submit row, opens the busy panel and tags all six option views with the
			// point id. The caller's listener then knows which point the chosen level belongs to.
			tv_submit1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ll_submit.setVisibility(View.GONE);
					ll_report.setVisibility(View.VISIBLE);
					v_triangle1.setVisibility(View.VISIBLE);
					v_triangle2.setVisibility(View.INVISIBLE);
					ll_kongxian.setTag(bean.getId());
					ll_yiban.setTag(bean.getId());
					ll_fanmang.setTag(bean.getId());
					ll_pianyi.setTag(bean.getId());
					ll_haixing.setTag(bean.getId());
					ll_taigui.setTag(bean.getId());
				}
			});
			// Same as tv_submit1 but opens the price panel; it also tags all six options, so both
			// panels carry the id whichever submit button is pressed.
			tv_submit2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ll_submit.setVisibility(View.GONE);
					ll_report1.setVisibility(View.VISIBLE);
					v_triangle2.setVisibility(View.VISIBLE);
					v_triangle1.setVisibility(View.INVISIBLE);
					ll_kongxian.setTag(bean.getId());
					ll_yiban.setTag(bean.getId());
					ll_fanmang.setTag(bean.getId());
					ll_pianyi.setTag(bean.getId());
					ll_haixing.setTag(bean.getId());
					ll_taigui.setTag(bean.getId());
				}
			});
			// The six level options and the record row go to the caller's listener. The option
			// tags stay null until one of the submit buttons has run.
			ll_kongxian.setOnClickListener(onClick);
			ll_yiban.setOnClickListener(onClick);
			ll_fanmang.setOnClickListener(onClick);
			ll_pianyi.setOnClickListener(onClick);
			ll_haixing.setOnClickListener(onClick);
			ll_taigui.setOnClickListener(onClick);
			// Unlike the options, the record row gets no tag here.
			ll_record.setOnClickListener(onClick);
		}else if(type == 2){
			// Type 2 layout: name, address, picture, rating, three latest comments and action
			// buttons.
			mMenuView = inflater.inflate(R.layout.pop_repairclick, null);
			
			tv_fixname = (TextView) mMenuView.findViewById(R.id.tv_fixname);
			tv_fixaddress = (TextView) mMenuView.findViewById(R.id.tv_fixaddress);
			tv_fixprice = (TextView) mMenuView.findViewById(R.id.tv_fixprice);
			iv_fixpicture = (ImageView) mMenuView.findViewById(R.id.iv_fixpicture);
			tv_fixscore = (TextView) mMenuView.findViewById(R.id.tv_fixscore);
			rb_fixscore = (RatingBar) mMenuView.findViewById(R.id.rb_fixscore);
			tv_fixcomment = (TextView) mMenuView.findViewById(R.id.tv_fixcomment);
			lv_threecomment = (ListView) mMenuView.findViewById(R.id.lv_threecomment);
			// The adapter is created and attached before getThreeComment starts, because that
			// request's callback appends to threeList and refreshes this adapter.
			threeCommentAdapter = new ThreeCommentAdapter(context, threeList);
			lv_threecomment.setAdapter(threeCommentAdapter);
			
			tv_seemore = (TextView) mMenuView.findViewById(R.id.tv_seemore);
			tv_fixcall = (TextView) mMenuView.findViewById(R.id.tv_fixcall);
			tv_fixgothere = (TextView) mMenuView.findViewById(R.id.tv_fixgothere);
			tv_fixreservation = (TextView) mMenuView.findViewById(R.id.tv_fixreservation);
			// The reservation button is made visible only when the types collection contains 4;
			// otherwise it keeps the visibility given in the layout.
			if(bean.getTypes() != null && bean.getTypes().contains(4)){
				tv_fixreservation.setVisibility(View.VISIBLE);
			}
			//三条点评
			getThreeComment(context, bean);

			tv_fixname.setText(bean.getName());
			tv_fixaddress.setText(bean.getAddress());
			// An empty picture path shows the default image; otherwise the path is appended to the
			// fixed host prefix and loaded asynchronously into the view.
			if(StringUtils.isNull(bean.getPicUrl())){
				iv_fixpicture.setImageResource(R.mipmap.moren);
			}else{
				ImageLoader.getInstance().displayImage("http://app.carservice.example" + bean.getPicUrl(), iv_fixpicture,options);
			}
			// Feeds the bean's score straight into the rating bar; no rounding or clamping is done
			// here.
			rb_fixscore.setRating(bean.getScore());
			//查看价目表
			tv_fixprice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Parses the price text as entries separated by ';', each "name,price". For
					// example, "Wash,30;Oil" gives two rows: Wash with price 30, and Oil with no
					// price. Empty text only shows a toast.
					if(StringUtils.isNull(bean.getPriceDes())){
						Toast.makeText(context, "当前选择的维修点无价目表", Toast.LENGTH_SHORT).show();
					}else{
						List<ItemPriceBean> list = new ArrayList<ItemPriceBean>();
						// String.split drops trailing empty strings, so "A,1;" yields one entry
						// and no blank row.
						if(bean.getPriceDes().contains(";")){
							String[] nums = bean.getPriceDes().split(";");
							for (int i = 0; i < nums.length; i++) {
								ItemPriceBean item = new ItemPriceBean();
								if(nums[i].contains(",")){
									String[] num = nums[i].split(",");
									item.setItemname(num[0]);
									// "Wash,".split(",") returns just ["Wash"], so this length
									// check avoids an index error and leaves the price unset.
									if(num.length > 1){
										item.setItemprice(num[1]);
									}
								}else{
									item.setItemname(nums[i]);
								}
								list.add(item);
							}
						}else{
							// Text with no ';' is a single entry, parsed the same way as one
							// element of the loop.
							if(bean.getPriceDes().contains(",")){
								String[] num = bean.getPriceDes().split(",");
								ItemPriceBean item = new ItemPriceBean();
								item.setItemname(num[0]);
								if(num.length > 1){
									item.setItemprice(num[1]);
								}
								list.add(item);
							}else{
								ItemPriceBean item = new ItemPriceBean();
								item.setItemname(bean.getPriceDes());
								list.add(item);
							}
						}	
						// The dialog is shown before its window's content is set. Because it is
						// not cancelable, the back key and outside touches do not close it;
						// iv_close dismisses it.
						final Dialog dialog = new Dialog(context, R.style.Dialog);
						dialog.show();
						dialog.setCancelable(false); 
						Window window = dialog.getWindow();
						window.setContentView(R.layout.dialog_itemprice);
						ListView lv_itemprice = (ListView) window.findViewById(R.id.lv_itemprice);
						ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
						NewItemPriceAdapter mAdapter = new NewItemPriceAdapter(context, list, R.layout.new_dialog_listitem_price);
						lv_itemprice.setAdapter(mAdapter);
						iv_close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			});
			//点评
			tv_fixcomment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A like count in Config.zannum below 66 shows an information dialog whose two
					// buttons both just close it. At 66 or more, the popup closes and the comment
					// screen opens with the point id.
					if(Config.zannum < 66){
						final Dialog dialog = new Dialog(context, R.style.Dialog);
						dialog.show();
						dialog.setCancelable(false); 
						Window window = dialog.getWindow();
						window.setContentView(R.layout.dialog_operate_confirm);
						TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
						TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);
						TextView tv = (TextView) window.findViewById(R.id.text_tv);
						tv.setText("您还没有集满66个赞哦，分享停车场和加油站最新动态就可以获赞。");
						dialog_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
					}else{
						// The popup is dismissed before the next activity starts, so it does not
						// stay over the returning screen.
						MyPopupWindow.this.dismiss();
						Intent it = new Intent(context,NewGoCommentActivity.class);
						it.putExtra("id", bean.getId());
						context.startActivity(it);
					}
				}
			});
			//查看更多
			tv_seemore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyPopupWindow.this.dismiss();
					Intent it = new Intent(context,NewAllCommentActivity.class);
					it.putExtra("id", bean.getId());
					context.startActivity(it);
				}
			});
			//打电话
			tv_fixcall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call. An empty phone number gives a toast and leaves the popup
					// open.
					if(!StringUtils.isNull(bean.getPhone())){		
							MyPopupWindow.this.dismiss();
							Intent intent = new Intent(Intent.ACTION_DIAL); 
							Uri data = Uri.parse("tel:" + bean.getPhone());
							intent.setData(data);
							context.startActivity(intent);
					}else{
						Toast.makeText(context, "未查找到当前维修点的电话", Toast.LENGTH_SHORT).show();
					}
				}
			});
			//直接跳转
			tv_fixgothere.setTag(new LatLng(bean.getLat(),bean.getLng()));
			// Same convention as the type 1 layout: the caller's listener reads a LatLng from the
			// tag.
			tv_fixgothere.setOnClickListener(onClick);
			//预约
			tv_fixreservation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before the login and order check. The check's callback
					// works with the Activity context, not with this popup.
					MyPopupWindow.this.dismiss();
					checkHasReservation(context, bean);
				}
			});
		}else{
			// Any type other than 1 or 2 inflates the third layout.
			mMenuView = inflater.inflate(R.layout.pop_refuelclick, null);
			
			ll_fuelrecent = (LinearLayout) mMenuView.findViewById(R.id.ll_fuelrecent);
			tv_fuelnorecent = (TextView) mMenuView.findViewById(R.id.tv_fuelnorecent);
			tv_fuellatest = (TextView) mMenuView.findViewById(R.id.tv_fuellatest);
			
			tv_fuelzan = (TextView) mMenuView.findViewById(R.id.tv_fuelzan);
			tv_fuelname = (TextView) mMenuView.findViewById(R.id.tv_fuelname);
			tv_fueladdress= (TextView) mMenuView.findViewById(R.id.tv_fueladdress);
			tv_fuelgothere = (TextView) mMenuView.findViewById(R.id.tv_fuelgothere);
			tv_fuelrecord = (TextView) mMenuView.findViewById(R.id.tv_fuelrecord);
			rv_horizontal = (RecyclerView) mMenuView.findViewById(R.id.rv_horizontal);
			// A horizontal linear layout makes the recycler scroll sideways.
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			rv_horizontal.setLayoutManager(manager);
			// The adapter gets the bean and the caller's listener, so clicks on its items also go
			// to the caller.
			mRecyclerAdapter = new FuelRecyclerAdapter(context, bean, onClick);
			rv_horizontal.setAdapter(mRecyclerAdapter);
			// Adds a 10 pixel gap to the left of every item except the first, so items are spaced
			// apart with no gap at the start.
			rv_horizontal.addItemDecoration(new SpaceItemDecoration(10));
			
			tv_fuelname.setText(bean.getName());
			tv_fueladdress.setText(bean.getAddress());
			tv_fuelgothere.setTag(new LatLng(bean.getLat(),bean.getLng()));
			tv_fuelgothere.setOnClickListener(onClick);
			tv_fuelrecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no logged-in user, the login screen opens and the popup closes.
					// Otherwise getCarList runs, and it reads Config.userBean without a check, so
					// this branch is its precondition.
					if(Config.userBean == null){
						Intent it = new Intent(context, NewLoginActivity.class);
						context.startActivity(it);
						dismiss();
					}else{
						getCarList(context, bean.getId());
					}
				}
			});
			
			// Same notice and like logic as the type 1 layout; zan picks its second endpoint here
			// because type is not 1.
			if (bean.getLatestMsg() != null && !StringUtils.isNull(bean.getLatestMsg())) {
				ll_fuelrecent.setVisibility(View.VISIBLE);
				tv_fuelnorecent.setVisibility(View.GONE);
				tv_fuellatest.setText(bean.getLatestMsg());
				tv_fuelzan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.getHasLike() == 0){
							//未点赞过，可进行点赞
							zan(bean,context,type);
						}else{
							//点过赞，无法再点
							Toast.makeText(context, "您最近已经点过赞了！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}else{
				ll_fuelrecent.setVisibility(View.GONE);
				tv_fuelnorecent.setVisibility(View.VISIBLE);
			}
		}
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
	    //设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x33000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	/**
	 * 获取前三条评论
	 * @param context
	 * @param bean
	 */
	private void getThreeComment(Context context, ParkBean bean) {
		// Posts the point id, the user id when logged in, and a count of 3. On code 1 with a
		// non-empty result, it parses a CommentBean list: an empty list hides "see more", while a
		// non-empty one shows it and appends rows. Codes -1 and -3 toast the server message; other
		// codes are ignored.
		HashMap<String, String> map = new HashMap<>();
		map.put("id", bean.getId());
		if(Config.userBean != null){
			//用户登录后记录id
			map.put("userId", ""+Config.userBean.getId());
		}
		// Tells the server how many comments to return; the value is sent as text like every other
		// form field.
		map.put("num", "3");
		YLog.e(context.getClass().getSimpleName(),"url:"+ "http://app.carservice.example/api/getServicePointEvaluates" + "\n" +
				"args:" + map.toString());
		// The cast holds because the constructor passes its Activity as the context.
		OkHttpClientManager.postAsyn("http://app.carservice.example/api/getServicePointEvaluates", map, new MyResultCallback<String>((Activity) context) {
			@Override
			public void onError(Request request, Exception e) {
				YLog.e(context.getClass().getSimpleName(),"getThreeComment+Exception：" + e.toString());
				Toast.makeText(context, "网络请求出错", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				YLog.e(context.getClass().getSimpleName(),"getThreeComment+response：" + response);
				if(!StringUtils.isNull(response)){
					try {
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject.getInt("code") == 1){
							if(!StringUtils.isNull(jsonObject.getString("result"))){
								Gson gson = new Gson();
								List<CommentBean> temp = gson.fromJson(jsonObject.getString("result"),new TypeToken<List<CommentBean>>(){}.getType());
								// A null or empty parsed list hides "see more" and leaves the list
								// unchanged.
								if(temp == null || temp.size() == 0){
									//无数据
									tv_seemore.setVisibility(View.GONE);
								}else{
									//有数据
									tv_seemore.setVisibility(View.VISIBLE);
									// Appended rather than replaced. This method runs only from
									// the constructor, so the list starts empty and ends with at
									// most what one response returned.
									threeList.addAll(temp);
									threeCommentAdapter.notifyDataSetChanged();
								}
							}
						}else if(jsonObject.getInt("code") == -1){
							//未登录
							if(!StringUtils.isNull(jsonObject.getString("message"))){
								Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}else if(jsonObject.getInt("code") == -3){
							//无更多数据了
							if(!StringUtils.isNull(jsonObject.getString("message"))){
								Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}
		});
	}
	/**
	 * 点赞数据
	 * @param bean
	 */
	private void zan(final ParkBean bean, final Activity context, final int type) {
		// Sends the point id and the user id when logged in to one of two like endpoints: the
		// first when type is 1, the second for any other type. Success toasts a thank-you and
		// dismisses the popup.
		HashMap<String, String> map = new HashMap<>();
		map.put("id", bean.getId());
		if(Config.userBean != null){
			//用户登录后记录id
			map.put("userId", ""+Config.userBean.getId());
		}
		String url = "";
		// Only type 1 uses the first endpoint, so type 2 would also reach the second one. In this
		// code, zan is called only from the type 1 and third layouts.
		if(type == 1){
			url = "http://app.carservice.example/api/like";
		}else{
			url = "http://app.carservice.example/api/gasStationLike";
		}
		YLog.e(context.getClass().getSimpleName(),"url:"+ url + "\n" +
				"args:" + map.toString());
		OkHttpClientManager.postAsyn(url, map, new MyResultCallback<String>(context) {
			@Override
			public void onError(Request request, Exception e) {
				YLog.e(context.getClass().getSimpleName(),"tv_zan+Exception：" + e.toString());
				Toast.makeText(context, "网络请求出错", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				YLog.e(context.getClass().getSimpleName(),"tv_zan+response：" + response);
				if(!StringUtils.isNull(response)){
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Code 1 is success; codes -1 and -3 toast the server message when one is
						// present, and any other code does nothing visible.
						if(jsonObject.getInt("code") == 1){
							Toast.makeText(context, "谢谢您的点评", Toast.LENGTH_SHORT).show();
							MyPopupWindow.this.dismiss();
						}else if(jsonObject.getInt("code") == -1){
							//未登录
							if(!StringUtils.isNull(jsonObject.getString("message"))){
								Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}else if(jsonObject.getInt("code") == -3){
							//无数据
							if(!StringUtils.isNull(jsonObject.getString("message"))){
								Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}
		});
	}
	/**
	 * 查询用户名下有无车辆，若有为加油记录，若无添加车辆后在进行加油记录
	 * @param context
	 * @param id 
	 */
	private void getCarList(Context context, final String id) {
		// Precondition: Config.userBean must be non-null, as the caller checks. On code 1, an
		// empty result toasts that no cars were found. A non-empty list opens the fuel-record
		// screen with the cars and the station id, and an empty parsed list opens the no-car
		// screen; both paths dismiss the popup.
		HashMap<String, String> map = new HashMap<>();
		map.put("userId", ""+Config.userBean.getId());
		YLog.e("getCarList","url:"+ "http://app.carservice.example/api/getCarList" + "\n" +
				"args:" + map.toString());
		OkHttpClientManager.postAsyn("http://app.carservice.example/api/getCarList",map,new MyResultCallback<String>((Activity)context) {
			@Override
			public void onError(Request request, Exception e) {
				YLog.e("getCarList","getCarList+Exception：" + e.toString());
				Toast.makeText(context, context.getResources().getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				YLog.e("getCarList","getCarList+response：" + response);
				if(!StringUtils.isNull(response)){
					try {
						JSONObject jsonObject = new JSONObject(response);
						// JSON parse errors from a malformed response are caught and printed,
						// leaving the popup open with no message.
						if(jsonObject.getInt("code") == 1){
							if(StringUtils.isNull(jsonObject.getString("result"))){
								Toast.makeText(context, "未搜索到车辆", Toast.LENGTH_SHORT).show();
							}else{
								//有车辆
								Gson gson = new Gson();
								List<CarsBean> carList = gson.fromJson(jsonObject.getString("result"),new TypeToken<List<CarsBean>>(){}.getType());
								if(carList != null && carList.size() > 0){
									Intent it = new Intent(context, NewFuelBookActivity.class);
									// For a List type Gson builds an ArrayList, which is
									// Serializable, so this cast lets the list travel as an intent
									// extra.
									it.putExtra("carList", (Serializable)carList);
									it.putExtra("stationId", id);
									context.startActivity(it);
									dismiss();
								}else{
									//无车辆
									Intent it = new Intent(context, NewFuelBookNoCarActivity.class);
									context.startActivity(it);
									dismiss();
								}
							}
						}else if(jsonObject.getInt("code") == -1){
							//未登录
							if(!StringUtils.isNull(jsonObject.getString("message"))){
								Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}else if(jsonObject.getInt("code") == -3){
							//无当前用户
							if(!StringUtils.isNull(jsonObject.getString("message"))){
								Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}
		});
	}
	/**
	 * 检测有无代步车订单
	 */
	private void checkHasReservation(final Context context,final ParkBean bean) {
		// When logged out, the login screen opens. Otherwise the user's replace-car data is
		// fetched. A result with no car order opens the reservation screen for this point; an
		// existing order toasts a notice and opens the replace-car screen.
		if(Config.userBean != null){
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", ""+Config.userBean.getId());
			YLog.e("NewReplaceReservationPlaceActivity-initData",map.toString());
			YLog.e("NewReplaceReservationPlaceActivity-url", "http://app.carservice.example/api/getReplaceCarDate");
			OkHttpClientManager.postAsyn("http://app.carservice.example/api/getReplaceCarDate", map, new MyResultCallback<String>((Activity) context) {
				@Override
				public void onError(Request request, Exception e) {
					Toast.makeText(context, context.getResources().getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(String response) {
					YLog.e("NewReplaceReservationPlaceActivity-login",response);
					if(!StringUtils.isNull(response)){
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The code is read as a string, because JSONObject.getString turns a
							// number into its text. So both 1 and "1" in the response match "1"
							// below.
							String code = jsonObject.getString("code");
							if(code.equals("1")){
								//有数据返回
								if(!StringUtils.isNull(jsonObject.getString("result"))){
									Gson gson = new Gson();
									ReplaceCarBean temp = gson.fromJson(jsonObject.getString("result"), new TypeToken<ReplaceCarBean>(){}.getType());
									// A null parse or a missing car order both count as having no
									// reservation.
									if(temp == null || temp.getCarOrder() == null){
										Intent it = new Intent(context, NewCompleteResrvationActivity.class);
										// The point id must be decimal integer text here, since
										// Integer.parseInt throws NumberFormatException otherwise,
										// and the catch below handles only JSONException.
										it.putExtra("pointId", Integer.parseInt(bean.getId()));
										it.putExtra("pointName", bean.getName());
										context.startActivity(it);
									}else{
										Toast.makeText(context, "您已预约过了代步车订单，请至首页查看", Toast.LENGTH_SHORT).show();
										//弹出代步车预约界面
										Intent it = new Intent(context, NewReplaceCarActivity.class);
										context.startActivity(it);
									}
								}
							}else if(code.equals("-1")){
								//未登录
								if(!StringUtils.isNull(jsonObject.getString("message"))){
									Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				}
			});
		}else{
			//未登录，先去登录
			Intent it = new Intent(context, NewLoginActivity.class);
			context.startActivity(it);
		}
	}
	
	/**
	 * Inner decoration that leaves a fixed pixel gap before every recycler item except the first.
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int space;
		/**
		 * space is in pixels, because getItemOffsets writes it straight into the offset rectangle.
		 */
		public SpaceItemDecoration(int space) {
			this.space = space;
		}
		/**
		 * Only the left offset is set, and only for adapter positions other than 0. With space 10,
		 * the second item starts 10 px after the first, and the first has no leading gap.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (parent.getChildPosition(view) != 0)
				outRect.left = space;
		}
	}
}
