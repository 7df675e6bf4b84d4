package com.quavatra.base.common;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.util.RhythmUtil;

/**
 * Login state shared by the apps: logged in while the cloud SDK has a current user; the way of
 * login ("qq", "weixin", "mobilePhoneNumber") is kept under LOGIN_STATUS.
 */
public abstract class UserCenter {

    public static final String LOGIN_STATUS = "LOGIN_STATUS";

    public interface ILeanCloudAsynListener {
        void onDataAsynEnd(int code);
    }

    public abstract int getDefaultIcon();

    public abstract void doLoginSucess();

    public abstract void doLogout();

    public abstract void uploadUserData();

    public abstract void downloadUserData(ILeanCloudAsynListener listener);

    public boolean isLogin() {
        return AVUser.getCurrentUser() != null;
    }

    public void setLoginSucess(String type) {
        RhythmUtil.saveValue(LOGIN_STATUS, type);
        doLoginSucess();
    }

    public void logout() {
        doLogout();
        RhythmUtil.saveValue(LOGIN_STATUS, "");
    }

    /**
     * Saves the login type and the profile JSON stored at login (e.g. qq_json_result) on the
     * current cloud user, in columns named with the given suffix.
     */
    public void upLoadUserinfo(String suffix) {
        AVUser user = AVUser.getCurrentUser();
        String type = RhythmUtil.getValue(LOGIN_STATUS);
        user.put("loginType" + suffix, type);
        user.put("userinfo" + suffix, RhythmUtil.getValue(type + "_json_result"));
        user.saveInBackground();
    }
}
