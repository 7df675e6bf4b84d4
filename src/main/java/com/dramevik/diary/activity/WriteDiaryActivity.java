/*
 * Edits one diary entry: either a DiaryModel passed in the "diary" extra, or a new one seeded from
 * a "_date" extra and from the size, colour and font last stored through RhythmUtil. onCreate runs
 * initHolder, initData and bindListener in that order, so views are bound before the model fills
 * them and the first word count sees the loaded text. The Save button copies the editor text into
 * the model, stores it with CommDao and returns it as the activity result. Leaving a new entry
 * without saving stashes its text so the next new entry restores it once. Pictures from the
 * WriteDiaryPicHelper flow or the paint screen come back through onActivityResult as image spans,
 * and WriteNoteFontView pushes size and colour changes through the IFontListener callbacks.
 */
package com.dramevik.diary.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.diary.activity.paint.PaintActivity;
import com.dramevik.diary.activity.ui.clickimagespan.ClickableImageSpan;
import com.dramevik.diary.activity.view.WriteNoteFontView;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.category.NewCategoryHelper;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.diary.utils.FontTool;
import com.dramevik.diary.utils.TextTool;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.diary.view.CustomeLineScrollView;
import com.dramevik.diary.view.KeyboardPatch;
import com.dramevik.diary.view.ScrollEditText;
import com.dramevik.diary.view.datepicker.UIDatePicker;
import com.dramevik.diary.view.datepicker.UITimePicker;
import com.dramevik.topic.R;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.permission.PermissionsOldActivity;
import com.quavatra.base.permission.PermissionsOldChecker;
import com.quavatra.base.util.DownLoadUtils;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.SelectorHelp;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.view.anim.ViewExpandAnimation;
import com.quavatra.base.view.datepicker.OnPickerSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * WriteDiaryPicHelper.parseText receives this activity as its download listener, and
 * onDownloadComplete re-parses the visible text when a download finishes.
 */
public class WriteDiaryActivity extends BaseActivity implements OnDownloadListener, WriteNoteFontView.IFontListener {
    /**
     * Passed to the permission screen; onActivityResult sends request code 0 into the same branch
     * as 3.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Keys for values kept through RhythmUtil as strings; the numeric ones are read back with
     * Integer.parseInt when a new entry is created.
     */
    private static final String DIARY_LAST_TEXT_SIZE = "DIARY_LAST_TEXT_SIZE";
    private static final String DIARY_LAST_TEXT_COLOR = "DIARY_LAST_TEXT_COLOR";
    private static final String DIARY_LAST_CONTENT = "DIARY_LAST_CONTENT";
    private static final String DIARY_LAST_SKIN = "DIARY_LAST_SKIN";
    private static final String DIARY_LAST_FONT = "DIARY_LAST_FONT";
    /**
     * Month and day are unpadded and the time is 24-hour; used both for the initial label and
     * after picking a date and time.
     */
    public static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy年M月d日 HH:mm");
    private InputMethodManager imm;
    /**
     * Set only on the save path; finish() reads it to decide whether to stash the editor text as a
     * draft.
     */
    private boolean save = false;
    private RelativeLayout content_layout;
    private RelativeLayout bottom_content;
    private RelativeLayout bottom_layout;
    private TextView tv_calendar;
    private TextView category;
    private ImageView img_category;
    private TextView text_num;
    private TextView tvSaveContent;
    private TextView tvEdit;
    private ScrollEditText etSaveContent;
    private ImageView imgBack;
    private UIDatePicker datePicker;
    private UITimePicker timePicker;
    private DiaryModel diary;
    private CustomeLineScrollView scrollView;
    private WriteNoteFontView fontView;
    private RelativeLayout layoutCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_diary);
        if (getIntent().getExtras() != null && getIntent().getExtras().get("diary") != null) {
            diary = (DiaryModel) getIntent().getExtras().get("diary");
            // A colour int of 0 has alpha 0 and would draw invisible text, so an unset colour
            // becomes opaque grey.
            if (diary.textColor == 0) {
                diary.textColor = 0xff767676;
            }
        } else {
            diary = new DiaryModel();
            // Expected as three numeric parts joined by "-"; fewer parts throw
            // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException, both
            // uncaught here.
            String date = getIntent().getStringExtra("_date");
            if (!TextUtils.isEmpty(date)) {
                String[] temp = date.split("-");
                int year = Integer.parseInt(temp[0]);
                int month = Integer.parseInt(temp[1]);
                int day = Integer.parseInt(temp[2]);
                // The deprecated Date constructor counts years from 1900 and months from 0, so
                // parts Y, M, D give Date(Y - 1900, M - 1, D) at local midnight.
                Date defaultDate = new Date(year - 1900, month - 1, day);
                // the date label is filled from diary.time in initData()
                diary.time = defaultDate.getTime();
            }

            // Size and colour are stored only when a save succeeds, while the font is stored on
            // every finish(), so a new entry inherits them on different terms.
            String sizeStr = RhythmUtil.getValue(DIARY_LAST_TEXT_SIZE);
            String colorStr = RhythmUtil.getValue(DIARY_LAST_TEXT_COLOR);
            String fontStr = RhythmUtil.getValue(DIARY_LAST_FONT);
            if (!TextUtils.isEmpty(sizeStr)) {
                diary.textSize = Integer.parseInt(sizeStr);
            }
            if (!TextUtils.isEmpty(colorStr)) {
                diary.textColor = Integer.parseInt(colorStr);
            }
            if (!TextUtils.isEmpty(fontStr)) {
                diary.font = Integer.parseInt(fontStr);
            }
            // May be null; the branch after bindListener shows the null case with the all-notes
            // icon and label.
            diary.category = DiaryCategoryManagerCenter.getCurrentAccount();
        }
        initHolder();
        initData();
        bindListener();
        // Same null/non-null label logic as the category dialog callback in MyClickListener.
        if (diary.category == null) {
            img_category.setImageResource(R.drawable.icon_write_note_catogery);
            category.setText("全部笔记");
        } else {
            img_category.setImageResource(R.drawable.icon_cateogry_file);
            category.setText(diary.category.name);
        }

        new KeyboardPatch(this, findViewById(R.id.layout1)).enable();

        // Registered after bindListener, this replaces the MyClickListener set there for the
        // editor, so tapping the editor only empties the bottom panel (for example the font
        // panel).
        etSaveContent.setOnClickListener((v) -> {
            bottom_content.removeAllViews();
        });
    }


    private void initHolder() {
        imgBack = findViewById(R.id.imgBack);
        tv_calendar = findViewById(R.id.tv_calendar);

        category = findViewById(R.id.category);
        img_category = findViewById(R.id.img_category);

        tvEdit = findViewById(R.id.tvEdit);
        tvSaveContent = findViewById(R.id.tvSaveContent);
        etSaveContent = findViewById(R.id.etSaveContent);
        tvSaveContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        text_num = findViewById(R.id.text_num);
        bottom_layout = findViewById(R.id.bottom_layout);
        bottom_content = findViewById(R.id.bottom_content);
        // Applied again in initData; both read diary.textSize as dp.
        etSaveContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, diary.textSize);
        content_layout = findViewById(R.id.content_layout);

        layoutCategory = findViewById(R.id.layoutCategory);
        layoutCategory.setBackgroundDrawable(SelectorHelp.newSeletor(0xffffffff, 0xfff0f0f0));

        etSaveContent.setLetterSpacing(0.01f);
        // Adds 15dp of extra space between lines on top of the normal line height (multiplier 1).
        etSaveContent.setLineSpacing(DisplayUtil.dip2px(15f), 1f);
        scrollView = findViewById(R.id.scrollView);
        // Hands the editor to the lined scroll view; onTextSize calls this again so the view
        // follows a new size.
        scrollView.setNoteEditorText(etSaveContent);
    }

    private void initData() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tvEdit.setTag("0");

        // For a new entry without "_date", this formats whatever time the fresh DiaryModel holds.
        tv_calendar.setText(sdfDate.format(new Date(diary.time)));

        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        calendar.setTimeInMillis(diary.time);

        // The screen always opens in edit mode: the editor is shown and focused, and the read-only
        // TextView is hidden.
        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        etSaveContent.setVisibility(View.VISIBLE);
        tvSaveContent.setVisibility(View.GONE);
        etSaveContent.requestFocus();

        tvEdit.setTag("1");
        tvEdit.setText("保存");

        // The stashed draft is cleared right after reading, so it is offered once; it is used only
        // when the entry has no content, otherwise it is discarded.
        String history = RhythmUtil.getValue(DIARY_LAST_CONTENT);
        RhythmUtil.saveValue(DIARY_LAST_CONTENT, "");
        String content = TextUtils.isEmpty(diary.content) ? history : diary.content;
        WriteDiaryPicHelper.parseText(etSaveContent, content, true, this);
        // Puts the cursor after the loaded content.
        etSaveContent.setSelection(etSaveContent.getText().length());

        etSaveContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, diary.textSize);
        tvSaveContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, diary.textSize);
        etSaveContent.setTextColor(diary.textColor);
        tvSaveContent.setTextColor(diary.textColor);
        // Fonts are applied last, after size and colour, to both text views.
        refreshDiaryFont();
    }

    private void bindListener() {
        imgBack.setOnClickListener(listener);
        tvEdit.setOnClickListener(listener);
        content_layout.setOnClickListener(listener);
        etSaveContent.setOnClickListener(listener);
        // The count is the length of the string pickContent returns for the editor text, not of
        // the raw text.
        String content = etSaveContent.getText().toString();
        content = WriteDiaryPicHelper.pickContent(content);
        text_num.setText("共" + content.length() + "字");

        String statistics = RhythmUtil.getValue("state_statistics");
        // A missing setting counts as "on"; any other value hides the counter and installs no
        // watcher, so the count is never updated.
        if (TextUtils.isEmpty(statistics) || statistics.equals("on")) {
            text_num.setVisibility(View.VISIBLE);
            etSaveContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recounts the whole text on every change rather than using
                    // start/before/count.
                    String content = etSaveContent.getText().toString();
                    content = WriteDiaryPicHelper.pickContent(content);
                    text_num.setText("共" + content.length() + "字");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else {
            text_num.setVisibility(View.GONE);
        }
        findViewById(R.id.closeKeyBoradBtn).setOnClickListener(bottomClickListener);
        findViewById(R.id.imgBtn).setOnClickListener(bottomClickListener);
        findViewById(R.id.fontBtn).setOnClickListener(bottomClickListener);
        findViewById(R.id.paragraphBtn).setOnClickListener(bottomClickListener);
        findViewById(R.id.listBtn).setOnClickListener(bottomClickListener);
        findViewById(R.id.paintBtn).setOnClickListener(bottomClickListener);
        // Both buttons keep their listeners but are hidden (INVISIBLE keeps their space), and
        // their branches in bottomClickListener are empty.
        findViewById(R.id.listBtn).setVisibility(View.INVISIBLE);
        findViewById(R.id.paragraphBtn).setVisibility(View.INVISIBLE);

        tv_calendar.setOnClickListener(listener);

        layoutCategory.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() for every exit, saved or not, so the last font carries over to
        // the next new entry.
        RhythmUtil.saveValue(DIARY_LAST_FONT, diary.font + "");
        // A draft is stashed only for a new entry (_id 0) that was not saved; the
        // non-short-circuit & evaluates both sides but gives the same result here.
        if (!save & diary._id == 0) {
            RhythmUtil.saveValue(DIARY_LAST_CONTENT, etSaveContent.getText().toString());
        }
    }

    private boolean lackPermission(String... permissions) {
        // Whatever permissions are checked, the screen launched asks for WRITE_EXTERNAL_STORAGE
        // under REQUEST_CODE; a true result tells the caller to stop, so the user must tap again
        // after granting.
        PermissionsOldChecker checker = new PermissionsOldChecker(this);
        if (checker.lacksPermissions(permissions)) {
            PermissionsOldActivity.startActivityForResult(WriteDiaryActivity.this, REQUEST_CODE, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * One instance serves several views and picks the branch by comparing the clicked view against
     * the fields.
     */
    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                imm.hideSoftInputFromWindow(etSaveContent.getWindowToken(), 0);
                onBackPressed();
            } else if (v == tvEdit) {
                // Closes any bottom panel before saving.
                bottom_content.removeAllViews();

                // An entry with no time is stamped with the current time on save.
                if (diary.time == 0) {
                    diary.time = System.currentTimeMillis();
                }
                diary.content = etSaveContent.getText().toString();
                diary.hasUpLoaded = false;
                // Empty text shows a toast and leaves save false, so finish() may still stash the
                // empty text for a new entry.
                if (!TextUtils.isEmpty(diary.content)) {
                    try {
                        RhythmUtil.saveValue(DIARY_LAST_TEXT_SIZE, "" + diary.textSize);
                        RhythmUtil.saveValue(DIARY_LAST_TEXT_COLOR, "" + diary.textColor);
                        diary.hasUpLoaded = false;
                        save = true;
                        // The _id is the match condition passed to createOrUpdateModel; the stored
                        // model is also put in the result Intent under "diary" for the caller.
                        HashMap<String, Object> where = new HashMap<>();
                        where.put("_id", diary._id);
                        CommDao.createOrUpdateModel(diary, where);
                        Intent data = new Intent();
                        data.putExtra("diary", diary);
                        setResult(Activity.RESULT_OK, data);
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastTool.showToast("还没有记录内容");
                }
            } else if (v == tv_calendar) {
                // Both pickers are built once and reused; picking a date opens the time picker,
                // and only its callback writes diary.time.
                if (datePicker == null) {
                    datePicker = new UIDatePicker(WriteDiaryActivity.this);
                    datePicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                        @Override
                        public void onSelect(View v, int position) {
                            if (timePicker == null) {
                                timePicker = new UITimePicker(WriteDiaryActivity.this);
                                timePicker.setOnPickerSelectListener(new OnPickerSelectListener() {
                                    @Override
                                    public void onSelect(View v, int position) {
                                        // Reads the current values of both pickers as strings;
                                        // month - 1 below turns the picker month into Date's
                                        // zero-based month.
                                        int year = Integer.parseInt(datePicker.getYear());
                                        int month = Integer.parseInt(datePicker.getMonth());
                                        int day = Integer.parseInt(datePicker.getDay());
                                        int hour = Integer.parseInt(timePicker.getHour());
                                        int minute = Integer.parseInt(timePicker.getMinute());
                                        Date time = new Date(year - 1900, month - 1, day, hour, minute);
                                        diary.time = time.getTime();
                                        tv_calendar.setText(sdfDate.format(time));
                                    }
                                });
                            }
                            timePicker.show();
                        }
                    });
                }
                datePicker.show();
            } else if (v == content_layout || v == etSaveContent) {
                // If the panel is taller than 190dp, it is animated with 190dp and three times
                // that (570dp) as the two height arguments.
                int bottomHeight = DisplayUtil.dip2px(190f);
                if (bottom_layout.getLayoutParams().height > bottomHeight) {
                    ViewExpandAnimation animation = new ViewExpandAnimation(bottom_layout,
                            bottomHeight, bottomHeight * 3);
                    bottom_layout.startAnimation(animation);
                }
            } else if (v == layoutCategory) {
                // The dialog may deliver null, which means no category and shows the all-notes
                // label.
                NewCategoryHelper.popChooseCategoryDialog(WriteDiaryActivity.this, (category) -> {
                    diary.category = category;
                    if (diary.category == null) {
                        img_category.setImageResource(R.drawable.icon_write_note_catogery);
                        WriteDiaryActivity.this.category.setText("全部笔记");
                    } else {
                        img_category.setImageResource(R.drawable.icon_cateogry_file);
                        WriteDiaryActivity.this.category.setText(diary.category.name);
                    }
                });
            }
        }
    }

    private MyClickListener listener = new MyClickListener();

    private View.OnClickListener bottomClickListener = new View.OnClickListener() {

        // Every toolbar button hides the keyboard first, using the window token of the save
        // button.
        @Override
        public void onClick(View v) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(tvEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (v.getId() == R.id.imgBtn) {
                // Without the permission, the permission screen opens and the picture flow is not
                // started.
                if (lackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                WriteDiaryPicHelper.openPic(WriteDiaryActivity.this);
            } else if (v.getId() == R.id.fontBtn) {
                // Created once and re-added on each tap, because other paths clear bottom_content
                // with removeAllViews.
                if (fontView == null) {
                    fontView = new WriteNoteFontView(WriteDiaryActivity.this, WriteDiaryActivity.this);
                }
                bottom_content.removeAllViews();
                bottom_content.addView(fontView);
            } else if (v.getId() == R.id.paragraphBtn) {

            } else if (v.getId() == R.id.listBtn) {

            } else if (v.getId() == R.id.paintBtn) {
                Intent intent = new Intent(WriteDiaryActivity.this, PaintActivity.class);
                // The painting comes back in onActivityResult under the same request code.
                startActivityForResult(intent, PaintActivity.RESULT_REQUEST_CODE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return before super.onActivityResult is reached.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        Bitmap bitmap = null;

        switch (requestCode) {
            // Code 1 crops the picture at WriteDiaryPicHelper.imageUri; codes 0 and 3 fall through
            // together and crop the Uri in the returned Intent.
            case 1:
                if (resultCode != RESULT_CANCELED) {
                    WriteDiaryPicHelper.startPhotoZoom(this, WriteDiaryPicHelper.imageUri);
                }
                break;
            case 0:

            case 3:
                if (resultCode != RESULT_CANCELED) {
                    WriteDiaryPicHelper.startPhotoZoom(this, data.getData());
                }
                break;
            // Code 2 falls through into the paint case, so a cropped picture and a painting share
            // the insert code below.
            case 2:

            case PaintActivity.RESULT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // 2: cropped picture, 20000: painting
                    if (requestCode == 2) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                    WriteDiaryPicHelper.outputUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastTool.showToast("错误：" + e.getMessage());
                            return;
                        }
                    } else {
                        // The painting is taken from a static field of PaintActivity rather than
                        // from the result Intent.
                        bitmap = PaintActivity.bitmapSrc;
                    }
                    // The bitmap is written to a file; a null path stops the insert after a toast.
                    String imgPath = WriteDiaryPicHelper.saveBitmap(bitmap);
                    if (imgPath == null) {
                        ToastTool.showToast("图片保存失败");
                        return;
                    }
                    ClickableImageSpan span = TextTool.getFitScreenSpanFromFile(this, etSaveContent, imgPath);
                    // Checked on the whole text, not the text before the cursor.
                    boolean endsWithNewline = etSaveContent.getText().toString().endsWith("\n");
                    // The span covers the whole img tag, so the editor shows the picture while
                    // getText().toString() still holds the tag that is saved and later given to
                    // parseText.
                    final SpannableString spanString = new SpannableString("<img src=\"file://" + imgPath + "\"/>");
                    spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Editable editable = etSaveContent.getEditableText();
                    int selectionStart = etSaveContent.getSelectionStart();
                    // With text "ab" and the cursor at 1: no trailing newline, so "\n" goes in at
                    // 1, giving "a\nb", and the tag goes in at 2, giving "a\n<img…>b". A cursor at
                    // the end or no selection (-1) takes the append branch instead.
                    if (0 <= selectionStart && selectionStart < editable.length()) {
                        if (!endsWithNewline) {
                            editable.insert(selectionStart, "\n");
                            selectionStart++;
                        }
                        editable.insert(selectionStart, spanString);
                    } else {
                        if (!endsWithNewline) {
                            editable.insert(editable.toString().length(), "\n");
                        }
                        editable.append(spanString);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDownloadError(DownLoadUtils loadUtils, Exception e) {

    }

    @Override
    public void onDownloadComplete(DownLoadUtils loadUtils, final Object result) {
        // The callback may arrive off the main thread, so re-parsing is posted to the UI thread;
        // the visible view is the one re-parsed.
        runOnUiThread(() -> {
            if (etSaveContent.getVisibility() == View.VISIBLE) {
                WriteDiaryPicHelper.parseText(etSaveContent, etSaveContent.getText().toString(), true, this);
            } else {
                WriteDiaryPicHelper.parseText(tvSaveContent, tvSaveContent.getText().toString(), true, this);
            }
        });


    }

    @Override
    public void onTextSize(int size) {
        // Only the editor is resized; the scroll view is re-linked and redrawn so its lines match
        // the new size.
        diary.textSize = size;
        etSaveContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, diary.textSize);
        scrollView.setNoteEditorText(etSaveContent);
        scrollView.postInvalidate();
    }

    @Override
    public void onTextColor(int color) {
        // Only the editor takes the colour; it is kept for later entries only if the entry is then
        // saved.
        diary.textColor = color;
        etSaveContent.setTextColor(diary.textColor);
    }

    public void refreshDiaryFont() {
        try {
            // 0 means the system default; any other value n selects FontTool index n - 1, so font
            // 3 uses index 2.
            int fontIndex = diary.font;
            if (fontIndex == 0) {
                tvSaveContent.setTypeface(Typeface.DEFAULT);
                etSaveContent.setTypeface(Typeface.DEFAULT);
            } else {
                tvSaveContent.setTypeface(FontTool.getFontFaceByIndex(fontIndex - 1));
                etSaveContent.setTypeface(FontTool.getFontFaceByIndex(fontIndex - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
