/*
 * Builds the settings screen as a LinearLayout: it inflates and tints the layout, shows a list of
 * setting rows under a user header, and fills the header from the current login state. List taps
 * are dispatched by position to the skin, password, backup, store rating, feedback, QQ chat,
 * about, account deletion and logout flows. Login opens a bottom dialog that requires the
 * agreement checkbox before calling loginForQQ on the view held by MainActivity. That method
 * authenticates through AVUser, refreshes the header and syncs diaries down, then up. Account
 * deletion and logout clear local data the same way: they delete uploaded diaries and all
 * categories, then refresh the header and the notes.
 */
package com.dramevik.note.module.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.network.DiaryServer;
import com.dramevik.note.AppContext;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.dramevik.note.module.setting.activity.AboutActivity;
import com.dramevik.note.module.setting.activity.NoteSettingActivity;
import com.dramevik.note.module.setting.activity.PasswordActivity;
import com.dramevik.note.module.setting.activity.SkinActivity;
import com.dramevik.note.module.user.ImageOption;
import com.dramevik.note.module.user.NoteUserCenter;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.common.ThirdPartLogin;
import com.quavatra.base.common.WxEventListener;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.error.ErrorServer;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

/**
 * Clicks are dispatched on raw list positions 0 to 8, so the branches in onItemClick must follow
 * the order in which the adapter shows its rows.
 */
public class SettingMainView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;

    private SettingItemAdapter adapter;

    private ImageView settingRight;

    private ImageView userIcon;
    private TextView userName;

    /**
     * Request code used only when no app password exists yet, so the hosting Activity can
     * recognise the result of the first password setup.
     */
    final private int SETTING_PWD_RESTLT_CODE = 1002;

    /**
     * The order matters: inflation must come first so initView can find the children. initData
     * must run before updateUserStatus, because that method calls adapter.notifyDataSetChanged.
     * The context is cast to Activity here and in several handlers, so this view must be created
     * with an Activity.
     */
    public SettingMainView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_main_setting, this);
        BaseActivity.setColor((Activity) getContext(), this);
        initView();
        initData();
        bindListener();
        updateUserStatus();
    }

    private void initView() {
        listView = findViewById(R.id.list);
        settingRight = findViewById(R.id.setting_right);
        userIcon = findViewById(R.id.user_icon);
        userName = findViewById(R.id.user_name);
    }

    private void initData() {
        adapter = new SettingItemAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * The name and the avatar share one handler, and both open the login dialog when nobody is
     * logged in.
     */
    private void bindListener() {
        userName.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        settingRight.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            Intent intent = new Intent(getContext(), SkinActivity.class);
            getContext().startActivity(intent);
        } else if (position == 1) {
            // With no stored app password, the screen opens in "settings" mode for first setup and
            // reports back through startActivityForResult. With a password, it opens in "modify"
            // mode and no result is expected.
            if (TextUtils.isEmpty(RhythmUtil.getValue("app_password"))) {
                Intent intent = new Intent(getContext(), PasswordActivity.class);
                intent.putExtra("settings_pwd", "settings");
                ((Activity) getContext()).startActivityForResult(intent, SETTING_PWD_RESTLT_CODE);
            } else {
                Intent intent = new Intent(getContext(), PasswordActivity.class);
                intent.putExtra("settings_pwd", "modify");
                getContext().startActivity(intent);
            }
        } else if (position == 2) {
            // Backup needs an account. performClick sends the tap to onClick, which pops the login
            // dialog, and the backup itself does not run.
            if (!NoteUserCenter.getInstance().isLogin()) {
                userName.performClick();
                return;
            }
            try {
                // Looks for diaries whose hasUpLoaded flag is false. An empty result only shows a
                // toast, and any rows start a background upload. A SQLException is only logged, so
                // the user sees nothing.
                List<?> list = CommDao.queryWhere(DiaryModel.class).where().eq("hasUpLoaded", false).query();
                if (list.size() == 0) {
                    ToastTool.showToast("数据已经全部备份");
                } else {
                    ToastTool.showToast("正在同步...");
                    DiaryServer.uploadDiaryInBackGround();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (position == 3) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a market URI from this app's own package name. When no store app can
                // handle it, startActivity throws and the generic catch shows a toast.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                intent.setData(uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                ToastTool.showToast("您的手机上没有安装Android应用市场");
                e.printStackTrace();
            }
        } else if (position == 4) {
            // Opens the default feedback thread and tags its contact field with the app name, so
            // feedback can be traced to this app.
            FeedbackAgent agent = new FeedbackAgent(getContext());
            agent.startDefaultThreadActivity();
            agent.getDefaultThread().setContact("用户来自" + getResources().getString(R.string.app_name));
        } else if (position == 5) {
            try {
                // Opens a QQ chat through QQ's custom URI scheme. Any failure to start it is
                // reported as QQ not being installed.
                String qqString = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqString)));
            } catch (Exception e) {
                ToastTool.showToast("您的手机上没有安装QQ");
            }
        } else if (position == 6) {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            getContext().startActivity(intent);
        } else if (position == 7) {
            // Account deletion. Server data goes only after the user confirms, and the message
            // warns that the server-side categories and notes are deleted permanently.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("注销后，用户保存在服务器的分类和笔记将永久删除");
            builder.setPositiveButton("确定", (dialog, which) -> {
                NoteUserCenter.getInstance().logOff(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        // If deletion fails on the server, the user is only shown a toast, and the
                        // local session and data stay unchanged.
                        if (e != null) {
                            ToastTool.showToast("注销失败：" + e.getMessage());
                        } else {
                            // The callback's thread is not assumed, so the cleanup and the view
                            // updates are posted to the UI thread.
                            AppContext.runOnUiThread(() -> {
                                NoteUserCenter.getInstance().logout();

                                try {
                                    // Only diaries already uploaded are deleted, so local diaries
                                    // that were never synced survive. Every category is removed,
                                    // and changeCategory(null) clears the current selection.
                                    DeleteBuilder<BaseOrmModel, Integer> db = CommDao.deleteBuilder(DiaryModel.class);
                                    db.where().eq("hasUpLoaded", true);
                                    db.delete();

                                    CommDao.deleteBuilder(DiaryCategoryModel.class).delete();
                                    DiaryCategoryManagerCenter.changeCategory(null);
                                } catch (SQLException e1) {
                                    e1.printStackTrace();
                                }

                                // The header is refreshed before the note list.
                                // MainActivity._instance must be set at this point.
                                updateUserStatus();
                                MainActivity._instance.refreshNote();
                            });
                        }
                    }
                });
            });
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.show();
        } else if (position == 8) {
            // Logout with an optional checkbox that also clears local data.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final View alertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_log_out_alert, null);
            builder.setView(alertView);
            final ImageView imageView = alertView.findViewById(R.id.check_box);
            // The checked state lives in the view's tag. A null tag counts as unchecked, so the
            // first tap sets the checked state and the pressed image.
            imageView.setOnClickListener((checkView) -> {
                if (checkView.getTag() != null && checkView.getTag().equals("checked")) {
                    imageView.setImageResource(R.drawable.bg_gray_stroke_round);
                    checkView.setTag("unchecked");
                } else {
                    imageView.setImageResource(R.drawable.icon_check_box_pressed);
                    checkView.setTag("checked");
                }
            });
            builder.setPositiveButton("确定", (dialog, which) -> {
                // The logout itself always happens. Local data is wiped only when the checkbox tag
                // reads "checked", using the same cleanup as account deletion.
                NoteUserCenter.getInstance().logout();
                if (imageView.getTag() != null && imageView.getTag().equals("checked")) {

                    try {
                        DeleteBuilder<BaseOrmModel, Integer> db = CommDao.deleteBuilder(DiaryModel.class);
                        db.where().eq("hasUpLoaded", true);
                        db.delete();

                        CommDao.deleteBuilder(DiaryCategoryModel.class).delete();
                        DiaryCategoryManagerCenter.changeCategory(null);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                updateUserStatus();
                MainActivity._instance.refreshNote();
            });
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == settingRight) {
            Intent intent = new Intent(getContext(), NoteSettingActivity.class);
            getContext().startActivity(intent);
        } else if (view == userName || view == userIcon) {
            // A logged-in user tapping the header gets no action.
            if (NoteUserCenter.getInstance().isLogin()) {
                return;
            }
            // The listener refreshes the header whatever result code it receives, so a failed
            // login also resets the displayed state.
            AppContext.applicationContext.popLoginDialog((Activity) getContext(), new ILoginListener() {
                @Override
                public void onLogin(String provider, int resultCode) {
                    updateUserStatus();
                }
            });
        }
    }

    /**
     * Recolours only the empty view and the title bar with the current skin colour. List rows are
     * not touched here.
     */
    public void changeSkin() {
        int currentSkinColor = BaseActivity.getCurrentSkinColor();
        findViewById(R.id.emptyView).setBackgroundColor(currentSkinColor);
        findViewById(R.id.title_layout).setBackgroundColor(currentSkinColor);
    }

    /**
     * Redraws the rows, for example after returning from the password screen, where the stored
     * password may have changed.
     */
    public void onResume() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a full-width dialog anchored to the bottom of the screen. It is shown first, and its
     * content and window attributes are set afterwards at the end of the method.
     */
    public static void popLoginDialog(Activity context, final ILoginListener listener) {

        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        View loginView = LayoutInflater.from(context).inflate(R.layout.view_dialog_login, null);
        View viewClose = loginView.findViewById(R.id.close);
        viewClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        final ImageView imageView = loginView.findViewById(R.id.check_box);
        imageView.setOnClickListener((view) -> {
            if (view.getTag() != null && view.getTag().equals("checked")) {
                imageView.setImageResource(R.drawable.bg_gray_stroke_round);
                view.setTag("unchecked");
            } else {
                imageView.setImageResource(R.drawable.icon_check_box_pressed);
                view.setTag("checked");
            }
        });

        LinearLayout layoutQQ = loginView.findViewById(R.id.layoutQQ);
        layoutQQ.setOnClickListener(v -> {
            // Login is blocked until the agreement box is checked. The progress dialog appears
            // only if the caller is a BaseSwipeBackActivity.
            if (imageView.getTag() != null && imageView.getTag().equals("checked")) {
                if (MainActivity._instance != null) {
                    if (context instanceof BaseSwipeBackActivity) {
                        ((BaseSwipeBackActivity) context).showProgressDialog("正在登录...");
                    }
                    // Goes through MainActivity's own settings view, because this method is
                    // static. If MainActivity._instance is null, the dialog just closes and no
                    // login starts.
                    MainActivity._instance.getSettingView().loginForQQ(context, listener);
                }
                dialog.dismiss();
            } else {
                ToastTool.showToast("请先同意用户协议");
            }
        });
        TextView protocolText = loginView.findViewById(R.id.tvLoginProtcol);

        // The text has 13 characters: the first seven are "我已阅读并同意", and the six-character 《隐私政策》
        // fills indices 7 to 13. The two spans below therefore cover exactly the bracketed title.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("我已阅读并同意《隐私政策》");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the title opens the privacy page in the in-app web activity, with the
                // page address passed as the "url" extra.
                Intent intent = new Intent(context, WebH5Activity.class);
                intent.putExtra("url", "http://config.example/app/privacy.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Uses the theme's link colour without an underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 7,
                13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same range also gets a fixed red foreground span.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), 7, //起始位置
                13, //结束位置
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE //设置样式
        );

        protocolText.setText(stringBuilder);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.PopupAnimation);  //修改动画
        WindowManager.LayoutParams wl = window.getAttributes();
        // Bottom gravity plus MATCH_PARENT width makes the dialog act as a bottom sheet.
        // onWindowAttributesChanged applies the changed params.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setContentView(loginView);
    }

    /**
     * Starts the QQ login. In the response, code 0 means the QQ step succeeded, and the token,
     * expiry and openid are then read back from the RhythmUtil store under the qq_ keys to build
     * the AVUser third-party auth.
     */
    public void loginForQQ(final Activity context, final ILoginListener listener) {
        ThirdPartLogin.loginAsQQ(new WxEventListener() {
            @Override
            public void loginResponse(int code, String result) {
                if (code == 0) {
                    MainActivity._instance.showProgressDialog("正在登录...");
                    AVUser.AVThirdPartyUserAuth auth =
                            new AVUser.AVThirdPartyUserAuth(RhythmUtil.getValue("qq_token"),
                                    RhythmUtil.getValue("qq_expires"), "qq", RhythmUtil.getValue("qq_openid"));
                    AVUser.loginWithAuthData(auth, new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser user, AVException e) {

                            // On success the login is marked as "qq", the header is refreshed,
                            // user info is uploaded, cloud data is synced, and the listener gets
                            // code 0. On failure the listener gets -1, the error is saved with a
                            // fixed code, and a toast is shown.
                            if (e == null) {
                                NoteUserCenter.getInstance().setLoginSucess("qq");
                                updateUserStatus();
                                NoteUserCenter.getInstance().upLoadUserinfo("_anquanqi");
                                asynCloudData();
                                if (listener != null) {
                                    listener.onLogin("qq", 0);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLogin("qq", -1);
                                }
                                ErrorServer.saveLoginError("qq", 100000001, e.getMessage());
                                ToastTool.showToast("QQ登录失败，原因：" + e.getMessage());
                            }
                            // Closes the progress dialog in both branches of the auth callback.
                            MainActivity._instance.closeProgressDialog();
                        }
                    });
                } else {
                    // A non-zero QQ code never reaches the AVUser step. The listener gets -1, and
                    // the QQ code and message are saved and shown as they are.
                    if (listener != null) {
                        listener.onLogin("qq", -1);
                    }
                    ErrorServer.saveLoginError("qq", code, result);
                    ToastTool.showToast("QQ登录失败,错误码：" + code + ",错误信息：" + result);
                }
            }
        }, context);
    }

    /**
     * Logged in but with an empty LOGIN_STATUS, the method returns early and also skips
     * notifyDataSetChanged. The provider name picks which cached JSON supplies the avatar and
     * nickname. Any parse or lookup error is swallowed, so the header keeps what it showed before.
     */
    final void updateUserStatus() {
        if (NoteUserCenter.getInstance().isLogin()) {
            String loginName = RhythmUtil.getValue("LOGIN_STATUS");
            if (TextUtils.isEmpty(loginName)) {
                return;
            }
            try {
                if (loginName.equals("qq")) {
                    JSONObject object = new JSONObject(RhythmUtil.getValue("qq_json_result"));

                    ImageLoader.getInstance().displayImage(object.getString("figureurl_qq_1"),
                            userIcon, getOptions());
                    userName.setText(object.getString("nickname"));
                } else if (loginName.equals("weixin")) {
                    JSONObject object = new JSONObject(RhythmUtil.getValue("weixin_json_result"));
                    ImageLoader.getInstance().displayImage(object.getString("headimgurl"),
                            userIcon, getOptions());
                    userName.setText(object.getString("nickname"));
                } else if (loginName.equals("mobilePhoneNumber")) {
                    // Phone logins have no avatar URL, so only the masked number is shown.
                    userName.setText(getPhoneName());
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            userIcon.setImageResource(R.drawable.icon_default_user);
            userName.setText("未登录");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first three and last four digits. For example, "13812345678" becomes
     * "用户138****5678".
     */
    private String getPhoneName() {
        String mobilePhoneNumber = AVUser.getCurrentUser().getMobilePhoneNumber();
        return "用户" + mobilePhoneNumber.substring(0, 3) + "****" + mobilePhoneNumber.substring(mobilePhoneNumber.length() - 4, mobilePhoneNumber.length());
    }

    /**
     * Downloads diaries first and refreshes the notes when the download callback fires. The upload
     * is scheduled separately, 15000 ms (15 s) later on the UI thread, without waiting for the
     * download.
     */
    public void asynCloudData() {
        DiaryServer.downloadDiary((httpStatusCode) -> MainActivity._instance.refreshNote());
        AppContext.runOnUiThreadDelay(() -> DiaryServer.uploadDiaryInBackGround(), 15000);
    }

    /**
     * The default user icon covers loading, an empty URI and failure. ARGB_4444 uses two bytes per
     * pixel, half the memory of ARGB_8888.
     */
    private DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_default_user)
                .showImageForEmptyUri(R.drawable.icon_default_user)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_default_user)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444).displayer(new ImageOption.Displayer(0))
                .build();
    }

    /**
     * Redraws the rows after an upload result, so backup-related rows can reflect the new state.
     */
    public void receiverUploadResult() {
        adapter.notifyDataSetChanged();
    }

    public void resetSpaceHeight(int height) {

    }
}
