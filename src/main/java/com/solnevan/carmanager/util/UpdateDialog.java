/*
 * Shows the update prompt with the new version name and description. On confirmation it checks the
 * connection type before calling ICallBack: directly on Wi-Fi, after a second confirmation on
 * mobile data, and not at all without a network.
 */
package com.solnevan.carmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;

public class UpdateDialog extends Dialog {
	private Activity activity;
	private TextView quit_cancel;
	private TextView quit_message;
	private TextView quit_ok;
	private TextView codename;
	private ICallBack icall;
	private String desc;
	private String code_name;
	private Dialog dialog;

	public UpdateDialog(Context context, ICallBack icall, String desc,
			String code_name) {
		super(context, R.style.mydialog);
		this.icall = icall;
		this.desc = desc;
		this.code_name = code_name;
		// The context must be an Activity; the cast fails otherwise.
		this.activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quit_builder);

		quit_cancel = (TextView) findViewById(R.id.quit_cancel);
		quit_cancel.setText("以后再说");
		quit_message = (TextView) findViewById(R.id.quit_message);
		quit_message.setText(desc);
		quit_ok = (TextView) findViewById(R.id.quit_ok);
		quit_ok.setText("立即下载");
		codename = (TextView) findViewById(R.id.code_name);
		codename.setText("新版本 " + code_name);
		// 立即下载：按网络类型决定是否直接下载
		quit_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A type not handled by the cases below does nothing and leaves this dialog open.
				int netType = NetworkUtil.getConnectedType(activity);
				switch (netType) {
				case -1:
					Toast.makeText(activity, "没有网络!", Toast.LENGTH_LONG).show();
					dismiss();
					break;
				case ConnectivityManager.TYPE_MOBILE:
					// The field holds the confirmation so its listener can dismiss it after
					// calling back, while this dialog is dismissed right away.
					dialog = DialogUtil.getOperateConfirmDialg(activity,
							"非wifi情况下，是否下载?", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									icall.callwitch();
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
					dismiss();
					break;
				case ConnectivityManager.TYPE_WIFI:
					icall.callwitch();
					dismiss();
					break;
				}
			}
		});
		quit_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * callwitch is called once the user has agreed to download on the current network.
	 */
	public interface ICallBack {
		void callwitch();
	}
}
