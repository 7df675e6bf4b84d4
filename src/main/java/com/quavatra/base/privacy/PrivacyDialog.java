/*
 * Asks the user once to accept the user agreement and privacy policy before the app's SDKs start.
 * A non-empty stored value under first_show_privacy marks earlier consent and skips the dialog.
 * Otherwise a dialog that cannot be cancelled shows the notice, with the two bracketed titles as
 * links that open the given URLs in WebH5Activity. Agreeing starts the SDKs, reports true and
 * stores the app version under that key. Disagreeing reports false and stores nothing, so the
 * dialog comes back on the next call.
 */
package com.quavatra.base.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.R;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.util.RhythmUtil;

public class PrivacyDialog {

    //协议同意回调
    public interface IPrivacyAgreeListener{
        void onClick(boolean isAgree);
    }
    //显示隐私协议弹窗，已同意过则直接回调
    public static void showPrivacyDialog(Activity activity, final String agreementUrl, final String privacyUrl, IPrivacyAgreeListener listener) {
        // 判断是否之前同意过隐私协议
        if(!TextUtils.isEmpty(RhythmUtil.getValue("first_show_privacy"))){
            // When consent was given earlier, the SDKs are also started here before the listener
            // hears true, so callers see the same order as on a fresh agree.
            BaseApplication.applicationContext.initSDK(activity);
            listener.onClick(true);
            return;
        }
        // 显示弹框
        Dialog dialog = new Dialog(activity);
        dialog.show();
        View dialog_view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);
        TextView content = dialog_view.findViewById(R.id.content);
        dialog.setContentView(dialog_view);
        // Back and outside taps cannot close the dialog, so it ends only through one of the two
        // buttons.
        dialog.setCancelable(false);

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("感谢您的使用，我们非常注重您的隐私和个人信息保护。在您使用应用前，请先阅读《用户使用协议》 及 《隐私政策》，您同意并接受全部条款后开始使用我们的服务。");
        // 设置部分文字点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent =new Intent(activity,WebH5Activity.class);
                intent.putExtra("url",agreementUrl);
                activity.startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent =new Intent(activity,WebH5Activity.class);
                intent.putExtra("url",privacyUrl);
                activity.startActivity(intent);
            }
        };

        int linkColor = Color.parseColor("#FF5151");

        // The fixed offsets 37 to 45 cover 《用户使用协议》, both brackets included, in the text above;
        // changing the text means recomputing them.
        style.setSpan(clickableSpan1, 37, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(linkColor), 37, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The search starts at 46, past the first title, so it finds the second pair: 《 at 48 and
        // 》 at 53, which gives the span 48 to 54 over 《隐私政策》.
        int startIndex1 = "感谢您的使用，我们非常注重您的隐私和个人信息保护。在您使用应用前，请先阅读《用户使用协议》 及 《隐私政策》，您同意并接受全部条款后开始使用我们的服务。".indexOf('《', 46);
        int endIndex1 = "感谢您的使用，我们非常注重您的隐私和个人信息保护。在您使用应用前，请先阅读《用户使用协议》 及 《隐私政策》，您同意并接受全部条款后开始使用我们的服务。".indexOf('》', 46);
        style.setSpan(clickableSpan2, startIndex1, endIndex1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(linkColor), startIndex1, endIndex1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 配置给TextView
        content.setText(style);
        // LinkMovementMethod is what makes the ClickableSpans react to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        TextView disagree = dialog_view.findViewById(R.id.disagree);
        TextView agree = dialog_view.findViewById(R.id.agree);

        disagree.setOnClickListener(view -> {
            listener.onClick(false);
            dialog.dismiss();
        });
        agree.setOnClickListener(view -> {
            BaseApplication.applicationContext.initSDK(activity);
            listener.onClick(true);
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // Any non-empty value counts as consent; the version name is stored, or 1.0.0 when
                // the package lookup fails.
                RhythmUtil.saveValue("first_show_privacy",packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                RhythmUtil.saveValue("first_show_privacy","1.0.0");
                e.printStackTrace();
            }
            dialog.dismiss();
        });
    }



}
