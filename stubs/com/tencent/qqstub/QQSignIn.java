// Stand-in for the QQ sign-in SDK: grants one test account. login() answers on the main looper
// with a fixed token, openid and profile (nickname, figureurl_qq_1).
package com.tencent.qqstub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSignIn {

    public static final String TEST_TOKEN = "test-qq-token";
    public static final long TEST_EXPIRES_IN = 7776000L;
    public static final String TEST_OPENID = "test-qq-openid";
    public static final String TEST_NICKNAME = "测试用户";
    public static final String TEST_FIGURE_URL = "http://qzapp.qlogo.example/test/30";

    public interface Callback {
        void onSuccess(String token, long expiresIn, String openid, JSONObject profile);

        void onError(int code, String msg);
    }

    /**
     * The activity argument is ignored and no sign-in screen opens; every call succeeds with the
     * same fixed test account.
     */
    public static void login(Activity activity, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject profile = new JSONObject();
                profile.put("nickname", TEST_NICKNAME);
                profile.put("figureurl_qq_1", TEST_FIGURE_URL);
                callback.onSuccess(TEST_TOKEN, TEST_EXPIRES_IN, TEST_OPENID, profile);
            } catch (JSONException e) {
                callback.onError(-1, e.getMessage());
            }
        });
    }
}
