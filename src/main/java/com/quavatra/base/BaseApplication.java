package com.quavatra.base;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.util.CommonData;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public abstract class BaseApplication extends Application {

    public static BaseApplication applicationContext;

    /**
     * Shared scratch calendar; callers set its time before reading it.
     */
    public static Calendar calendar;

    /**
     * Today's date when the application started. currentMonth is 0-based like Calendar.MONTH.
     */
    public static int currentYear;
    public static int currentMonth;
    public static int currentDay;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        CommonData.init(this);
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
    }

    public static void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Called once the user has agreed to the privacy policy; starts the analytics.
     */
    public void initSDK(Activity activity) {
        MobclickAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * Shows the app's login dialog; listener (may be null) hears how the login ended.
     */
    public abstract void popLoginDialog(Activity activity, ILoginListener listener);
}
