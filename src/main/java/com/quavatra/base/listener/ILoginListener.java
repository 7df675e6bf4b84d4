package com.quavatra.base.listener;

public interface ILoginListener {
    /**
     * provider names the login way ("qq", "sms"); resultCode is 0 on success, -1 on failure.
     */
    void onLogin(String provider, int resultCode);
}
