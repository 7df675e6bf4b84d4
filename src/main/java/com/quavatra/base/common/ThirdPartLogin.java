package com.quavatra.base.common;

import android.app.Activity;

import com.quavatra.base.util.RhythmUtil;
import com.tencent.qqstub.QQSignIn;

import org.json.JSONObject;

public class ThirdPartLogin {

    /**
     * Signs in with QQ. On success the token, its lifetime, the openid and the profile JSON are
     * stored (qq_token, qq_expires, qq_openid, qq_json_result) before listener hears code 0.
     */
    public static void loginAsQQ(final WxEventListener listener, Activity activity) {
        QQSignIn.login(activity, new QQSignIn.Callback() {
            @Override
            public void onSuccess(String token, long expiresIn, String openid, JSONObject profile) {
                RhythmUtil.saveValue("qq_token", token);
                RhythmUtil.saveValue("qq_expires", String.valueOf(expiresIn));
                RhythmUtil.saveValue("qq_openid", openid);
                RhythmUtil.saveValue("qq_json_result", profile.toString());
                listener.loginResponse(0, profile.toString());
            }

            @Override
            public void onError(int code, String msg) {
                listener.loginResponse(code, msg);
            }
        });
    }
}
