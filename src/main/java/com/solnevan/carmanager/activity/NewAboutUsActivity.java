/*
 * Shows the about-us page in an in-app WebView with JavaScript enabled and UTF-8 as the default
 * text encoding. initView sets the title, configures the view and installs a client that keeps
 * followed links in the same WebView and shows a progress dialog while a page loads. The client's
 * callbacks share the isFix flag and the dialog field to decide when the dialog is dismissed;
 * initData does nothing.
 */
package com.solnevan.carmanager.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.util.TitleMenuUtil;

/**
 * @FileName NewAboutUsActivity <br/>
 * @Description 关于我们 <br/>
 */

public class NewAboutUsActivity extends BaseActivity {

    WebView wv_naiyo;

    TextView tv_log;

    /**
     * Set true when a page load starts and false when a link is intercepted; onPageFinished
     * dismisses the dialog only while it is true.
     */
    private boolean isFix = false;
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_activity_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "关于我们");
        wv_naiyo = (WebView) findViewById(R.id.wv_naiyo);
        // 获取WebSettings对象
        WebSettings wSet = wv_naiyo.getSettings();
        // 让WebView能够执行javaScript
        wSet.setJavaScriptEnabled(true);
        wSet.setDefaultTextEncodingName("UTF-8");
        wv_naiyo.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                isFix = false;
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isFix = true;
                // A dialog that is still showing is reused rather than replaced, so overlapping
                // loads do not stack a second dialog on top.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new ProgressDialog(NewAboutUsActivity.this);
                    dialog.setMessage("页面加载中，请稍后..");
                }
                dialog.show();
            }

            public void onPageFinished(WebView view, String url) {
                if (dialog != null && isFix) {
                    dialog.dismiss();
                }
            }
        });
        wv_naiyo.loadUrl("http://content.carservice.example/ahoutus.html");
    }

    @Override
    protected void initData() {

    }
}
