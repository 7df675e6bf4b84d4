/*
 * Shows one diary read-only. The diary comes from the intent extra "diary" and fills the date,
 * category, address, text style and word count. Its content is rendered through TextTool into
 * spannable text whose image spans open a full-screen image pager dialog. The toolbar can close
 * the screen, share a bitmap of the scroll view, copy the text through pickContent, or open
 * WriteDiaryActivity with request 10002. setContentText rebuilds the text and a fresh dialog each
 * time it runs: first from initData, then after each dialog dismiss and after a download completes
 * while the dialog is hidden.
 */
package com.dramevik.diary.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dramevik.diary.activity.ui.clickimagespan.ClickableImageSpan;
import com.dramevik.diary.activity.ui.clickimagespan.ClickableMovementMethod;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.diary.utils.ShareHelper;
import com.dramevik.diary.utils.TextTool;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.diary.view.CustomeLineScrollView;
import com.dramevik.diary.view.MyScrollLayout;
import com.dramevik.topic.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.DownLoadUtils;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.ToastTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ReadDiaryActivity extends BaseActivity implements OnDownloadListener, View.OnClickListener {
    private TextView address;
    private RelativeLayout addresslayout;
    private TextView category;
    private ImageView copy;
    private DiaryModel diary;
    private Button editBtn;
    private ImageView imgBack;
    private ImageView img_category;
    private RelativeLayout picLayout;
    private ImageView share;
    private CustomeLineScrollView scrollView;
    private TextView textNum;
    private TextView tvSaveContent;
    private TextView tv_calendar;
    /**
     * dialog, scroll and number stay null until setContentText first calls initPicDialog;
     * showPicDialog relies on all three being set.
     */
    private Dialog dialog = null;
    private MyScrollLayout scroll = null;
    private TextView number = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_diary);
        // The launching intent must carry a DiaryModel under "diary"; every later step reads
        // this.diary.
        this.diary = (DiaryModel) getIntent().getExtras().get("diary");
        initHolder();
        initData();
        bindListener();
    }

    private void initHolder() {
        this.share = (ImageView) findViewById(R.id.share);
        this.copy = (ImageView) findViewById(R.id.copy);
        this.tvSaveContent = (TextView) findViewById(R.id.tvSaveContent);
        // textSize is applied in dip units; textColor is used as a color int.
        this.tvSaveContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.diary.textSize);
        this.tvSaveContent.setTextColor(this.diary.textColor);
        this.tvSaveContent.setLetterSpacing(0.01f);
        // This adds a fixed 15 dp of extra space between lines, with the multiplier left at 1.
        this.tvSaveContent.setLineSpacing(DisplayUtil.dip2px(15.0f), 1.0f);
        this.textNum = (TextView) findViewById(R.id.text_num);
        this.editBtn = (Button) findViewById(R.id.edit_diary);
        Drawable drawable = getDrawable(R.drawable.icon_pencil);
        int skinColor = getCurrentSkinColor();
        // The pencil icon is tinted with the current skin color before it becomes the edit button
        // background.
        this.editBtn.setBackground(tintDrawable(drawable, ColorStateList.valueOf(skinColor)));
        this.imgBack = (ImageView) findViewById(R.id.imgBack);
        this.tv_calendar = (TextView) findViewById(R.id.tv_calendar);
        this.category = (TextView) findViewById(R.id.category);
        this.img_category = (ImageView) findViewById(R.id.img_category);
        this.addresslayout = (RelativeLayout) findViewById(R.id.location_layout);
        this.address = (TextView) findViewById(R.id.address);
        this.scrollView = (CustomeLineScrollView) findViewById(R.id.scroll);
        this.scrollView.setNoteEditorText(this.tvSaveContent);
    }

    private void initData() {
        // setContentText, called next, replaces this with ClickableMovementMethod, and that one
        // stays in effect.
        this.tvSaveContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        setContentText();
        // time holds epoch milliseconds; the format comes from WriteDiaryActivity's shared
        // sdfDate.
        this.tv_calendar.setText(WriteDiaryActivity.sdfDate.format(new Date(this.diary.time)));
        if (this.diary.category == null) {
            this.img_category.setImageResource(R.drawable.icon_write_note_catogery);
            this.category.setText("全部笔记");
        } else {
            this.img_category.setImageResource(R.drawable.icon_cateogry_file);
            this.category.setText(this.diary.category.name);
        }
        if (TextUtils.isEmpty(this.diary.address)) {
            this.addresslayout.setVisibility(View.GONE);
        } else {
            this.addresslayout.setVisibility(View.VISIBLE);
            this.address.setText(this.diary.address);
        }
        // An empty setting or "on" shows the count; any other value, such as "off", hides it and
        // returns before the delayed height adjustment, so the scroll view keeps its layout
        // height.
        String statistics = RhythmUtil.getValue("state_statistics");
        if (!TextUtils.isEmpty(statistics) && !statistics.equals("on")) {
            this.textNum.setVisibility(View.GONE);
            return;
        }
        // Counts the characters of the text that pickContent returns, the same text that copy puts
        // on the clipboard.
        this.textNum.setText("共" + WriteDiaryPicHelper.pickContent(this.diary.content).length() + "字");
        // The 200 ms delay lets layout run first, because getTop and getBottom read 0 until the
        // views have been laid out.
        BaseApplication.runOnUiThreadDelay(new Runnable() {
            @Override
            public final void run() {
                ReadDiaryActivity.this.adjustScrollHeight();
            }
        }, 200L);
    }

    // Limits the content area so it does not extend past the word-count bar
    private void adjustScrollHeight() {
        View fake = findViewById(R.id.fake_view);
        if (this.scrollView.getBottom() > fake.getTop()) {
            // Height is fake.top minus scroll.top. For example, top 120 and fake top 900 give 780 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fake.getTop() - this.scrollView.getTop());
            // New LayoutParams drop the old rules, so BELOW layoutCategory has to be added again
            // in both branches.
            lp.addRule(RelativeLayout.BELOW, R.id.layoutCategory);
            this.scrollView.setLayoutParams(lp);
            return;
        }
        // When the scroll view already ends above the fake view, it goes back to wrap_content
        // height.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, R.id.layoutCategory);
        this.scrollView.setLayoutParams(lp2);
    }

    private void bindListener() {
        this.imgBack.setOnClickListener(this);
        this.share.setOnClickListener(this);
        this.copy.setOnClickListener(this);
        this.editBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.imgBack) {
            finish();
        } else if (v == this.share) {
            // R.id.scroll is the same view held in scrollView; the whole of its content is
            // captured as one bitmap.
            ShareHelper.sharePic(this, getBitmapByView((ScrollView) findViewById(R.id.scroll)));
        } else if (v == this.editBtn) {
            Intent intent = new Intent(this, WriteDiaryActivity.class);
            intent.putExtra("diary", this.diary);
            // 10002 is the request code that onActivityResult matches.
            startActivityForResult(intent, 10002);
        } else if (v == this.copy) {
            // The text view holds the span string, so pickContent is applied before copying to get
            // the text the word count also uses.
            String strContent = this.tvSaveContent.getText().toString();
            strContent = WriteDiaryPicHelper.pickContent(strContent);
            ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText("", strContent));
            ToastTool.showToast("文字已复制");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on so the caller knows the diary changed. All views, listeners and
        // the image viewer are then rebuilt from the returned diary.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.diary = (DiaryModel) data.getExtras().get("diary");
            initHolder();
            initData();
            bindListener();
        }
    }

    /**
     * The bitmap height is the sum of the children's heights, so it covers the full content rather
     * than the visible part. For example, a 1080 px wide view with one 2400 px child gives
     * 1080×2400 in ARGB_4444 at 2 bytes per pixel, about 5.2 MB. With no children, or all heights
     * 0, createBitmap throws IllegalArgumentException.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Each image span's click passes its index to showPicDialog. The pager is then rebuilt from
     * this same span string, so page order matches span order. The activity itself is also passed
     * to TextTool.
     */
    private void setContentText() {
        SpannableString spanStr = TextTool.getSpannableString(this.tvSaveContent, this.diary.content, new ClickableImageSpan.OnClickListener() {
            @Override
            public final void onClick(int i) {
                ReadDiaryActivity.this.showPicDialog(i);
            }
        }, this);
        this.tvSaveContent.setText(spanStr);
        this.tvSaveContent.setMovementMethod(ClickableMovementMethod.getInstance());
        initPicDialog(spanStr);
    }

    /**
     * The index picks the page, and the counter is 1-based: index 2 of 5 pages shows "3/5".
     */
    private void showPicDialog(int clickIndex) {
        this.scroll.setScreen(clickIndex);
        this.number.setText((this.scroll.getCurrentScreen() + 1) + "/" + this.scroll.getChildCount());
        this.dialog.show();
        // Attributes are changed after show() so the window exists.
        WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.dialog.onWindowAttributesChanged(params);
        // The content view is set after show, so picLayout fills the full-size window set just
        // above.
        this.dialog.setContentView(this.picLayout);
    }

    private void initPicDialog(SpannableString spanStr) {
        // Every call makes a new dialog and layout; the previous dialog is simply replaced.
        this.dialog = new Dialog(this, R.style.FullHeightDialog);
        this.dialog.setCanceledOnTouchOutside(true);
        this.picLayout = new RelativeLayout(this);
        this.scroll = new MyScrollLayout(this);
        this.picLayout.addView(this.scroll);
        this.scroll.setBackgroundColor(Color.BLACK);
        TextView save = new TextView(this);
        save.setText("保存");
        save.setTextColor(Color.WHITE);
        save.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        int padding = DisplayUtil.dip2px(10.0f);
        // Horizontal padding is 10 dp and vertical padding a third of it, using integer division:
        // 30 px gives 10 px.
        save.setPadding(padding, padding / 3, padding, padding / 3);
        save.setBackgroundResource(R.drawable.bg_gray_corner_solid);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The save button sits bottom-right and the counter bottom-left.
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params2.setMargins(0, 0, padding * 2, padding * 2);
        this.picLayout.addView(save, params2);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spans are read again from the text view when tapped, and the current page
                // index selects the span, which depends on pages having been added in span order.
                SpannableString spanStr2 = (SpannableString) ReadDiaryActivity.this.tvSaveContent.getText();
                ClickableImageSpan[] spans = spanStr2.getSpans(0, spanStr2.length(), ClickableImageSpan.class);
                int currentIndex = ReadDiaryActivity.this.scroll.getCurrentScreen();
                // The cast requires the span's drawable to be a BitmapDrawable.
                BitmapDrawable bd = (BitmapDrawable) spans[currentIndex].getDrawable();
                // The file name is the current millisecond time plus ".png"; if saving fails, the
                // toast shows null as the path.
                ToastTool.showToast("图片已经保存至：" + ReadDiaryActivity.this.saveCroppedImage(bd, System.currentTimeMillis() + ".png"));
            }
        });
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.back);
        // A 30 dp square back button sits top-left, with margins of twice the padding.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(30.0f), DisplayUtil.dip2px(30.0f));
        params3.setMargins(padding * 2, padding * 2, 0, 0);
        this.picLayout.addView(back, params3);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadDiaryActivity.this.dialog.dismiss();
            }
        });
        this.number = new TextView(this);
        this.number.setTextColor(Color.WHITE);
        this.number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        int padding2 = DisplayUtil.dip2px(10.0f);
        this.number.setPadding(padding2, padding2 / 3, padding2, padding2 / 3);
        this.number.setBackgroundResource(R.drawable.bg_gray_corner_solid);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.setMargins(padding2 * 2, 0, 0, padding2 * 2);
        this.picLayout.addView(this.number, params);
        // Keeps the counter in step as the user pages; the total is the number of pages in scroll.
        this.scroll.SetOnViewChangeListener(new MyScrollLayout.OnViewChangeListener() {
            @Override
            public void OnViewChange(int currentScreen) {
                ReadDiaryActivity.this.number.setText((currentScreen + 1) + "/" + ReadDiaryActivity.this.scroll.getChildCount());
            }
        });
        // Closing the viewer rebuilds the text and, through it, a new dialog.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ReadDiaryActivity.this.setContentText();
            }
        });
        // One page is added per ClickableImageSpan, in span order; tapping a page closes the
        // viewer.
        ClickableImageSpan[] spans = spanStr.getSpans(0, spanStr.length(), ClickableImageSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ImageView view = getImageView(spans[i]);
            RelativeLayout layout = new RelativeLayout(this);
            layout.addView(view);
            this.scroll.addView(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadDiaryActivity.this.dialog.dismiss();
                }
            });
        }
    }

    /**
     * The path is plain concatenation, so SAVE_PIC_PATH must end with a separator. mkdirs creates
     * any missing directory level. The method returns the absolute path, or null on IOException.
     */
    private String saveCroppedImage(BitmapDrawable bmpDrawable, String fileName) {
        File dir = new File(TextTool.SAVE_PIC_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Bitmap bmp = bmpDrawable.getBitmap();
        File file = new File(TextTool.SAVE_PIC_PATH + fileName);
        try {
            // If the file already exists, createNewFile returns false and the stream then
            // overwrites it.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // PNG, as the file is named; the quality value does not apply to it.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
            // The broadcast asks the media scanner to index the new file so gallery apps can list
            // it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            ReadDiaryActivity.this.sendBroadcast(intent);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The page fills its parent, and FIT_CENTER scales the image to fit while keeping its aspect
     * ratio; the drawable is the same one the span displays.
     */
    private ImageView getImageView(ImageSpan span) {
        ImageView view = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageDrawable(span.getDrawable());
        return view;
    }

    @Override
    public void onDownloadComplete(DownLoadUtils utils, Object url) {
        // The callback thread is not assumed, so rebuilding the text and dialog is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the viewer shows, its dismiss rebuilds the text, so it keeps its dialog.
                if (!ReadDiaryActivity.this.dialog.isShowing()) {
                    ReadDiaryActivity.this.setContentText();
                }
            }
        });
    }

    @Override
    public void onDownloadError(DownLoadUtils utils, Exception e) {
    }
}
