/*
 * Drives PasswordActivity through its keypad GridView, both when opened from the settings tab and
 * when built directly from an intent. Keypad positions 0 to 8 are digits 1 to 9, position 9 is a
 * blank key, 10 is digit 0 and 11 is delete. Setting a password takes two matching entries, and a
 * mismatch starts over. Changing it checks the old one and then saves the new one after a single
 * entry, and the clear button empties it. Steps that follow a full entry run after a delay, which
 * later reaches by moving the main looper 500 ms ahead. A saved password finishes the screen with
 * result 102.
 */
package com.dramevik.note.module.setting.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.note.AppTestBase;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app password, opened from the settings tab; then the keypad rules.
 */
public class PasswordActivityTest extends AppTestBase {
    /**
     * The delete key's position on the keypad.
     */
    private static final int DELETE = 11;

    @Test
    public void setModifyAndClearFromTheSettingsTab() {
        RhythmUtil.saveValue("first_show_privacy", "1.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView rows = main.getSettingView().findViewById(R.id.list);
        // With no password stored, row 1 opens the screen for a result in "settings" mode.
        rows.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        PasswordActivity set = open(forResult.intent);
        assertEquals("设置密码", text(set, R.id.tvTitle));

        type(set, "1234");
        // Moves past the delay before the prompt for the second entry appears.
        later();
        assertEquals("请再次输入四位数密码", text(set, R.id.tvPwdDes));
        // The entry boxes are emptied for the second entry.
        assertEquals("", text(set, R.id.tvPass1));
        type(set, "1243");
        idle();
        assertEquals("密码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // the mismatch restarts from the first entry
        type(set, "2468");
        later();
        // After a mismatch, the first entry of 2468 counts as a new first entry and is not saved
        // yet.
        assertEquals("", RhythmUtil.getValue("app_password"));
        type(set, "2468");
        later();
        assertEquals("2468", RhythmUtil.getValue("app_password"));
        assertTrue(set.isFinishing());
        assertEquals(102, shadowOf(set).getResultCode());

        // Drops any leftover intents so the next one read is the modify screen's.
        shadowOf(main).clearNextStartedActivities();
        rows.performItemClick(null, 1, 1);
        Intent modifyIntent = shadowOf(main).getNextStartedActivity();
        PasswordActivity modify = open(modifyIntent);
        assertEquals("修改密码", text(modify, R.id.tvTitle));
        type(modify, "1234");
        // A wrong old password shows its message at once, without waiting for the delay.
        assertEquals("密码输入错误，请重新输入", text(modify, R.id.tvPwdDes));
        type(modify, "2468");
        later();
        assertEquals("请输入四位数新密码", text(modify, R.id.tvPwdDes));
        type(modify, "5790");
        later();
        assertEquals("5790", RhythmUtil.getValue("app_password"));
        assertEquals(102, shadowOf(modify).getResultCode());

        // Reuses the modify intent for a third instance that only tests the clear button.
        PasswordActivity clear = open(modifyIntent);
        clear.findViewById(R.id.clear_password).performClick();
        idle();
        assertEquals("", RhythmUtil.getValue("app_password"));
        assertEquals("密码已清除", ShadowToast.getTextOfLatestToast());
        assertTrue(clear.isFinishing());
    }

    @Test
    public void keypadDeletesIgnoresTheBlankKeyAndExtraDigits() {
        RhythmUtil.saveValue("app_password", "2580");
        PasswordActivity modify = open(new Intent().putExtra("settings_pwd", "modify"));
        // Delete on an empty entry and the blank key are both expected to leave the entry empty;
        // then "27" and one delete leave only "2".
        press(modify, DELETE, 9);
        type(modify, "27");
        press(modify, DELETE);
        assertEquals("2", text(modify, R.id.tvPass1));
        assertEquals("", text(modify, R.id.tvPass2));
        // Completes the stored 2580, which starts the pause before the new-password prompt.
        type(modify, "580");
        // digits during the pause after a right old password are dropped
        type(modify, "9");
        later();
        assertEquals("请输入四位数新密码", text(modify, R.id.tvPwdDes));
        assertEquals("", text(modify, R.id.tvPass1));

        // the new password is saved after one entry, no confirmation
        type(modify, "0011");
        // The new password is stored at once, but the screen only finishes after the delay.
        assertEquals("0011", RhythmUtil.getValue("app_password"));
        assertFalse(modify.isFinishing());
        later();
        assertTrue(modify.isFinishing());
    }

    private static PasswordActivity open(Intent intent) {
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    private static void type(PasswordActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Maps '0' to position 10 and '1' to '9' to positions 0 to 8; for example '7' becomes
            // 6.
            press(activity, c == '0' ? 10 : c - '1');
        }
    }

    private static void press(PasswordActivity activity, int... positions) {
        GridView keys = activity.findViewById(R.id.gv_keybord);
        for (int position : positions) {
            // Builds each key's view from the adapter, so the click works without the grid being
            // laid out.
            keys.performItemClick(keys.getAdapter().getView(position, null, keys), position, position);
        }
    }

    private static String text(PasswordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void later() {
        // 500 ms of looper time runs the delayed step after a full entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
