/*
 * Lets the user pick an app color from a default swatch and twelve preset swatches laid out two
 * per row. Each swatch keeps its hex string, and a tap passes that string to changeSkin, which
 * calls saveSkin, then switchSkin, then the static MainActivity.changeSkin.
 */
package com.dramevik.note.module.setting.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dramevik.diary.base.BaseActivity;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.dramevik.diary.utils.DisplayUtil;

public class SkinActivity extends BaseActivity {

    private View defaultColorView;
    private String defaultColor = "#5c83bc";
    /**
     * Read in pairs by addAllColor; 12 entries give 6 rows, and an odd last entry would get no
     * swatch.
     */
    private String[] colorList = {"#f28840", "#f49971", "#ed729f", "#f26d66", "#b084c1", "#aa7e79", "#49ad93", "#82a358", "#746254", "#a39995", "#89C2EB", "#3ab1b9"};

    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        defaultColorView = findViewById(R.id.point_view);
        defaultColorView.setBackground(getRoundColorBg(defaultColor));

        container = findViewById(R.id.container);
        addAllColor();

        defaultColorView.setOnClickListener(view -> {
            changeSkin(defaultColor);
        });
    }

    private void changeSkin(String color) {
        saveSkin(color);
        switchSkin();
        MainActivity.changeSkin();
    }

    private void addAllColor() {
        // Row i takes entries 2i and 2i+1, e.g. i=2 uses "#b084c1" and "#aa7e79".
        for (int i = 0; i < colorList.length / 2; i++) {
            View rowView = LayoutInflater.from(this).inflate(R.layout.layout_skin_color_item, null);
            container.addView(rowView);
            View view1 = rowView.findViewById(R.id.view1);
            view1.setBackground(getRoundColorBg(colorList[2 * i]));
            // The tag carries the hex string, so the click listener reads the color back from the
            // view.
            view1.setTag(colorList[2 * i]);
            view1.setOnClickListener(view -> {
                changeSkin((String) view.getTag());
            });

            View view2 = rowView.findViewById(R.id.view2);
            view2.setBackground(getRoundColorBg(colorList[2 * i + 1]));
            view2.setTag(colorList[2 * i + 1]);
            view2.setOnClickListener(view -> {
                changeSkin((String) view.getTag());
            });
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse; the corner
     * radius comes from DisplayUtil.dip2px(5.0F).
     */
    private static GradientDrawable getRoundColorBg(String color) {
        GradientDrawable bg = new GradientDrawable();//创建drawable
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(Color.parseColor(color));
        bg.setCornerRadius(DisplayUtil.dip2px(5.0F));
        return bg;
    }
}
