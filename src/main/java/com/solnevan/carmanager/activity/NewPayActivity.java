/*
 * Shows a payment screen for the order number and amount passed in as the "ordernum" and
 * "paymoney" extras. If either extra is missing, it shows a toast and finishes. The WeChat pay
 * button only shows an "in development" toast.
 */
package com.solnevan.carmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;

//费用支付
public class NewPayActivity extends BaseActivity implements OnClickListener{
	private TextView tv_ordernum,tv_paymoney,tv_wechatpay;
	private String ordernum = "";
	private String paymoney = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ordernum= getIntent().getStringExtra("ordernum");
		paymoney=getIntent().getStringExtra("paymoney");
		// When an extra is missing, no layout id is set before super.onCreate runs.
		if(StringUtils.isNull(ordernum)||StringUtils.isNull(paymoney)){
			Toast.makeText(this, "未获取到订单编号或应付金额！", Toast.LENGTH_LONG).show();
			finish();
			super.onCreate(savedInstanceState);
		}else{
			// The layout id is set before super.onCreate, the same order the other screens here
			// use.
			setLayoutId(R.layout.new_activity_pay);//加载页面
			super.onCreate(savedInstanceState);
		}
		
	}

	@Override
	protected void initView() {
		new TitleMenuUtil(this, "费用支付");//加载统一标题栏样式
		tv_paymoney=V.f(this, R.id.tv_paymoney);
		tv_ordernum=V.f(this, R.id.tv_ordernum);
		tv_wechatpay=V.f(this, R.id.tv_wechatpay);
		this.tv_wechatpay.setOnClickListener(this);
		
		// The amount is shown exactly as it was passed, and only the order number gets a label
		// prefix.
		tv_paymoney.setText(paymoney);
		tv_ordernum.setText("订单编号："+ordernum);
	}

	@Override
	protected void initData() {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_wechatpay:
				Toast.makeText(this, "正在开发中", Toast.LENGTH_LONG).show();
				break;
		}
		
	}

}
