/*
 * Screen that hosts a DiaryCategoryView built in code inside the layout's container, passes it the
 * header's edit text view and closes when the back image is tapped.
 */
package com.dramevik.diary.category;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.diary.view.DiaryCategoryView;
import com.dramevik.topic.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

public class CategoryActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private DiaryCategoryView categoryView;
    private ImageView imgBack;
    private TextView edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_category);
        // The view is created here rather than inflated, so it is added to the container by hand
        // after setContentView.
        categoryView = new DiaryCategoryView(this);
        ((RelativeLayout) findViewById(R.id.layout)).addView(categoryView);
        initView();
        bindListener();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        edit = (TextView) findViewById(R.id.tvEdit);
        // The edit text view gets no listener in this class; it is handed to the category view.
        categoryView.setManageTextView(edit);
    }

    private void bindListener() {
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        }
    }

    /**
     * onResume adds nothing beyond the base behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
