// Stand-in for the cloud SDK (com.avos.avoscloud): a user, an object of class "_User" in the
// in-process cloud store; one user per phone number and one per third-party platform + openid.
package com.avos.avoscloud;

import java.util.Collections;
import java.util.Map;

public class AVUser extends AVObject {
    static AVUser current;

    public AVUser() {
        super("_User");
    }

    /** Null until a login. */
    public static AVUser getCurrentUser() {
        return current;
    }

    public static void logOut() {
        current = null;
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    /** Logs in with a code that AVSMS issued for the number; any other code answers 603. */
    public static void signUpOrLoginByMobilePhoneInBackground(String phone, String smsCode,
                                                              final LogInCallback<AVUser> callback) {
        if (!AVSMS.isIssued(phone, smsCode)) {
            AVObject.onMainThread(() -> callback.done(null, new AVException(603, "Invalid SMS code.")));
            return;
        }
        final AVUser user = logInAs("mobilePhoneNumber", phone);
        AVObject.onMainThread(() -> callback.done(user, null));
    }

    public static void loginWithAuthData(AVThirdPartyUserAuth auth, final LogInCallback<AVUser> callback) {
        final AVUser user = logInAs("authData_" + auth.snsType, auth.userId);
        AVObject.onMainThread(() -> callback.done(user, null));
    }

    /** Finds the user whose key holds value, signing one up if there is none, and makes it current. */
    private static AVUser logInAs(String key, String value) {
        synchronized (STORE) {
            AVUser user = null;
            Map<String, Map<String, Object>> users = STORE.get("_User");
            if (users != null) {
                for (Map.Entry<String, Map<String, Object>> row : users.entrySet()) {
                    if (value.equals(row.getValue().get(key))) {
                        user = (AVUser) load("_User", row.getKey(), Collections.<String>emptyList());
                    }
                }
            }
            if (user == null) {
                user = new AVUser();
                user.put(key, value);
                try {
                    user.save();
                } catch (AVException e) {
                    throw new IllegalStateException(e);
                }
            }
            current = user;
            return user;
        }
    }

    public static class AVThirdPartyUserAuth {
        final String snsType;
        final String userId;

        /** The token and its expiry are taken as granted; the user is picked by platform and openid. */
        public AVThirdPartyUserAuth(String accessToken, String expiresAt, String snsType, String userId) {
            this.snsType = snsType;
            this.userId = userId;
        }
    }
}
