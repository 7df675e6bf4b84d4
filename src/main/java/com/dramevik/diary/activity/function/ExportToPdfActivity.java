/*
 * Lets the user pick a diary category from a bottom dialog, previews the matching diaries through
 * ExportPreViewAdapter, and writes them to one PDF file under CommonData.ALBUM_PATH. The category
 * field is the shared state. categoryListener sets it and passes it to the adapter, and
 * exportToPdf reads it, so the preview and the PDF cover the same diaries. A status label shows
 * whether the output file exists, checked when the screen opens and refreshed after a successful
 * export. The export runs its database query and file writing directly inside the click handler.
 */
package com.dramevik.diary.activity.function;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.dramevik.diary.activity.WriteDiaryActivity;
import com.dramevik.diary.activity.function.adapter.ExportPreViewAdapter;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.diary.view.DiaryCategoryView;
import com.dramevik.topic.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.SelectorHelp;
import com.quavatra.base.util.ToastTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class ExportToPdfActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private ImageView imgBack;
    private TextView export;
    private ListView listView;
    private ExportPreViewAdapter adapter;
    private LinearLayout layoutCategory;
    private LinearLayout layoutDate;
    private LinearLayout layoutOpenPdf;
    private LinearLayout layoutDictionary;
    private TextView categoryText;
    private TextView dateText;
    private TextView pdfText;
    /**
     * PATH and FILENAME are appended to CommonData.ALBUM_PATH to form the single output file;
     * initView checks that file and exportToPdf overwrites it, so both must build the same path.
     */
    private static final String PATH = "export/";
    private static final String FILENAME = "diary.pdf";
    /**
     * Selected category, where null means every category; set only by categoryListener and read by
     * exportToPdf.
     */
    private DiaryCategoryModel category;
    /**
     * TEXT_COLOR marks a set value (a chosen category or an existing PDF); TEXT_COLOR_GRAY marks
     * the default all-diaries choice.
     */
    private static final int TEXT_COLOR = 0xff3ab1b9;
    private static final int TEXT_COLOR_GRAY = 0xffd0cece;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before bindListener, because bindListener attaches listeners to the
        // fields initView fills; reversed, those fields would still be null.
        setContentView(R.layout.activity_export_to_pdf);
        initView();
        bindListener();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        export = (TextView) findViewById(R.id.export);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter queries the database in its constructor, so the preview already lists every
        // undeleted diary before any category is chosen.
        listView.setAdapter(adapter = new ExportPreViewAdapter());
        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
        layoutCategory.setBackgroundDrawable(SelectorHelp.newSeletor(0xffffffff, 0xffe0e0e0));
        layoutDate = (LinearLayout) findViewById(R.id.layoutDate);
        layoutDate.setBackgroundDrawable(SelectorHelp.newSeletor(0xffffffff, 0xffe0e0e0));
        layoutOpenPdf = (LinearLayout) findViewById(R.id.layoutOpenPdf);
        layoutOpenPdf.setBackgroundDrawable(SelectorHelp.newSeletor(0xffffffff, 0xffe0e0e0));
        layoutDictionary = (LinearLayout) findViewById(R.id.layoutDictionary);
        layoutDictionary.setBackgroundDrawable(SelectorHelp.newSeletor(0xffffffff, 0xffe0e0e0));
        categoryText = (TextView) findViewById(R.id.categoryText);
        dateText = (TextView) findViewById(R.id.dateText);
        pdfText = (TextView) findViewById(R.id.excelText);
        // The label only reflects whether the file exists when the screen opens; it does not
        // depend on the current category filter.
        if (new File(CommonData.ALBUM_PATH + PATH + FILENAME).exists()) {
            pdfText.setText("已存在");
            pdfText.setTextColor(TEXT_COLOR);
        } else {
            pdfText.setText("未生成Pdf");
            pdfText.setTextColor(getResources().getColor(R.color.main_text_color_gray));
        }
    }

    private void bindListener() {
        layoutCategory.setOnClickListener(this);
        layoutDate.setOnClickListener(this);
        layoutOpenPdf.setOnClickListener(this);
        layoutDictionary.setOnClickListener(this);
        export.setOnClickListener(this);
    }


    /**
     * Dispatches by comparing identity against the views stored in initView; the category row
     * opens the picker and the export button writes the file.
     */
    @Override
    public void onClick(View view) {
        if (view == layoutCategory) {
            popChooseCategoryDialog();
        } else if (view == layoutDate) {

        } else if (view == layoutOpenPdf) {

        } else if (view == layoutDictionary) {

        } else if (view == export) {
            exportToPdf();
        }
    }

    /**
     * Latest category dialog; categoryListener applies a choice only while this is non-null, and
     * each popChooseCategoryDialog call replaces it.
     */
    Dialog dialog;

    /**
     * Writes the chosen category's undeleted diaries (all when none is chosen), newest first,
     * each as its date then its text without pictures, onto A4 pages (595 x 842 points).
     */
    private void exportToPdf(){
        try {
            QueryBuilder queryBuilder = CommDao.queryWhere(DiaryModel.class);
            // A delete column equal to 0 keeps rows not marked deleted; the category clause is
            // appended with and(), so a row must meet both conditions.
            Where where = queryBuilder.where().eq("delete", 0);
            if (category != null) {
                where.and().eq("category", category);
            }
            List<DiaryModel> diarys = queryBuilder.orderBy("time", false).query();
            // mkdirs creates the export folder first; without it FileOutputStream throws and the
            // export ends in the failure toast. An existing file with the same name is
            // overwritten.
            File file = new File(CommonData.ALBUM_PATH + PATH + FILENAME);
            file.getParentFile().mkdirs();
            Document document = new Document(PageSize.A4);
            // The writer must be bound to the document before open(); paragraphs added afterwards
            // go into the file, and close() completes it.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            // STSong-Light is not embedded: the PDF reader supplies the Chinese glyphs.
            Font font = new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED), 12);
            for (DiaryModel diary : diarys) {
                // The date line uses the shared WriteDiaryActivity.sdfDate pattern; the trailing
                // newline on the text leaves a blank line before the next diary's date.
                document.add(new Paragraph(WriteDiaryActivity.sdfDate.format(new Date(diary.time)), font));
                document.add(new Paragraph(WriteDiaryPicHelper.pickContent(diary.content) + "\n", font));
            }
            document.close();
            // The label switches to the existing state only after close() returns; any exception
            // earlier skips this and shows the failure toast instead.
            pdfText.setText("已存在");
            pdfText.setTextColor(TEXT_COLOR);
        } catch (Exception e) {
            e.printStackTrace();
            ToastTool.showToast("导出失败");
        }
    }

    /**
     * Handles taps on the rows built by popChooseCategoryDialog. The first row has no tag and
     * clears the filter, and every other row carries its DiaryCategoryModel as its tag. Either way
     * the preview reloads with the same value exportToPdf will use.
     */
    private View.OnClickListener categoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialog != null) {
                dialog.dismiss();
                if (view.getTag() == null) {
                    category = null;
                    categoryText.setText("全部日记");
                    categoryText.setTextColor(TEXT_COLOR_GRAY);
                } else {
                    category = (DiaryCategoryModel) view.getTag();
                    categoryText.setText(category.name);
                    categoryText.setTextColor(TEXT_COLOR);
                }
                adapter.setModel(category);
            }
        }
    };

    /**
     * Builds a full-width bottom sheet with a first row for all diaries, then one row per category
     * from DiaryCategoryManagerCenter, each with its diary count.
     */
    private void popChooseCategoryDialog() {
        dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = getLayoutInflater().inflate(R.layout.pop_choose_category_layout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The sheet spans the screen width and sits at the bottom.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = CommonData.screenWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pushes the edited attributes to the window so that the gravity, width and height take
        // effect.
        dialog.onWindowAttributesChanged(layoutParams);
        window.setWindowAnimations(R.style.PopupAnimation);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        final View itemV = LayoutInflater.from(this).inflate(R.layout.pop_choose_category_item, null);
        TextView name = (TextView) itemV.findViewById(R.id.name);
        TextView sum = (TextView) itemV.findViewById(R.id.sum);
        container.addView(itemV);
        itemV.setBackgroundDrawable(SelectorHelp.newSeletor(0xffffffff, 0xffe0e0e0));
        itemV.setOnClickListener(categoryListener);
        name.setText("全部");
        // The first row's count is the total DiaryModel row count; queryCount returns a long,
        // which is cast to int before the suffix is appended.
        sum.setText((int) CommDao.queryCount(DiaryModel.class) + "篇");
        List<DiaryCategoryModel> list = DiaryCategoryManagerCenter.getAllAccount();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                View view1 = LayoutInflater.from(this).inflate(R.layout.pop_choose_category_item, null);
                TextView name1 = (TextView) view1.findViewById(R.id.name);
                TextView sum1 = (TextView) view1.findViewById(R.id.sum);
                container.addView(view1);
                name1.setText(list.get(i).name);
                // DiaryCategoryView fills this row's count view, and the tag set next lets
                // categoryListener recover the category.
                DiaryCategoryView.queryDiaryByCategory(list.get(i), sum1);
                view1.setTag(list.get(i));
                view1.setBackgroundDrawable(SelectorHelp.newSeletor(0xffffffff, 0xffe0e0e0));
                view1.setOnClickListener(categoryListener);
            }
        }
        // Showing is deferred by 200 ms on the UI thread; the isFinishing check avoids showing a
        // dialog over an activity that is already closing.
        BaseApplication.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }, 200L);
    }

}
