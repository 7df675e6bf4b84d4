/*
 * Starts MainActivity with consent already stored and exercises the two login paths: QQ from the
 * settings header and the phone-plus-SMS dialog that LoginPopupView.popLoginDialog opens. The
 * agreement check box gates the QQ login, sending a code and logging in by phone. Each click on it
 * flips its state. The issued SMS code is read back from the log under the AVSMS tag, where it is
 * the message's last word. Countdown steps are waited for by sleeping and idling the main looper
 * in turn, with a cap on the number of rounds.
 */
package com.dramevik.note.module.setting;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.dramevik.note.tool.TimeController;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** QQ login from the settings header and the phone + SMS code dialog. */
public class LoginTest extends AppTestBase {
    /**
     * Set in start before each test, with the privacy dialog already skipped.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        RhythmUtil.saveValue("first_show_privacy", "1.0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void qqLoginNeedsTheAgreementThenShowsTheNickname() throws Exception {
        TextView userName = activity.getSettingView().findViewById(R.id.user_name);
        userName.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layoutQQ).performClick();
        idle();
        // Without the ticked box the QQ click only toasts: the dialog stays open and no user
        // exists.
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(AVUser.getCurrentUser());

        dialog.findViewById(R.id.check_box).performClick();
        dialog.findViewById(R.id.layoutQQ).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("测试用户", userName.getText().toString());
        assertEquals("qq", RhythmUtil.getValue("LOGIN_STATUS"));
        // The created _User record marks its login type with the field loginType_anquanqi.
        assertEquals("qq", new AVQuery<>("_User").find().get(0).getString("loginType_anquanqi"));

        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        // a logged-in header opens nothing
        int shown = ShadowDialog.getShownDialogs().size();
        userName.performClick();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void phoneLoginNeedsAgreementCountsDownAndRefusesAWrongCode() throws Exception {
        // -9 is a sentinel: it stays unless the dialog's callback runs, and a successful login
        // writes 0.
        int[] result = {-9};
        Dialog dialog = openPhoneDialog(result);
        EditText phone = dialog.findViewById(R.id.phone_text);
        EditText code = dialog.findViewById(R.id.sms_code_text);
        TextView send = dialog.findViewById(R.id.request_sms_code);
        phone.setText("13812345678");
        send.performClick();
        idle();
        assertEquals("请先阅读并同意隐私协议", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.check_box).performClick();
        send.performClick();
        idle();
        assertEquals("已发送验证码", ShadowToast.getTextOfLatestToast());
        // The button becomes the countdown label at once, before any tick.
        assertEquals("60秒后重试", send.getText().toString());
        // A tap during the countdown must not send again, so only one AVSMS log entry exists.
        send.performClick();
        idle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("AVSMS");
        assertEquals(1, sms.size());
        // Waits at most 200 rounds of 30 ms, about 6 seconds, for the label to change; both 58 and
        // 59 pass, since the ticks depend on timing.
        for (int i = 0; i < 200 && send.getText().toString().equals("60秒后重试"); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(send.getText().toString().matches("5[89]秒后重试"));

        // The code is the text after the last space; for a message ending in " 123456" it is
        // "123456".
        String issued = sms.get(0).msg.substring(sms.get(0).msg.lastIndexOf(' ') + 1);
        // Adds 1 modulo a million and pads to six digits, so 123456 becomes 123457 and 999999
        // becomes 000000; the result always differs from the issued code.
        code.setText(String.format("%06d", (Integer.parseInt(issued) + 1) % 1000000));
        dialog.findViewById(R.id.loginBtn).performClick();
        idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(-9, result[0]);

        code.setText(issued);
        dialog.findViewById(R.id.check_box).performClick(); // unticked: the right code logs nobody in
        dialog.findViewById(R.id.loginBtn).performClick();
        idle();
        assertEquals("请先阅读并同意隐私协议", ShadowToast.getTextOfLatestToast());
        assertNull(AVUser.getCurrentUser());
        dialog.findViewById(R.id.check_box).performClick();
        dialog.findViewById(R.id.loginBtn).performClick();
        idle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, result[0]);
        assertFalse(dialog.isShowing());
        assertEquals("mobilePhoneNumber", RhythmUtil.getValue("LOGIN_STATUS"));
        assertEquals("13812345678", AVUser.getCurrentUser().getMobilePhoneNumber());
        // Called directly to refresh the header, which masks the middle four digits: 13812345678
        // shows as 138****5678.
        activity.getSettingView().updateUserStatus();
        assertEquals("用户138****5678", ((TextView) activity.getSettingView().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void onlyListedElevenDigitNumbersGetACode() throws Exception {
        Dialog dialog = openPhoneDialog(new int[1]);
        dialog.findViewById(R.id.check_box).performClick();
        EditText phone = dialog.findViewById(R.id.phone_text);
        TextView send = dialog.findViewById(R.id.request_sms_code);
        String[] good = {"13012345678", "14512345678", "15312345678", "16612345678", "17312345678", "19912345678"};
        String[] bad = {"12012345678", "14612345678", "15412345678", "17412345678", "1381234567", "1381234567a", ""};
        for (String number : good) {
            assertEquals(number, "已发送验证码", sendCode(phone, send, number));
        }
        for (String number : bad) {
            assertEquals(number, "请输入正确的手机号", sendCode(phone, send, number));
        }
        // Only accepted numbers reach the SMS step, so there is one log entry per good number.
        assertEquals(good.length, ShadowLog.getLogsForTag("AVSMS").size());
        // once a countdown has run out, the next code counts down again
        ((TimeController.TimeDelegate) getStatic(LoginPopupView.class, "callback")).count = 60;
        sendCode(phone, send, "13912345678");
        for (int i = 0; i < 200 && send.getText().toString().equals("60秒后重试"); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(send.getText().toString().matches("5[89]秒后重试"));
    }

    private String sendCode(EditText phone, TextView send, String number) {
        phone.setText(number);
        // Puts back the idle label and clears ShadowToast before each tap, so the returned text
        // belongs to this tap alone.
        send.setText("获取验证码");
        ShadowToast.reset();
        send.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private Dialog openPhoneDialog(int[] result) {
        // The callback writes the login's result code into the caller's array so the test can read
        // it afterwards.
        LoginPopupView.popLoginDialog(activity, (provider, code) -> result[0] = code);
        idle();
        return ShadowDialog.getLatestDialog();
    }
}
