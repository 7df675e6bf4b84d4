/*
 * Shows a modal phone login dialog. The user ticks a privacy-policy box, requests an SMS code for
 * a phone number through AVSMS, then signs up or logs in with the number plus code through AVUser;
 * both actions are refused until the box is ticked. After a code is sent, the request label
 * doubles as the button's state: a shared static timer rewrites it each tick, counting down from
 * 60 seconds and then back to the get-code text. The click handler accepts only that text. A
 * successful login marks the user logged in through NoteUserCenter, tells the listener and closes
 * the dialog.
 */
package com.dramevik.note.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVSMSOption;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.dramevik.note.AppContext;
import com.dramevik.note.R;
import com.dramevik.note.module.user.NoteUserCenter;
import com.dramevik.note.tool.TimeController;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.listener.ILoginListener;
import com.dramevik.diary.utils.DisplayUtil;
import com.quavatra.base.util.SelectorHelp;
import com.quavatra.base.util.ToastTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginPopupView {
    /**
     * Static so the static timer callback can reach the label of the most recently opened dialog;
     * each new dialog replaces it.
     */
    private static TextView request_sms_code;
    private static long last_request_sms_code;

    public static void popLoginDialog(final Activity activity, final ILoginListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        // Neither the back key nor outside taps close the dialog; only the close view or a
        // successful login dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_login_phone, null);
        view.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        ImageView check_box = view.findViewById(R.id.check_box);
        check_box.setOnClickListener(v -> {
            // The tag holds the box state: null or "unchecked" counts as unticked, so the first
            // tap ticks the box.
            if (v.getTag() != null && v.getTag().equals("checked")) {
                check_box.setImageResource(R.drawable.bg_gray_stroke_round);
                v.setTag("unchecked");
            } else {
                check_box.setImageResource(R.drawable.icon_check_box_pressed);
                v.setTag("checked");
            }
        });
        TextView protcol_text = view.findViewById(R.id.tvLoginProtcol);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("我已阅读并同意《隐私政策》");
        // Offsets 7 to 13 cover the bracketed policy title, the last six characters of the
        // 13-character text; tapping it opens the policy page in WebH5Activity.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, WebH5Activity.class);
                intent.putExtra("url", "http://config.example/note/privacy.html");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the link color but drops the underline that links otherwise get.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protcol_text.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        protcol_text.setMovementMethod(LinkMovementMethod.getInstance());
        EditText phone_edit = view.findViewById(R.id.phone_text);
        EditText sms_code_edit = view.findViewById(R.id.sms_code_text);
        request_sms_code = view.findViewById(R.id.request_sms_code);
        request_sms_code.setOnClickListener(v -> {
            // Any label other than the idle get-code text means a countdown is in progress.
            if (!request_sms_code.getText().equals("获取验证码")) {
                // countdown still running
                return;
            }
            if (check_box.getTag() == null || !check_box.getTag().equals("checked")) {
                ToastTool.showToast("请先阅读并同意隐私协议");
                return;
            }
            if (!isPhoneNumValid(phone_edit.getText().toString())) {
                ToastTool.showToast("请输入正确的手机号");
                return;
            }
            AVSMS.requestSMSCodeInBackground(phone_edit.getText().toString(), new AVSMSOption(), new RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    // Posted through AppContext.runOnUiThread because it changes views and shows
                    // toasts.
                    AppContext.runOnUiThread(() -> {
                        if (e == null) {
                            ToastTool.showToast("已发送验证码");
                            request_sms_code.setText("60秒后重试");
                            sms_code_edit.requestFocus();
                            // Starts the shared countdown delegate from 0, which rewrites this label.
                            callback.count = 0;
                            TimeController.addTimer(callback);
                        } else {
                            // Error 601 is shown as a sending-too-often message; other errors show
                            // the SDK's message.
                            if (e.getCode() == 601) {
                                ToastTool.showToast("验证码发送太频繁，请60S后重试");
                            } else {
                                ToastTool.showToast("获取失败：" + e.getMessage());
                            }
                        }
                    });
                }
            });
        });
        final int corner = DisplayUtil.dip2px(50F);
        TextView login_btn = view.findViewById(R.id.loginBtn);
        login_btn.setBackground(SelectorHelp.getRoundColorBg(0xff2196f3, corner));
        login_btn.setOnClickListener(v -> {
            if (check_box.getTag() == null || !check_box.getTag().equals("checked")) {
                ToastTool.showToast("请先阅读并同意隐私协议");
                return;
            }
            // The phone and code are sent as typed; no format check is made here, unlike when a
            // code is requested.
            AVUser.signUpOrLoginByMobilePhoneInBackground(phone_edit.getText().toString(), sms_code_edit.getText().toString(), new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // Success needs both no error and a current user; error 603 is shown as a wrong
                // code.
                if (e == null && AVUser.getCurrentUser() != null) {
                    ToastTool.showToast("登录成功");
                    NoteUserCenter.getInstance().setLoginSucess("mobilePhoneNumber");
                    // The listener is told before the dialog closes.
                    listener.onLogin("sms", 0);
                    dialog.dismiss();
                } else {
                    if (e != null && e.getCode() == 603) {
                        ToastTool.showToast("验证码错误");
                    } else {
                        if (e != null) {
                            ToastTool.showToast("登录失败：" + e.getMessage());
                        } else {
                            ToastTool.showToast("登录失败：未知原因");
                        }
                    }
                }

            }
        });
        });
        dialog.setContentView(view);
    }

    /**
     * One delegate shared by every dialog; the code-request success handler resets its count and
     * registers it with TimeController.
     */
    private static TimeController.TimeDelegate callback = new TimeController.TimeDelegate(60, 1) {
        @Override
        public void onTime(int times) {
            AppContext.runOnUiThread(() -> {
                Log.e("LoginTimer", "第" + times + "次");
                // Skips labels from dialogs that are no longer shown.
                if (request_sms_code == null || !request_sms_code.isAttachedToWindow()) {
                    return;
                }
                // Tick 1 shows 59 seconds; from tick 60 on, the label returns to the get-code text
                // and requests are allowed again.
                int time = 60 - times;
                if (time <= 0) {
                    request_sms_code.setText("获取验证码");
                } else {
                    request_sms_code.setText(time + "秒后重试");
                }
            });
        }
    };

    private static boolean isPhoneNumValid(String phoneNum) {
        // Accepts exactly 11 digits: a three-digit prefix from the listed set, followed by eight
        // more digits.
        String regExp = "^((13[0-9])|(14[5,7,9])|(15[0-3,5-9])|(166)|(17[3,5,6,7,8])|(18[0-9])|(19[8,9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }
}
