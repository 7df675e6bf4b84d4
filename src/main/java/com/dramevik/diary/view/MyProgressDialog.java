/*
 * Progress dialog drawn from the loading_dialog layout in the MyDialog style, with its message
 * view exposed as loadingDialogText.
 */
package com.dramevik.diary.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dramevik.topic.R;

public class MyProgressDialog extends ProgressDialog{
    public TextView loadingDialogText;
    
    public MyProgressDialog(Context context) {
        super(context,R.style.MyDialog);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        // The field stays null until the dialog is first shown, since onCreate runs then.
        loadingDialogText = (TextView)findViewById(R.id.loading_dialog_text); 
    }
}
