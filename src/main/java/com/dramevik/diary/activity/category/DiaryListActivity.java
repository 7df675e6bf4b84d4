/*
 * Shows the diary module layout for one category, which it reads from the launching intent's
 * "category" extra as a serialized DiaryCategoryModel and keeps in a field.
 */
package com.dramevik.diary.activity.category;

import android.os.Bundle;

import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.topic.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

public class DiaryListActivity extends BaseSwipeBackActivity{
    private DiaryCategoryModel categoryModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryModel = (DiaryCategoryModel) getIntent().getSerializableExtra("category");
        setContentView(R.layout.module_diary);
    }
}
