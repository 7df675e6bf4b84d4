/*
 * Hosts the diary list and the settings page in a tab view, and keeps itself in a static field so
 * other code can reach both pages. Its static methods forward skin, interval and space-height
 * calls to that instance. The upload broadcast receiver is registered in onCreate and unregistered
 * in onDestroy. Both pages are refreshed on every resume and after the diary request codes return.
 */
package com.dramevik.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dramevik.diary.DiaryMainView;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.common.Constants;
import com.dramevik.note.module.setting.SettingMainView;
import com.dramevik.note.view.TabView;
import com.quavatra.base.privacy.PrivacyDialog;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

/**
 * The launcher: a TabView with the diary list as tab 1 and the settings as tab 2. The privacy
 * dialog comes first; refusing it closes the app.
 */
public class MainActivity extends BaseSwipeBackActivity {
    /**
     * Set in onCreate and never cleared. changeSkin checks it for null, but getIntervalDay,
     * getContinuousDays and resetSpaceHeight use it directly, so onCreate must already have run.
     */
    public static MainActivity _instance;

    private TabView tabView;
    private DiaryMainView diaryMainView;
    private SettingMainView settingMainView;

    /**
     * DiaryServer broadcasts Constants.ON_NET_DATA when an upload pass ends.
     */
    private final BroadcastReceiver netDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            diaryMainView.receiverUploadResult();
            settingMainView.receiverUploadResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        // Turns off the base class's swipe-back on this screen.
        setSwipeBackEnable(false);

        tabView = new TabView(this);
        setContentView(tabView);
        diaryMainView = new DiaryMainView(this);
        settingMainView = new SettingMainView(this);
        // The order of addBodyView sets the tab positions: diary first, settings second. This
        // matches the order of the icon name arrays below.
        tabView.addBodyView(diaryMainView);
        tabView.addBodyView(settingMainView);
        tabView.setParamters("tab_bg", new String[]{"tab_diary_normal", "tab_setting_normal"},
                new String[]{"tab_diary_select", "tab_setting_select"}, "jiyibi_normal", "jiyibi_pressed",
                "tab_text_normal", "tab_text_select");
        // changeSkin goes through _instance, so it must run after _instance is set and both pages
        // exist.
        changeSkin();

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        registerReceiver(netDataReceiver, new IntentFilter(Constants.ON_NET_DATA), Context.RECEIVER_NOT_EXPORTED);

        PrivacyDialog.showPrivacyDialog(this, "http://config.example/app/agreement.html",
                "http://config.example/app/privacy.html", isAgree -> {
                    // Agreeing leaves the screen as it is; refusing finishes the activity.
                    if (!isAgree) {
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both pages reload on every return to this screen, not only after an activity result.
        diaryMainView.refresh();
        settingMainView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000: a diary was written, 10002: one was read and maybe edited or deleted.
        if (requestCode == Constants.REQUEST_CODE_CATEGORY || requestCode == Constants.REQUEST_CODE_DIARY_VIEW) {
            refreshNote();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, so no broadcast reaches the pages while
        // the activity is torn down.
        unregisterReceiver(netDataReceiver);
        super.onDestroy();
    }

    public void refreshNote() {
        diaryMainView.refresh();
    }

    public SettingMainView getSettingView() {
        return settingMainView;
    }

    public static void changeSkin() {
        if (_instance == null) {
            return;
        }
        int color = BaseActivity.getCurrentSkinColor();
        _instance.tabView.setMainColor(color);
        _instance.diaryMainView.changeSkin();
        _instance.settingMainView.changeSkin();
    }

    public static int getIntervalDay() {
        return _instance.diaryMainView.getIntervalDay();
    }

    public static int getContinuousDays(int beforeNum, int totalDay) {
        return _instance.diaryMainView.getContinuousDays(beforeNum, totalDay);
    }

    /**
     * TabView calls this when its bottom bar changes height, so both pages keep the same space.
     */
    public static void resetSpaceHeight(int height) {
        _instance.diaryMainView.resetSpaceHeight(height);
        _instance.settingMainView.resetSpaceHeight(height);
    }
}
