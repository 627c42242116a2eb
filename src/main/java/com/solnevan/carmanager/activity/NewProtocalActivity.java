/*
 * Shows one of two agreement texts chosen by the int extra "type". Value 1 gives the user
 * agreement and 2 gives the car-sale agreement, each with its own title bar. A missing or zero
 * type gives a toast and finish.
 */
package com.solnevan.carmanager.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.util.TitleMenuUtil;

//协议页面
public class NewProtocalActivity extends BaseActivity{
	private TextView tv_protocal;
	private int type=0;//传递协议类型	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Execution continues after finish(), so type is still read and the layout is still set.
		if(getIntent().getIntExtra("type", 0)==0){
			Toast.makeText(this, "未获取到协议类型", Toast.LENGTH_LONG).show();
			finish();
		}
		type = getIntent().getIntExtra("type", 0);
		setLayoutId(R.layout.new_activity_protocal);	
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		tv_protocal = V.f(this, R.id.tv_protocal);
		// Any type other than 1 or 2 leaves both the text and the title bar unset.
		if(type==1){
			//设置顶部样式
			new TitleMenuUtil(this, "66车用户协议").init();
			tv_protocal.setText(getResources().getString(R.string.userprotocal));//设置协议内容
		}else if(type==2){
			new TitleMenuUtil(this, "66车用户售车协议").init();//设置顶部样式
			tv_protocal.setText(getResources().getString(R.string.newprotocal));//设置协议内容
		}
		
	}

	@Override
	protected void initData() {
	}
}
