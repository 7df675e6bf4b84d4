/*
 * Builds a bottom navigation bar with two side tabs and a center button, above a container in
 * which one added body view is visible at a time. Tabs switch through slideToIndex, reached from
 * tab clicks or setIndex; it shows the matching body view, swaps tab icons and text colors and
 * notifies the SlidePositionListener. setParamters loads skin drawables and colors, sizes the bar
 * and publishes its height. It must run before any tab switch, because slideToIndex reads the
 * drawable arrays it fills, and a body view must be added for every index that gets selected.
 */
package com.dramevik.note.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.diary.activity.WriteDiaryActivity;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.common.Constants;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.quavatra.base.util.CommonData;
import com.dramevik.diary.utils.DisplayUtil;
import com.quavatra.base.util.SelectorHelp;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TabView extends LinearLayout implements View.OnClickListener {
    private RelativeLayout[] layout;
    private ImageView[] img;
    private TextView[] text;

    private ImageView imgCenter;
    private TextView textCenter;

    private List<View> bodyView;

    private RelativeLayout container;
    private View bottomLayout;

    private SlidePositionListener mListener;

    private Drawable[] normalDrawable;
    private Drawable[] clickDrawable;
    private int normalColor;
    private int clickColor;
    private Drawable backGroundDrawable;

    private int index = 0; // 当前位置
    public static int TAB_BOTTOM_HEIGHT;

    public TabView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.main_tab_view, this);

        // Tab views are found by the resource names layout1, img1, text1 and so on; the tag i set
        // here is what onClick reads back as the tab index.
        layout = new RelativeLayout[2];
        img = new ImageView[2];
        text = new TextView[2];
        for (int i = 0; i < 2; i++) {
            layout[i] = (RelativeLayout) findViewById(getResources()
                    .getIdentifier("layout" + (i + 1), "id",
                            getContext().getPackageName()));
            img[i] = (ImageView) findViewById(getResources().getIdentifier(
                    "img" + (i + 1), "id", getContext().getPackageName()));
            text[i] = (TextView) findViewById(getResources().getIdentifier(
                    "text" + (i + 1), "id", getContext().getPackageName()));
            layout[i].setOnClickListener(this);
            layout[i].setTag(i);
        }

        bodyView = new ArrayList<>();

        container = (RelativeLayout) findViewById(R.id.container);
        bottomLayout = findViewById(R.id.bottom);
        imgCenter = (ImageView) findViewById(R.id.imgCenter);
        textCenter = (TextView) findViewById(R.id.textCenter);

        // The center button opens the write-diary screen for a result, which needs the view's
        // context to be an Activity.
        imgCenter.setOnClickListener(v -> {
            popBottomDialog();
        });
    }

    public void popBottomDialog(){
        Intent intent = new Intent(getContext(), WriteDiaryActivity.class);
        ((Activity)getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_CATEGORY);
    }

    public void addBodyView(View alyout) {
        bodyView.add(alyout);
        container.addView(alyout);
        alyout.setVisibility(View.GONE);
    }

    /**
     * All string arguments are skin resource names resolved through SkinManager's resource
     * manager.
     */
    @SuppressLint("NewApi")
    public void setParamters(String backGroundResName,
                             String[] normalDrawableRes, String[] clickDrawableRes,
                             String centerVNormalDrawable, String centerViewClickDrawable,
                             String normalColorRes, String clickColorRes) {
        // 初始化swicth换肤资源
        normalDrawable = new Drawable[normalDrawableRes.length];
        for (int i = 0; i < clickDrawableRes.length; i++) {
            normalDrawable[i] = SkinManager
                    .getInstance()
                    .getResourceManager()
                    .getDrawableByName(normalDrawableRes[i]);
        }

        clickDrawable = new Drawable[clickDrawableRes.length];
        for (int i = 0; i < clickDrawableRes.length; i++) {
            clickDrawable[i] = SkinManager
                    .getInstance()
                    .getResourceManager()
                    .getDrawableByName(clickDrawableRes[i]);
        }
        imgCenter.setBackground(SelectorHelp.newSeletor(
                SkinManager.getInstance().getResourceManager()
                        .getDrawableByName(centerVNormalDrawable),
                SkinManager.getInstance().getResourceManager()
                        .getDrawableByName(centerViewClickDrawable)));
        backGroundDrawable = SkinManager.getInstance()
                .getResourceManager().getDrawableByName(backGroundResName);

        normalColor = SkinManager.getInstance().getResourceManager()
                .getColor(normalColorRes);
        clickColor = SkinManager.getInstance().getResourceManager()
                .getColor(clickColorRes);

        // 换肤
        // 底部tab
        if (backGroundDrawable instanceof BitmapDrawable) {
            // Scales the bar to the background image's aspect ratio across the screen width, e.g.
            // a 1080 px screen and a 720x90 image give 1080*90/720 = 135 px, then raises it to at
            // least 50 dp; any other drawable type, or none, gets exactly 50 dp.
            int w = backGroundDrawable.getIntrinsicWidth();
            int h = backGroundDrawable.getIntrinsicHeight();

            int height = (CommonData.screenWidth * h) / w;
            if(height < DisplayUtil.dip2px(50)){
                height = DisplayUtil.dip2px(50);
            }
            bottomLayout.getLayoutParams().height = height;
        } else {
            bottomLayout.getLayoutParams().height = DisplayUtil.dip2px(50);
        }

        // 设置文字颜色
        if (SkinManager.getInstance().needChangeSkin()) {
            // While skin switching is active, the center label takes a normal/selected color list
            // built from the skin colors; otherwise it uses a fixed black.
            textCenter
                    .setTextColor(SelectorHelp.newTextColorList(normalColor,
                            clickColor));
        } else {
            textCenter
                    .setTextColor(getResources().getColor(R.color.main_text_color_black));
        }

        // 当把Tab页修改完成后，因为界面高度变了，所以当前页面的高度也要变化相应的高度
        TAB_BOTTOM_HEIGHT = bottomLayout.getLayoutParams().height;
        // TAB_BOTTOM_HEIGHT is static, so the latest call sets it for every TabView before the
        // main screen's spacing is adjusted to match.
        MainActivity.resetSpaceHeight(TAB_BOTTOM_HEIGHT);
        requestLayout();

        if (backGroundDrawable == null) {
            bottomLayout.setBackgroundColor(Color.WHITE);
        } else {
            bottomLayout.setBackgroundDrawable(backGroundDrawable);
        }

        // 当前页面刷新
        int tempIndex = index;
        // Setting index to -1 gets past the early return in slideToIndex, so the current tab is
        // repainted with the newly loaded drawables and colors.
        if (tempIndex == -1) {
            slideToIndex(0);
        } else {
            index = -1;
            slideToIndex(tempIndex);
        }
    }

    public void setSlideListener(SlidePositionListener listener) {
        mListener = listener;
    }

    public void setIndex(int menuPosition) {
        slideToIndex(menuPosition);
    }

    public void slideToIndex(int currentIndex) {
        // Reselecting the current tab does nothing; currentIndex must be a valid position in
        // bodyView and below 2 for the icon and text arrays.
        if (index == currentIndex) {
            return;
        }

        // 先隐藏所有的bodyView
        for (int i = 0; i < bodyView.size(); i++) {
            bodyView.get(i).setVisibility(View.GONE);
        }

        // 再把当前的bodyView显示出来
        bodyView.get(currentIndex).setVisibility(View.VISIBLE);

        // The listener is notified before index is updated, so a listener reading the index still
        // sees the previous tab.
        if (mListener != null) {
            mListener.slideToIndex(currentIndex);
        }

        index = currentIndex;

        // The loop bound is the count of normal drawables, while img and text hold exactly two
        // entries each.
        for (int i = 0; i < normalDrawable.length; i++) {
            if (i == currentIndex) {
                img[i].setImageDrawable(clickDrawable[i]);
                // 设置文字颜色
                text[i].setTextColor(clickColor);
            } else {
                img[i].setImageDrawable(normalDrawable[i]);
                // 设置文字颜色
                text[i].setTextColor(normalColor);
            }
        }
    }

    private void setTextColor(int i, int color) {
    }

    @Override
    public void onClick(View v) {
        int tempIndex = (Integer) v.getTag();
        slideToIndex(tempIndex);
    }

    /**
     * Repaints for a new main color: unselected text becomes a fixed gray, and the selected icon
     * and text take mainColor. The current index is repainted directly without slideToIndex, so
     * body views and the listener are not touched.
     */
    public void setMainColor(int mainColor) {
        this.normalColor = 0xFF808080;
        this.clickColor = mainColor;

        for (int i = 0; i < clickDrawable.length; i++) {
            // The stored click drawables are replaced by tinted ones, so later tab switches keep
            // showing the tinted icons.
            clickDrawable[i] = BaseActivity.tintDrawable(clickDrawable[i], ColorStateList.valueOf(mainColor));
        }

        for (int i = 0; i < normalDrawable.length; i++) {
            if (i == index) {
                img[i].setImageDrawable(clickDrawable[i]);
                // 设置文字颜色
                text[i].setTextColor(clickColor);
            } else {
                img[i].setImageDrawable(normalDrawable[i]);
                // 设置文字颜色
                text[i].setTextColor(normalColor);
            }
        }
        // Replaces the center background set by setParamters with a single drawable tinted to
        // mainColor.
        Drawable drawable = SkinManager.getInstance()
                .getResourceManager().getDrawableByName("jiyibi_normal");
        drawable = BaseActivity.tintDrawable(drawable, ColorStateList.valueOf(mainColor));
        imgCenter.setBackground(drawable);
    }
}
