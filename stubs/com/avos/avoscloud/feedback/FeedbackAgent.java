// Stand-in for the cloud SDK's feedback part (com.avos.avoscloud.feedback): opens a plain feedback
// screen; what is sent lands in the in-process cloud store as a "Feedback" object.
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private static final FeedbackThread defaultThread = new FeedbackThread();

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public FeedbackThread getDefaultThread() {
        return defaultThread;
    }

    public void startDefaultThreadActivity() {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
