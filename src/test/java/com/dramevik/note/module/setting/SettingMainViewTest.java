/*
 * Opens MainActivity with consent stored, switches to the settings tab and drives its list rows by
 * position. New screens are checked through the intents recorded on the shadow activity. Logged
 * out, the list has 7 rows; after a QQ login it has 9, and rows 7 and 8 lead to confirmation
 * dialogs that end the session. Row 2 is the backup row, whose text_more label reports the sync
 * state. Background sync passes are waited for by counting ON_NET_DATA broadcasts or by polling
 * the DAO.
 */
package com.dramevik.note.module.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.feedback.FeedbackActivity;
import com.dramevik.diary.common.Constants;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab of MainActivity. */
public class SettingMainViewTest extends AppTestBase {
    /**
     * Set in start; the settings view and its header label are looked up once after switching
     * tabs.
     */
    private MainActivity activity;
    private SettingMainView setting;
    private TextView userName;

    @Before
    public void start() {
        RhythmUtil.saveValue("first_show_privacy", "1.0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // layout2 is the tab button that shows the settings view.
        activity.findViewById(R.id.layout2).performClick();
        setting = activity.getSettingView();
        userName = setting.findViewById(R.id.user_name);
    }

    @Test
    public void loggedOutRowsOpenTheirScreens() throws Exception {
        assertEquals("未登录", userName.getText().toString());
        assertEquals(7, list().getAdapter().getCount());
        assertEquals("登录备份数据", backupState());
        click(0);
        assertTrue(started().getComponent().getClassName().endsWith("SkinActivity"));
        click(1);
        // With no password stored, row 1 starts the password screen for a result with request code
        // 1002 and the mode "settings".
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, forResult.requestCode);
        assertEquals("settings", forResult.intent.getStringExtra("settings_pwd"));
        RhythmUtil.saveValue("app_password", "1234");
        // Drains the queue, so the next started() sees only the second tap's intent.
        started();
        click(1);
        assertEquals("modify", started().getStringExtra("settings_pwd"));
        // backup without a login opens the login dialog instead
        click(2);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layoutQQ));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(3);
        // Row 3 opens the market page for this app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
        click(5);
        assertTrue(started().getDataString().startsWith("mqqwpa://im/chat"));
        click(6);
        assertTrue(started().getComponent().getClassName().endsWith("AboutActivity"));

        click(4);
        // The started intent builds the feedback screen; its content's first child is the form,
        // with the text field at index 0 and the send button at index 1.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started()).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("希望增加夜间模式");
        form.getChildAt(1).performClick();
        idle();
        AVObject sent = new AVQuery<>("Feedback").find().get(0);
        assertEquals("希望增加夜间模式", sent.getString("content"));
        // The contact field is made from the app's name rather than from any user detail.
        assertEquals("用户来自" + activity.getString(R.string.app_name), sent.getString("contact"));
    }

    @Test
    public void backupThenLogOffDeletesTheCloudCopies() throws Exception {
        loginByQQ();
        assertEquals("测试用户", userName.getText().toString());
        // Logging in adds two rows, so positions 7 and 8 exist only in this state.
        assertEquals(9, list().getAdapter().getCount());
        click(2);
        // With nothing unsent, the backup row only reports that everything is backed up.
        assertEquals("数据已经全部备份", ShadowToast.getTextOfLatestToast());

        int[] passes = {0};
        // Counts each ON_NET_DATA broadcast so the loop below knows when both sync passes have
        // ended.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passes[0]++;
            }
        }, new IntentFilter(Constants.ON_NET_DATA), Context.RECEIVER_NOT_EXPORTED);
        diary("上传的", false);
        click(2);
        assertEquals("正在同步...", ShadowToast.getTextOfLatestToast());
        // the upload pass, then the one the list refresh starts
        for (int i = 0; i < 250 && passes[0] < 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, new AVQuery<>("DiaryModel").find().size());
        assertEquals("笔记已同步", backupState());

        diary("只在本地", false);
        // Row 7, once confirmed, deletes the cloud copies and logs off.
        click(7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new AVQuery<>("DiaryModel").find().isEmpty());
        assertNull(AVUser.getCurrentUser());
        assertEquals("未登录", userName.getText().toString());
        // Only the diary that never reached the cloud is left locally; the uploaded one is gone as
        // well.
        assertEquals("只在本地", CommDao.queryAll(DiaryModel.class).get(0).content);
        assertEquals(1, CommDao.queryCount(DiaryModel.class));
    }

    @Test
    public void logOutWipesLocalCopiesOnlyWhenTicked() throws Exception {
        loginByQQ();
        diary("已上传", true);
        diary("登录时上传", false);
        DiaryCategoryModel category = new DiaryCategoryModel();
        category.name = "工作";
        CommDao.createModel(category);
        click(8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AVUser.getCurrentUser());
        assertEquals("未登录", userName.getText().toString());
        // Without the box ticked, both diaries and the category stay on the device.
        assertEquals(2, CommDao.queryCount(DiaryModel.class));
        assertEquals(1, CommDao.queryCount(DiaryCategoryModel.class));

        loginByQQ();
        // the login's download refreshes the list, whose upload pass sends the unsent diary
        for (int i = 0; i < 250 && CommDao.queryAll(DiaryModel.class).stream().anyMatch(d -> !d.hasUpLoaded); i++) {
            Thread.sleep(20);
        }
        idle();
        diary("未上传", false);
        click(8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking the box wipes the uploaded diaries and every category, and keeps the unsent one.
        dialog.findViewById(R.id.check_box).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AVUser.getCurrentUser());
        assertEquals("未上传", CommDao.queryAll(DiaryModel.class).get(0).content);
        assertEquals(1, CommDao.queryCount(DiaryModel.class));
        assertEquals(0, CommDao.queryCount(DiaryCategoryModel.class));
    }

    private void loginByQQ() {
        // Calls the settings view's QQ login directly with a null second argument, skipping the
        // dialog.
        setting.loginForQQ(activity, null);
        idle();
    }

    private static void diary(String text, boolean uploaded) {
        DiaryModel model = new DiaryModel();
        model.content = text;
        model.hasUpLoaded = uploaded;
        // An uploaded diary gets a cloud id built from its text's hash; an unsent one has none.
        model.objectId = uploaded ? "cloud-" + text.hashCode() : null;
        CommDao.createModel(model);
    }

    private ListView list() {
        return setting.findViewById(R.id.list);
    }

    private String backupState() {
        // Builds row 2 fresh from the adapter, so the label reflects the current state even if the
        // list has not been laid out again.
        View row = list().getAdapter().getView(2, null, list());
        return ((TextView) row.findViewById(R.id.text_more)).getText().toString();
    }

    private void click(int position) {
        // Passes no view and uses the position as the row id.
        list().performItemClick(null, position, position);
        idle();
    }

    private Intent started() {
        // Takes the next recorded intent and then clears the queue, so each check sees only the
        // most recent tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        return intent;
    }
}
