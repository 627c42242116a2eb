/*
 * Wires up an activity's title bar: it sets the title text and makes the back layout hide the soft
 * keyboard and then finish the activity.
 */
package com.solnevan.carmanager.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevan.carmanager.R;

public class TitleMenuUtil {

	private Activity activity;
	private TextView title;
	private String titleStr;
	private LinearLayout btn_back;

	/**
	 * Views are looked up at once, so the activity's content view with title and ll_back must
	 * already be set.
	 */
	public TitleMenuUtil(Activity activity, String titleStr) {
		this.activity = activity;
		this.titleStr = titleStr;
		init();
	}

	/**
	 * Sets up the back button only and leaves the title text unchanged.
	 */
	public TitleMenuUtil(Activity activity) {
		this.activity = activity;
		init1();
	}

	public void init() {
		title = (TextView) activity.findViewById(R.id.title);
		btn_back = (LinearLayout) activity.findViewById(R.id.ll_back);
		title.setText(titleStr);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(activity);
				activity.finish();
			}
		});
	}
	
	public void init1() {
		btn_back = (LinearLayout) activity.findViewById(R.id.ll_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(activity);
				activity.finish();
			}
		});
	}

	public void hideSoftKeyboard(Activity activity) {

		// peekDecorView returns null when the window has no decor view yet, and then nothing is
		// hidden.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
