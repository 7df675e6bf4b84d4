/*
 * Hosts the DecisionView declared in the activity_decision layout and turns off the base class's
 * swipe-back gesture for this screen.
 */
package com.dramevik.diary.activity.decision;

import android.os.Bundle;

import com.dramevik.topic.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

public class DecisionActivity extends BaseSwipeBackActivity{

    private DecisionView decisionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decision);
        setSwipeBackEnable(false);
        decisionView = (DecisionView) findViewById(R.id.decisionView);
    }
}
