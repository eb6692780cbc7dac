// Stand-in for the WeChat app (package com.tencent.mm, not on a test phone): the activity the open
// SDK's sendReq starts (MMessageActV2 targets com.tencent.mm.plugin.base.stub.WXEntryActivity). It
// plays WeChat with a signed-in user who agrees: a SendAuth request from an app whose app id is
// registered (WXAppRegisterReceiver) is granted with a one-time code made from the app id, scope,
// state and a grant count, the state echoed; an app id not registered is answered ERR_AUTH_DENIED.
// The answer goes back as WeChat sends it: the response bundle with the SDK's message extras and
// checksum, to the caller's <package>.wxapi.WXEntryActivity.
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class WXEntryActivity extends Activity {
    private static final AtomicInteger GRANTS = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String appPackage = request.getStringExtra("_mmessage_appPackage");
        String content = request.getStringExtra("_mmessage_content");
        if (appPackage != null && content != null
                && request.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SENDAUTH) {
            answer(appPackage, Uri.parse(content).getQueryParameter("appid"), new SendAuth.Req(request.getExtras()));
        }
        finish();
    }

    private void answer(String appPackage, String appId, SendAuth.Req req) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        if (appId == null || !appId.equals(WXAppRegisterReceiver.REGISTERED.get(appPackage))) {
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            resp.errStr = "app id not registered";
        } else {
            String grant = appId + "\n" + req.scope + "\n" + req.state + "\n" + GRANTS.incrementAndGet();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = UUID.nameUUIDFromBytes(grant.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            resp.authResult = true;
            resp.lang = Locale.getDefault().getLanguage();
            resp.country = Locale.getDefault().getCountry();
        }
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String answer = "weixin://sendresp?appid=" + appId;
        Intent intent = new Intent();
        intent.setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_content", answer);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(answer, Build.SDK_INT, "com.tencent.mm"));
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
