/*
 * Shows the like-collection page in an in-app WebView and, when no user is stored in
 * Config.userBean, a login prompt that opens NewLoginActivity with needReturn set to true. The
 * WebView client keeps followed links in the same view and shows a progress dialog during loads.
 * Its callbacks share the isFix flag and the dialog field: a load start sets the flag, an
 * intercepted link clears it, and the finish callback dismisses only while it is set.
 */
package com.solnevan.carmanager.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.util.TitleMenuUtil;

/**
 * @FileName NewAboutZanActivity <br/>
 * @Description 关于集赞 <br/>
 */

public class NewAboutZanActivity extends BaseActivity {

    WebView wv_naiyo;

    TextView tv_log;
    /**
     * True between a page start and the next intercepted link; gates dismissal in onPageFinished.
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
        new TitleMenuUtil(this, "关于集赞");
        wv_naiyo = (WebView) findViewById(R.id.wv_naiyo);
        tv_log = (TextView) findViewById(R.id.tv_log);
        // This only ever makes tv_log visible; with a stored user its visibility is left as the
        // layout defines it.
        if (Config.userBean == null) {
            tv_log.setVisibility(View.VISIBLE);
        }
        tv_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(NewAboutZanActivity.this, NewLoginActivity.class);
                it.putExtra("needReturn", true);
                startActivity(it);
            }
        });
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
                // A still-showing dialog is kept and shown again instead of creating a second one.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new ProgressDialog(NewAboutZanActivity.this);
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
        wv_naiyo.loadUrl("http://content.carservice.example/jizan.html");
    }

    @Override
    protected void initData() {

    }
}
