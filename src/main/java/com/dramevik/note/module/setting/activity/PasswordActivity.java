/*
 * Runs a four-digit passcode screen driven by a 12-key on-screen grid, storing the result under
 * "app_password" through RhythmUtil. Grid taps fill the four boxes in tvList, with currentIndex
 * tracking the last filled box, and a watcher on the fourth box acts once it holds a digit. In
 * "modify" mode the stored code is checked first and then a new code is saved. In any other mode
 * the code is entered twice and saved only when both entries match. inputPwdType carries the stage
 * between watcher calls, and the delayed tasks that clear the boxes or finish with result 102 run
 * 500 after the fourth digit.
 */
package com.dramevik.note.module.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.diary.base.BaseActivity;
import com.dramevik.note.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PasswordActivity extends BaseActivity {

    /**
     * The four digit boxes; their count sets the passcode length used by every loop below.
     */
    private TextView[] tvList = new TextView[4];
    /**
     * Twelve keypad entries built by setView, each a map holding only the "name" label.
     */
    private ArrayList<Map<String, String>> valueList = new ArrayList<>();
    /**
     * First entry in set mode, or the old code typed in modify mode.
     */
    private String strPassword;
    /**
     * Second entry in set mode, or the new code in modify mode.
     */
    private String strPassword1;
    /**
     * Index of the last filled box: -1 when all are empty, 3 when full.
     */
    private int currentIndex = -1;
    /**
     * In modify mode, 0 means entering the old code and 1 means entering the new one; stage 2 is
     * only reached in set mode.
     */
    private int inputPwdType = 0; //0:首次输入，1:再次输入，2:两次输入一致
    /**
     * Taken from the "settings_pwd" extra; anything other than "modify", including null, selects
     * set mode.
     */
    private String type;

    private ImageView imgBack;
    private TextView tvTitle;
    private GridView gridView;
    private TextView tvPwdDes;
    private TextView clearPassword;

    private Context mContext;

    private BaseAdapter adapter = new BaseAdapter() {

        class ViewHolder {
            TextView btnKey;
        }

        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int position) {
            return valueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the ViewHolder stored in the tag, which avoids a new
            // findViewById call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_keybord_grid_item, null);
                holder = new ViewHolder();
                holder.btnKey = convertView.findViewById(R.id.btn_keys);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.btnKey.setText(valueList.get(position).get("name"));
            // Index 9 is the blank key (label ""), so it is disabled; index 11 is the clear key.
            if (position == 9) {
                holder.btnKey.setBackgroundResource(R.drawable.selector_key_del);
                holder.btnKey.setEnabled(false);
            }
            if (position == 11) {
                holder.btnKey.setBackgroundResource(R.drawable.selector_key_del);
            }
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        MobclickAgent.onEvent(mContext, "PasswordActivity_onCreate");

        // initHolder must run first because initData and bindListener use the views it looks up.
        initHolder();
        initData();
        bindListener();
    }

    private void initHolder() {
        imgBack = findViewById(R.id.imgBack);
        tvTitle = findViewById(R.id.tvTitle);
        clearPassword = findViewById(R.id.clear_password);
        tvPwdDes = findViewById(R.id.tvPwdDes);

        tvList[0] = findViewById(R.id.tvPass1);
        tvList[1] = findViewById(R.id.tvPass2);
        tvList[2] = findViewById(R.id.tvPass3);
        tvList[3] = findViewById(R.id.tvPass4);

        gridView = findViewById(R.id.gv_keybord);
    }

    private void initData() {
        type = getIntent().getStringExtra("settings_pwd");
        if ("modify".equals(type)) {
            tvTitle.setText("修改密码");
            tvPwdDes.setText("请输入旧密码");
        } else {
            tvTitle.setText("设置密码");
        }
        setView();
    }

    private void bindListener() {
        // The clear button is shown only in modify mode; it stores "" as the code and closes
        // without setting a result.
        if ("modify".equals(type)) {
            clearPassword.setVisibility(View.VISIBLE);
            clearPassword.setOnClickListener(v -> {
                tvTitle.setText("设置密码");
                RhythmUtil.saveValue("app_password", "");
                type = "settings";
                ToastTool.showToast( "密码已清除");
                tvPwdDes.setText("请输入四位数密码");
                inputPwdType = 0;
                finish();
            });
        }
        imgBack.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indices 0–8 are digits 1–9 and index 10 is digit 0; the blank key at index 9 is
                // ignored.
                if (position < 11 && position != 9) {// item =9为空
                    // Pre-increment fills the next free box only while fewer than four are filled,
                    // e.g. currentIndex -1 and tapping "5" makes it 0 and tvList[0] = "5".
                    if (currentIndex >= -1 && currentIndex < tvList.length - 1) {
                        tvList[++currentIndex].setText(valueList.get(position).get("name"));
                    }
                } else if (position == 11) {// 删除按钮
                    // Clears the current box, then steps back, e.g. 2 clears tvList[2] and leaves
                    // 1; at -1 the test is -2 >= -1, so nothing happens.
                    if (currentIndex - 1 >= -1) {
                        tvList[currentIndex--].setText("");
                    }
                }
            }
        });

        // Only the last box is watched, so this fires when the fourth digit arrives and again
        // whenever that box is cleared.
        tvList[tvList.length - 1].addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing by delete or by a reset gives length 0 and is ignored, so the clears
                // made below do not re-enter this logic.
                if (s.toString().length() != 1) {
                    return;
                }
                if ("modify".equals(type)) {//修改密码
                    if (inputPwdType == 0) {//输入原密码
                        // Joins the four boxes into one string and compares it with the stored
                        // code.
                        String password = RhythmUtil.getValue("app_password");
                        strPassword = "";
                        for (int i = 0; i < (tvList.length); i++) {
                            strPassword += tvList[i].getText().toString().trim();
                        }
                        if (strPassword.equals(password)) {
                            // Until this delayed task runs, currentIndex stays 3, so digit taps
                            // are rejected by the grid listener.
                            BaseApplication.runOnUiThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < (tvList.length); i++) {
                                        tvList[i].setText("");
                                    }
                                    inputPwdType = 1;
                                    currentIndex = -1;
                                    tvPwdDes.setText("请输入四位数新密码");
                                }
                            }, 500);
                        } else {
                            // A wrong old code resets at once and stays in stage 0.
                            tvPwdDes.setText("密码输入错误，请重新输入");
                            for (int i = 0; i < (tvList.length); i++) {
                                tvList[i].setText("");
                            }
                            currentIndex = -1;
                        }
                    } else if (inputPwdType == 1) {
                        strPassword1 = "";
                        for (int i = 0; i < (tvList.length); i++) {
                            strPassword1 += tvList[i].getText().toString().trim();
                        }
                        RhythmUtil.saveValue("app_password", strPassword1);
                        BaseApplication.runOnUiThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                setResult(102);
                                finish();
                            }
                        }, 500);
                    }
                } else {
                    if (inputPwdType == 0) {
                        strPassword = "";
                        // The stage moves to 1 with the boxes, after the delay.
                        for (int i = 0; i < (tvList.length); i++) {
                            strPassword += tvList[i].getText().toString().trim();
                        }
                        BaseApplication.runOnUiThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < (tvList.length); i++) {
                                    tvList[i].setText("");
                                }
                                inputPwdType = 1;
                                currentIndex = -1;
                                tvPwdDes.setText("请再次输入四位数密码");
                            }
                        }, 500);
                    } else if (inputPwdType == 1) {
                        strPassword1 = "";
                        for (int i = 0; i < (tvList.length); i++) {
                            strPassword1 += tvList[i].getText().toString().trim();
                        }
                        // A match moves straight to stage 2; a mismatch restarts from the first
                        // entry.
                        if (strPassword1.equals(strPassword)) {
                            inputPwdType = 2;
                        } else {
                            ToastTool.showToast("密码输入错误，请重新输入");
                            inputPwdType = 0;
                            for (int i = 0; i < (tvList.length); i++) {
                                tvList[i].setText("");
                            }
                            currentIndex = -1;
                            tvPwdDes.setText("请输入四位数字密码");
                        }
                    }
                    // Checked in the same call as the stage-1 branch, so a matching second entry
                    // saves immediately; strPassword equals strPassword1 here.
                    if (inputPwdType == 2) {
                        RhythmUtil.saveValue("app_password", strPassword);
                        BaseApplication.runOnUiThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                setResult(102);
                                finish();
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    private void setView() {
        // i runs from 1 to 12 and lands at index i-1: i=10 gives the blank at 9, i=11 gives "0" at
        // 10, and i=12 gives "清除" at 11.
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 12) {
                map.put("name", "清除");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            }
            valueList.add(map);
        }
        // The adapter is attached after the list is filled, so getCount reports all 12 keys.
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
