/*
 * Shows a saved parking spot read from the "loginShared" preferences: an address line, a carousel
 * of local picture files, and a recorded audio clip played from a button. The comma-separated
 * picture string becomes mUrl. Handler message 0 then builds one page per entry, rebuilds the dot
 * indicator and refreshes the adapter. A Timer started in onResume posts message 1 every five
 * seconds to advance the page, and onPause cancels it. MyListener keeps index_ima and the hollow
 * dot in step with swipes, and the find button blanks the three preference keys before closing.
 */
package com.solnevan.carmanager.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.MyApplication;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//找车位搜索页面
public class NewMyParkActivity extends BaseActivity implements OnClickListener{
	private TextView tv_name,tv_find;//地址名称
	private ViewPager view_pager;
	private MediaPlayer mymMediaPlayer;//录音播放控件
	private Timer timer;
	private TimerTask task;
	private int index_ima = 0;// viewpager数组索引
	private ImageView iv_play,indicator_imgs[];//语音播放按钮，标示阴影图片数组
	private MyAdapter adapter;
	private View item;//加载指示器的view
	private static final int time = 5000;//轮播图片的间隔时间
	private SharedPreferHelper sp;//在共享缓存中获取用户信息
	private LayoutInflater inflater;//加载指示器布局工具类
	private List<String> mUrl = new ArrayList<String>();//图片集合
	List<View> list = new ArrayList<View>();//viewpager加载图片的集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayoutId(R.layout.new_activity_mypark);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		new TitleMenuUtil(this, "找车位");
		sp = new SharedPreferHelper(NewMyParkActivity.this, "loginShared");
		tv_name = V.f(this, R.id.tv_name);
		iv_play = V.f(this, R.id.iv_play);
		tv_find = V.f(this, R.id.tv_find);
		tv_name.setText(StringUtils.isNull(sp.getString("my_car_park_address"))? "":sp.getString("my_car_park_address"));
		if(!StringUtils.isNull(sp.getString("my_car_park_picture"))){		
			// Pieces for which StringUtils.isNull is true are skipped, so a string with an empty
			// piece between two commas still yields only the named files.
			if(sp.getString("my_car_park_picture").contains(",")){//判断几张图片则赋几个值
				mUrl.clear();
				String str[] = sp.getString("my_car_park_picture").split(",");				
				for(String st:str){					
					if(!StringUtils.isNull(st)){
						mUrl.add(st);						
					}						
				}
			}else{//若只是一张图片则只赋第一个值
				mUrl.clear();
				mUrl.add(sp.getString("my_car_park_picture"));
			}
			// The message is only queued, so it is handled after initView returns, by which time
			// inflater, view_pager and adapter below have been assigned.
			handler.sendEmptyMessage(0);//加载图片
		}
		//设置轮播图功能
		view_pager = (ViewPager) findViewById(R.id.view_pager);

		inflater = LayoutInflater.from(this);
		// The adapter keeps this same list instance, so when message 0 refills it,
		// notifyDataSetChanged sees the new pages.
		adapter = new MyAdapter(list);
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new MyListener());
      //播放用户录制的语音
		iv_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(StringUtils.isNull(sp.getString("my_car_park_audio"))){
					Toast.makeText(NewMyParkActivity.this, "未录音或者录音文件已被删除", Toast.LENGTH_LONG).show();
				}else{				
					// Each tap releases any earlier player and builds a new one from the saved
					// file path.
					try {
						// 释放上一次的播放器
						if (mymMediaPlayer != null) {
							mymMediaPlayer.release();
						}
						// 创建播放器
						mymMediaPlayer = new MediaPlayer();
						mymMediaPlayer.setDataSource(sp.getString("my_car_park_audio"));//字符串的文件绝对路径						
						mymMediaPlayer.prepare();
						mymMediaPlayer.start();//开始播放语音

					} catch (IllegalStateException e) {					
						e.printStackTrace();
					} catch (IOException e) {						
						e.printStackTrace();
						mymMediaPlayer.release();
						mymMediaPlayer = null;
						Toast.makeText(NewMyParkActivity.this, "未录音或者录音文件已被删除", Toast.LENGTH_LONG).show();
						return;
					}
					//播放是否完毕
					mymMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mymMediaPlayer.stop();
							mymMediaPlayer.reset();
							mymMediaPlayer.release();
							mymMediaPlayer = null;
							iv_play.setClickable(true);//设置可以点击
							iv_play.setEnabled(true);
							Toast.makeText(NewMyParkActivity.this, "录音播放完毕", Toast.LENGTH_LONG).show();
						}
					});
					//异步发生错误
					mymMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							iv_play.setClickable(true);//设置可以点击
							iv_play.setEnabled(true);
							String errorMsg = "未知错误";
							if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
								errorMsg = "发生未知错误";
							} else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
								errorMsg = "媒体的后台服务出错";
							} else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
								errorMsg = "播放发生错误";
							}
							Toast.makeText(NewMyParkActivity.this, errorMsg, Toast.LENGTH_LONG).show();
							// Returning false lets MediaPlayer go on to call the completion
							// listener above, which releases the player.
							return false;
						}
					});
					//缓冲进度更新时设置播放按钮是否可点击
					mymMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							// The button is disabled only while buffering is strictly between 0
							// and 100 percent.
							if (percent == 0||percent==100)//设置播放是否可单机
							{
								iv_play.setClickable(true);//设置可以点击
								iv_play.setEnabled(true);								
							} else{
								iv_play.setClickable(false);//设置不可点击
								iv_play.setEnabled(false);	
							}
						}
					});

				}				
			}
		});
		//清空车位信息并关闭页面
		tv_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With these keys blank, the next visit shows an empty address and loads no
				// pictures.
				sp.putString("my_car_park_address","");
				sp.putString("my_car_park_picture","");
				sp.putString("my_car_park_audio","");
				finish();
			}
		});

	}
	//修改指示器
	private void initIndicator() {
		// Adds one 10×10 dot per picture, with a 7 px side margin and a 10 px vertical margin. It
		// fills indicator_imgs, so it needs that array sized by message 0 first. Any exception
		// while building a single dot is swallowed and that dot is left out.
		View v = findViewById(R.id.indicator);
		((ViewGroup) v).removeAllViews();
		for (int i = 0; i < mUrl.size(); i++) {
			try {
				ImageView imgView = new ImageView(this);				
				LayoutParams params_linear = new LayoutParams(10, 10);
				params_linear.setMargins(7, 10, 7, 10);
				imgView.setLayoutParams(params_linear);
				imgView.setScaleType(ScaleType.CENTER_CROP);
				indicator_imgs[i] = imgView;
				if (i == 0) {// 默认空心点－焦点
					indicator_imgs[i].setBackgroundResource(R.drawable.white_hollow_point);
				} else {
					indicator_imgs[i].setBackgroundResource(R.drawable.white_solid_point);// 其余实心点－背景
				}
				((ViewGroup) v).addView(indicator_imgs[i]);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh Timer is made on each resume. It first fires after 5000 ms and then every 5000
		// ms. The task runs on the timer thread, so it only posts message 1 and the page change
		// happens on the main thread.
		this.timer = new Timer();// 定时5秒后再发送切换图片界面请求
		this.task = new TimerTask() {
			public void run() {
				NewMyParkActivity.this.handler.sendEmptyMessage(1);
			}
		};
		this.timer.schedule(this.task, time, time);// 通过定时器每5秒播放一次
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here stops page turns while the screen is hidden; onResume schedules new
		// ones.
		if (this.task != null) {
			this.task.cancel();
		}
		if (this.timer != null) {
			this.timer.cancel();
		}
		if (mymMediaPlayer != null) {
			mymMediaPlayer.release();
		}
	}

	private Handler handler = new Handler() {//handler处理加载图片
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//清空图片
				list.clear();
				// Builds one indicator_item page per URL so that list and mUrl stay the same
				// length, which instantiateItem relies on.
				for (int index = 0; index < mUrl.size(); index++) {
					item = inflater.inflate(R.layout.indicator_item, null);
					list.add(item);
				}				
				index_ima = 0;
				indicator_imgs = new ImageView[mUrl.size()];
				//重置指示器
				initIndicator();
				// The current item is only set once the pager already has child views.
				if(view_pager.getChildCount()!=0){
					view_pager.setCurrentItem(index_ima);// 总是显示当前选定的数字的对应图片
				}				
				adapter.notifyDataSetChanged();
				break;
			case 1:
				index_ima = index_ima + 1;
				// Wraps to the first page. With 3 pages, index 2 becomes 3, which is greater than
				// 2, so it becomes 0. With no pages, size minus one is -1, so the index is always
				// 0.
				index_ima = index_ima > list.size() - 1 ? 0 : index_ima;
				view_pager.setCurrentItem(index_ima);// 总是显示当前选定的数字的对应图片

				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void initData() {		
	}
	//绑定viewpager 的数据监控器
	private class MyListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {//当页面被比选中时触发
			// Resets every dot to solid, then marks the selected one hollow. Storing position lets
			// the timer continue from a page the user swiped to.
			for (int i = 0; i < indicator_imgs.length; i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.white_solid_point);
			}
			index_ima = position;
			indicator_imgs[position].setBackgroundResource(R.drawable.white_hollow_point);
		}

	}
	//适配器
	private class MyAdapter extends PagerAdapter {
		/**
		 * Records the last position passed to instantiateItem.
		 */
		private int index;// 索引
		private List<View> mList;
		DisplayImageOptions options = MyApplication.getSellDisplayDefaultOption();

		public MyAdapter(List<View> list) {
			mList = list;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public int getCount() { // 获得size
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison matches pages
			// to views.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mList.get(position);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置缩放模式
			ImageLoader.getInstance().displayImage("file://" + mUrl.get(position), image, options);		
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The page view is removed first so that adding it again does not fail when it is
			// already attached to the container.
			container.removeView(mList.get(position));
			container.addView(mList.get(position));
			setIndex(position);
			return mList.get(position);
		}

	}
	@Override
	public void onClick(View v) {		
	}
}
