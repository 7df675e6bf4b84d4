/*
 * Fills the about screen with the app name from resources and the installed version name from the
 * package manager.
 */
package com.dramevik.note.module.setting.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dramevik.diary.base.BaseActivity;
import com.dramevik.note.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView appName = findViewById(R.id.appName);
        appName.setText(R.string.app_name);
        TextView version = findViewById(R.id.version);
        // If the package lookup fails, the error is only printed and the version view keeps its
        // layout text. For example, versionName "1.2" shows as "版本 1.2".
        try {
            version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
