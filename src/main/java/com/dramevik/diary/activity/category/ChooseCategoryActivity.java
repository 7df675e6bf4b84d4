/*
 * Lets the user pick a diary category and returns it to the caller as an activity result. A
 * DiaryCategoryView is built in code and added to the layout's container, and this activity
 * listens for its choice and hands it the edit label to manage. A choice finishes with RESULT_OK
 * and a "category" extra, while the back icon finishes with RESULT_CANCELED and no data.
 */
package com.dramevik.diary.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.view.DiaryCategoryView;
import com.dramevik.topic.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

public class ChooseCategoryActivity extends BaseSwipeBackActivity implements View.OnClickListener, DiaryCategoryView.ICategoryListener{
    private ImageView imgBack;
    private TextView edit;

    private DiaryCategoryView categoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_category);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        categoryView = new DiaryCategoryView(this);
        layout.addView(categoryView);
        // initView has to run after categoryView is created, because it passes the edit label to
        // that view.
        initView();
        bindListener();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        edit = (TextView) findViewById(R.id.tvEdit);
        categoryView.setManageTextView(edit);
    }

    private void bindListener() {
        imgBack.setOnClickListener(this);
        categoryView.setOnCategoryChooseListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCategoryChoose(DiaryCategoryModel category) {
        Intent intent = new Intent();
        // Callers read the chosen category back under the "category" key.
        intent.putExtra("category", category);
        setResult(RESULT_OK, intent);
        finish();
    }
}
