// Stand-in for the WeChat app behind the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi). Sign-in answers at
// once with a local stand-in identity, the way WeChat does: by starting the app's own
// <package>.wxapi.WXEntryActivity, whose handleIntent hands it a SendAuth.Resp. A share has nowhere to go
// here and is taken as sent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

final class StandInWXAPI implements IWXAPI {
    private static final String STAND_IN_CODE = "wx-standin-code";
    private static final String EXTRA_TYPE = "wx_standin_type";
    private static final String TYPE_AUTH = "auth";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req)) {
            return req != null;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("IWXAPI", "no " + pkg + ".wxapi.WXEntryActivity: " + e);
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !TYPE_AUTH.equals(intent.getStringExtra(EXTRA_TYPE))) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = STAND_IN_CODE;
        handler.onResp(resp);
        return true;
    }
}
