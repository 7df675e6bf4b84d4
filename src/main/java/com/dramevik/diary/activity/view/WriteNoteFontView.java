/*
 * A bottom panel of text-size and text-colour buttons for the note editor. The constructor
 * inflates the layout and registers itself as the click handler on six size views and six colour
 * views. onClick then turns the tapped view into a value for IFontListener. The listener is fixed
 * at construction and may be null, in which case taps are ignored.
 */
package com.dramevik.diary.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.topic.R;

public class WriteNoteFontView extends LinearLayout implements View.OnClickListener {
    private IFontListener listener;

    public interface IFontListener {
        void onTextSize(int size);

        void onTextColor(int color);
    }

    public WriteNoteFontView(Context context, IFontListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.write_note_bottom_font, this);
        findViewById(R.id.textSize12).setOnClickListener(this);
        findViewById(R.id.textSize14).setOnClickListener(this);
        findViewById(R.id.textSize16).setOnClickListener(this);
        findViewById(R.id.textSize18).setOnClickListener(this);
        findViewById(R.id.textSize20).setOnClickListener(this);
        findViewById(R.id.textSize24).setOnClickListener(this);
        findViewById(R.id.img_1).setOnClickListener(this);
        findViewById(R.id.img_2).setOnClickListener(this);
        findViewById(R.id.img_3).setOnClickListener(this);
        findViewById(R.id.img_4).setOnClickListener(this);
        findViewById(R.id.img_5).setOnClickListener(this);
        findViewById(R.id.img_6).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            // A tapped TextView's label is parsed as the point size, so a label of 16 gives
            // onTextSize(16). A label that is not a number throws NumberFormatException.
            int textSize = Integer.parseInt(((TextView) v).getText().toString());
            if (listener != null) {
                listener.onTextSize(textSize);
            }
        } else if (v instanceof ImageView) {
            // Colour views carry a colour resource name in their tag. The name is resolved to an
            // id in this app's package and then to a colour value.
            String name = (String) v.getTag();
            int colorId = getResources().getIdentifier(name, "color", getContext().getPackageName());
            int color = getResources().getColor(colorId);
            if (listener != null) {
                listener.onTextColor(color);
            }

        }
    }
}
