/*
 * Lets the user share a link passed in as the introduceUrl extra to WeChat, as a chat message or a
 * Moments post, or copy it. onCreate finishes at once when StringUtils.isNull reports the link as
 * empty, and only otherwise registers the WeChat API and sets the layout. The two share buttons
 * call share with 0 or 1, which builds a webpage message with a fixed title, description and PNG
 * thumbnail and sends it through api. The link button opens a dialog showing the link with a copy
 * action.
 */
package com.solnevan.carmanager.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class NewUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_wechatfri;
    private TextView tv_wechatfriquan;
    private TextView tv_link;
    private TextView tv_xiche;

    private String introduceUrl = "";
    /**
     * When the xiche extra is true, initView replaces the tv_xiche label text.
     */
    private boolean xiche = false;

    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        introduceUrl = getIntent().getStringExtra("introduceUrl");
        xiche = getIntent().getBooleanExtra("xiche", false);
        if (StringUtils.isNull(introduceUrl)) {
            Toast.makeText(this, "未获取到分享链接！", Toast.LENGTH_LONG).show();
            finish();
            // super.onCreate is still called on the finishing path, since an Activity must call
            // through to it.
            super.onCreate(savedInstanceState);
        } else {
            // api is only created on this branch, and share relies on it being set.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");

            setLayoutId(R.layout.new_activity_upgrade);
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "获取更多额度");
        tv_wechatfri = V.f(this, R.id.tv_wechatfri);
        tv_wechatfriquan = V.f(this, R.id.tv_wechatfriquan);
        tv_link = V.f(this, R.id.tv_link);

        tv_wechatfri.setOnClickListener(this);
        tv_wechatfriquan.setOnClickListener(this);
        tv_link.setOnClickListener(this);

        tv_xiche= V.f(this, R.id.tv_xiche);
        if(xiche){
            tv_xiche.setText("次免费洗车额度");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wechatfri:
                share(0);
                break;
            case R.id.tv_wechatfriquan:
                share(1);
                break;
            case R.id.tv_link:
                // The dialog's content comes from dialog_share_copy; the field is made selectable
                // so the link can also be copied by long-press.
                final Dialog dialog = new Dialog(this, R.style.Dialog);
                dialog.show();
                dialog.setCancelable(true);

                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_share_copy);
                EditText text_tv = (EditText) window.findViewById(R.id.text_tv);
                TextView tv_copy = (TextView) window.findViewById(R.id.tv_copy);

                text_tv.setText(introduceUrl);
                text_tv.setTextIsSelectable(true);

                tv_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // The clipboard is read back after writing; on a match the dialog closes
                        // with a success toast, otherwise it stays open and asks the user to
                        // long-press the link.
                        cmb.setText(introduceUrl);
                        if (introduceUrl.equals(cmb.getText().toString())) {
                            dialog.dismiss();
                            Toast.makeText(NewUpgradeActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NewUpgradeActivity.this, "系统组织APP复制链接，请长按链接进行复制", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Action 0 targets a single chat; any other value, such as 1, posts to Moments.
     */
    private void share(int action) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = introduceUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "注册安途，获取免费维修代步车";
        msg.description = "现在注册并登录安途APP，即可使用免费维修代步车。";
        // The logo is decoded and turned into PNG bytes for the thumbnail, and the bitmap is
        // recycled in bmpToByteArray because only the bytes are kept.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logoforshare);
        msg.thumbData = bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (action == 0)
            req.scene = SendMessageToWX.Req.WXSceneSession;/*分享到微信好友*/
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Tags the request with the type followed by the current millisecond count; a null type
        // gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Compresses the bitmap to PNG in memory; with needRecycle true the bitmap is recycled
     * afterwards and must not be used again by the caller.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
