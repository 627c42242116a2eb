/*
 * Base for network callbacks that shows a loading dialog for a given activity before each request
 * and dismisses it afterwards; subclasses supply onError and onResponse.
 */
package com.solnevan.carmanager.okhttp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import com.solnevan.carmanager.common.DialogUtil;
import com.squareup.okhttp.Request;

public abstract class MyResultCallback<T> extends OkHttpClientManager.ResultCallback<T> {
	private Activity activity;
	/**
	 * Created on first show and reused by later requests made through the same callback.
	 */
	private Dialog mDialog;

	public MyResultCallback(Activity activity) {
		this.activity = activity;

	}

	@Override
	public void onBefore(Request request) {
		super.onBefore(request);
		showLoadingDialog();
	}

	@Override
	public void onAfter() {
		super.onAfter();
		dismissLoadingDialog();
	}

	public void showLoadingDialog() {
		if (mDialog == null) {
			mDialog = DialogUtil.getLoadingDialg(this.activity);
		}
		// The dialog is not shown twice, and never for an activity that is already finishing.
		if (!mDialog.isShowing() && !this.activity.isFinishing()) {
			mDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		// a finishing activity still holds the dialog's window: only a destroyed one (API 17+) has lost it
		if (mDialog != null && mDialog.isShowing()
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? !this.activity.isFinishing() : !this.activity.isDestroyed())) {
			mDialog.dismiss();
		}

	}

}
