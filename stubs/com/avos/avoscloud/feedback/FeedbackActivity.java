// Stand-in for the cloud SDK's feedback part (com.avos.avoscloud.feedback): a plain feedback input
// screen built in code. Sending saves a "Feedback" object (content + the thread's contact).
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("请输入您的意见或建议");
        input.setMinLines(5);
        Button send = new Button(this);
        send.setText("发送");
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(v -> {
            AVObject feedback = new AVObject("Feedback");
            feedback.put("content", input.getText().toString());
            feedback.put("contact", new FeedbackAgent(this).getDefaultThread().contact);
            feedback.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // A new object always saves in the in-process store.
                    Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        });
    }
}
