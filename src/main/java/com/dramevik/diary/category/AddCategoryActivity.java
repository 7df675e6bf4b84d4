/*
 * Screen for creating a category, or editing the one passed in the intent extra "category", with a
 * name field and an eight-cell colour grid. Tapping a cell records a colour on the model and
 * redraws the grid to move the check mark. Save checks the name and refuses duplicates, then sends
 * the model to the server through CategoryServer. Only after the server accepts it does the screen
 * write the row locally, make it the current category, refresh the shared DiaryCategoryView if one
 * exists and close. An empty objectId picks the create path; otherwise the edit path runs.
 */
package com.dramevik.diary.category;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.view.DiaryCategoryView;
import com.dramevik.topic.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ToastTool;

import java.io.Serializable;

public class AddCategoryActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView imgBack;
    private GridView gridView;
    private EditText editText;
    /**
     * The model being edited. For a new category it starts empty, and its objectId stays empty
     * until the server save fills it in.
     */
    private DiaryCategoryModel account;
    private ColorAdapter adapter;
    private RelativeLayout addedit_layout;
    private TextView save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_add_category);
        Serializable model = getIntent().getSerializableExtra("category");
        if (model == null) {
            account = new DiaryCategoryModel();
        } else {
            account = (DiaryCategoryModel) model;
        }
        initView();
        bindListener();
    }

    private void initView() {
        imgBack = (TextView) findViewById(R.id.cancel);
        save = (TextView) findViewById(R.id.save);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter = new ColorAdapter());
        editText = (EditText) findViewById(R.id.edit);
        editText.setText(account.name);
        addedit_layout = findViewById(R.id.addedit_layout);
        // Tapping the area around the field opens the keyboard for it; onClick handles this.
        addedit_layout.setOnClickListener(this);
    }

    private void bindListener() {
        imgBack.setOnClickListener(this);
        save.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == save) {
            String name = editText.getText().toString();
            // An empty name shows a toast and stops before anything is saved.
            if (TextUtils.isEmpty(name)) {
                ToastTool.showToast("请输入分类名称");
                return;
            }
            // The name goes onto the model before the duplicate check because isAccountUsed reads
            // it from the model. On a match that check has already shown its toast.
            account.name = name;
            if (DiaryCategoryManagerCenter.isAccountUsed(account)) {
                return;
            }
            // An empty objectId means the category has never reached the server, so this is a
            // create. modifyCategory copies the new objectId onto the model before done runs.
            if (TextUtils.isEmpty(account.objectId)) {
                showProgressDialog("正在创建分类...");
                CategoryServer.modifyCategory(account, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // The dialog is closed before the branch, so it goes away on success and
                        // on failure alike.
                        closeProgressDialog();
                        if (e == null) {
                            // The local save runs only once the server has accepted the row.
                            // saveAccount still rejects a name already in the table, with its own
                            // toast.
                            DiaryCategoryManagerCenter.saveAccount(account);
                            finish();
                            // changeCategory marks the stored row with this name as selected, so
                            // it must run after saveAccount, or the new row would not exist yet.
                            DiaryCategoryManagerCenter.changeCategory(account);
                            if (DiaryCategoryView.instance != null) {
                                DiaryCategoryView.instance.refreshCategory();
                            }
                        } else {
                            ToastTool.showToast(e.getMessage());
                        }
                    }
                });
            } else {
                showProgressDialog("正在修改账本...");
                CategoryServer.modifyCategory(account, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        closeProgressDialog();
                        if (e == null) {
                            // Editing updates the local row matched by objectId instead of
                            // inserting a new one.
                            DiaryCategoryManagerCenter.modifyAccount(account);
                            finish();
                            DiaryCategoryManagerCenter.changeCategory(account);
                            if (DiaryCategoryView.instance != null) {
                                DiaryCategoryView.instance.refreshCategory();
                            }
                        } else {
                            ToastTool.showToast(e.getMessage());
                        }
                    }
                });
            }
        } else if (v == addedit_layout) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectColor is 1-based, so grid position 0 is stored as 1. getView subtracts 1 to find
        // the checked cell. The model takes the swatch's colour, which save sends.
        selectColor = position + 1;
        account.color = NewCategoryHelper.colorList[position];
        // Redraws every cell so the check mark moves to the tapped position.
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter with a fixed count of eight. It holds no items, so getItem and getItemId return
     * placeholders, and cells differ only in whether the check mark shows.
     */
    class ColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh cell is inflated on each call and the passed view is not reused, so each
            // notifyDataSetChanged rebuilds all eight cells.
            View layout = getLayoutInflater().inflate(R.layout.add_category_color_grid_item, null);
            if (i == selectColor - 1) {
                layout.findViewById(R.id.gou).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.gou).setVisibility(View.GONE);
            }
            return layout;
        }
    }

    /**
     * Starts at 1, so the first cell shows the check mark until another one is tapped.
     */
    private int selectColor = 1;
}
