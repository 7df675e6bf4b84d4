/*
 * Builds a category chooser dialog for diaries, plus the dialogs that add, rename and delete
 * categories. popChooseCategoryDialog fills a list whose first row stands for all diaries and
 * whose later rows each carry a DiaryCategoryModel tag. Tapping a row dismisses the dialog and
 * hands that tag (null for the first row) to the stored listener. The edit toggle calls
 * changeMode, which turns rows into delete and rename controls leading to showDeleteAlert or
 * showAddCategoryDialog. Saves and deletes go to CategoryServer first and touch local data only in
 * the success callback; the chooser dialog, listener and chosen color index are static state
 * shared by all these calls.
 */
package com.dramevik.diary.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dramevik.diary.activity.paint.CustomPointView;
import com.dramevik.diary.base.BaseActivity;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.view.DiaryCategoryView;
import com.dramevik.topic.R;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.CommonData;
import com.dramevik.diary.utils.DisplayUtil;
import com.quavatra.base.util.SelectorHelp;
import com.quavatra.base.util.ToastTool;

import java.sql.SQLException;
import java.util.List;

public class NewCategoryHelper {

    /**
     * Holds the chooser dialog; each popChooseCategoryDialog call replaces it, so only the most
     * recent chooser is dismissed by row clicks and edit actions.
     */
    private static Dialog dialog;
    /**
     * The most recent caller's listener; the rename buttons built in changeMode read this field,
     * so it must be set before changeMode runs.
     */
    private static ICategoryChangeListener listener;
    private static View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Does nothing once no chooser has been built; otherwise the dialog is dismissed
            // before the listener runs, so the listener may open a new dialog.
            if(dialog != null){
                dialog.dismiss();
                DiaryCategoryModel category = null;
                // The first row is never tagged, so choosing it reports null, meaning all diaries.
                if(v.getTag() != null){
                    category = (DiaryCategoryModel) v.getTag();
                }
                if(listener != null){
                    listener.onCategoryChange(category);
                }
            }
        }
    };

    public interface ICategoryChangeListener{
        void onCategoryChange(DiaryCategoryModel model);
    }

    /**
     * The activity must be a BaseSwipeBackActivity, because the delete and save paths cast the
     * views' context and the activity to that type to show progress.
     */
    public static void popChooseCategoryDialog(Activity activity, ICategoryChangeListener listener1){
        final int radius = DisplayUtil.dip2px(10);
        listener = listener1;
        // The local copy is what the add button's lambda captures; the static field is what the
        // row buttons use.
        final ICategoryChangeListener listener = listener1;
        dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_choose_category_layout,null);
        dialog.setContentView(view);
        TextView category_title = view.findViewById(R.id.category_title);
        // The corner array holds four x,y pairs clockwise from top-left, so here only the top two
        // corners are rounded.
        category_title.setBackground(getRoundColorBg(0xfff1f1f1, new float[]{radius,radius,radius,radius,0,0,0,0}));

        RelativeLayout edit_category = view.findViewById(R.id.edit_category);
        // Only the last pair (bottom-left) is rounded, which matches this button's place in the
        // layout; add_category below gets only the bottom-right pair.
        edit_category.setBackground(getRoundColorBg(0xfff1f1f1, new float[]{0,0,0,0,0,0,radius,radius}));

        RelativeLayout add_category = view.findViewById(R.id.add_category);
        add_category.setBackground(getRoundColorBg(0xfff1f1f1, new float[]{0,0,0,0,radius,radius,0,0}));
        add_category.setOnClickListener(v -> {
            dialog.dismiss();
            showAddCategoryDialog(activity,null,listener);
        });
        edit_category.setOnClickListener(v -> {
            LinearLayout container = view.findViewById(R.id.container);
            TextView text_edit_category = view.findViewById(R.id.text_edit_category);
            // The view's tag doubles as the mode flag: null means normal mode, "edit" means edit
            // mode, and each click flips it.
            if(v.getTag() == null){
                v.setTag("edit");
                text_edit_category.setText("取消编辑");
                changeMode(container,MODE_EDIT);
            }else{
                changeMode(container,MODE_NORMAL);
                text_edit_category.setText("编辑分类");
                v.setTag(null);
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonData.screenWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the full screen width from CommonData and height wraps the content.
        dialog.onWindowAttributesChanged(lp);

        LinearLayout container = view.findViewById(R.id.container);

        // This first row is built by hand rather than in the loop and is never tagged; changeMode
        // treats child 0 as this row and starts its loop at 1.
        View createItem = LayoutInflater.from(activity).inflate(R.layout.pop_choose_category_item,null);
        ImageView img = createItem.findViewById(R.id.img);
        TextView name = createItem.findViewById(R.id.name);
        TextView sum = createItem.findViewById(R.id.sum);
        ImageView select = createItem.findViewById(R.id.select);
        container.addView(createItem);
        createItem.setBackgroundDrawable(SelectorHelp.newSeletor(Color.WHITE, 0xffe0e0e0));
        createItem.setOnClickListener(onClickListener);
        img.setImageResource(R.drawable.icon_cateogry_file_all);
        name.setText("全部");
        // The count covers every diary regardless of category and is cast to int before display.
        sum.setText(""+ (int) CommDao.queryCount(DiaryModel.class));
        DiaryCategoryModel currentAccount = DiaryCategoryManagerCenter.getCurrentAccount();
        // A null current account means no category filter, so the all-diaries row shows the
        // selected mark.
        if(currentAccount == null){
            select.setImageResource(R.drawable.account_select);
        }else{
            select.setImageResource(R.drawable.account_unselect);
        }
        List<DiaryCategoryModel> categories = DiaryCategoryManagerCenter.getAllAccount();
        if(categories != null  && categories.size() > 0){
            for(int i=0;i<categories.size();i++){
                DiaryCategoryModel category = categories.get(i);
                View item = LayoutInflater.from(activity).inflate(R.layout.pop_choose_category_item,null);
                container.addView(item);
                // Rows are added untouched here; the changeMode call after the loop sets their
                // text, counts, icons and listeners.
                item.setTag(category);
            }
            changeMode(container,MODE_NORMAL);
            // With eight or more categories the scroll area is capped at 340dp; for example 8 rows
            // exceed the limit while 7 keep the wrapped height.
            if(categories.size() > 7){
                ScrollView scroll = view.findViewById(R.id.scroll);
                ViewGroup.LayoutParams slp = scroll.getLayoutParams();
                slp.height = DisplayUtil.dip2px(340);
            }
        }

        // The show call goes through BaseApplication.runOnUiThreadDelay with a delay of 0 rather
        // than being called directly.
        BaseApplication.runOnUiThreadDelay(() -> {
            dialog.show();
        },0);
    }


    private static final int MODE_NORMAL = 0;
    private static final int MODE_EDIT = 1;

    /**
     * Restyles every row for the given mode; it is called again on each edit toggle, so it both
     * sets and clears listeners and icons.
     */
    private static void changeMode(LinearLayout container,int mode){
        if(container.getChildCount() == 0){
            return;
        }
        int dark_gray = 0xffb2b2b2;
        int light_gray = 0xffd8d8d8;
        final View view = container.getChildAt(0);
        final TextView name = view.findViewById(R.id.name);
        TextView sum = view.findViewById(R.id.sum);
        final ImageView select = view.findViewById(R.id.select);
        ImageView img = view.findViewById(R.id.img);
        int color  = 0;
        if(mode == MODE_EDIT){
            color = light_gray;
            name.setTextColor(light_gray);
            sum.setTextColor(light_gray);
            // INVISIBLE rather than GONE keeps the row's layout width unchanged while the mark is
            // hidden.
            select.setVisibility(View.INVISIBLE);

        }else{
            color = dark_gray;
            name.setTextColor(0xff918d8d);
            sum.setTextColor(0xffd0cece);
            select.setVisibility(View.VISIBLE);
        }
        Drawable drawable = view.getContext().getDrawable(R.drawable.icon_cateogry_file_all);
        // The all-diaries icon is tinted light gray in edit mode and dark gray in normal mode.
        img.setImageDrawable(BaseActivity.tintDrawable(drawable,ColorStateList.valueOf(color)));
        for(int i=1;i<container.getChildCount();i++){
            View child = container.getChildAt(i);
            // Every row after the first must carry a DiaryCategoryModel tag, since the cast and
            // the name lookup depend on it.
            DiaryCategoryModel category = (DiaryCategoryModel) child.getTag();
            TextView name1 = child.findViewById(R.id.name);
            TextView sum1 = child.findViewById(R.id.sum);
            final ImageView select1 = child.findViewById(R.id.select);
            final ImageView img1 = child.findViewById(R.id.img);

            name1.setText(category.name);
            DiaryCategoryView.queryDiaryByCategory(category,sum1);
            child.setBackgroundDrawable(SelectorHelp.newSeletor(Color.WHITE, 0xffe0e0e0));
            // In both modes a row tap still selects the category; only the icon and mark buttons
            // change behavior.
            child.setOnClickListener(onClickListener);

            if(mode == MODE_EDIT){
                Context context = child.getContext();
                Drawable d = context.getDrawable(R.drawable.icon_category_close_x);
                img1.setImageDrawable(BaseActivity.tintDrawable(d,ColorStateList.valueOf(0xffb2b2b2)));
                select1.setImageResource(R.drawable.icon_category_edit);

                // The rename button closes the chooser and opens the add dialog with this category
                // as the one being edited.
                select1.setOnClickListener(v -> {
                    dialog.dismiss();
                    showAddCategoryDialog(((Activity)v.getContext()),category,listener);
                });

                // The delete icon keeps its row in its tag so the row can be removed from the
                // container after a successful delete.
                img1.setTag(child);
                img1.setOnClickListener(v -> {
                    showDeleteAlert(container,(View) v.getTag(),category);
                });
            }else{
                img1.setImageResource(R.drawable.icon_cateogry_file);
                // Clearing the listeners stops leftover edit actions firing after the mode returns
                // to normal.
                select1.setOnClickListener(null);
                img1.setOnClickListener(null);
                if(DiaryCategoryManagerCenter.isCurrent(category)){
                    select1.setImageResource(R.drawable.account_select);
                }else{
                    select1.setImageResource(R.drawable.account_unselect);
                }
            }
        }

    }

    /**
     * Asks for confirmation only when the category still has diaries; an empty category is deleted
     * straight away.
     */
    private static void showDeleteAlert(LinearLayout container, View child, DiaryCategoryModel del_category) {
        long diarySum = 0;
        try {
            // If this query throws, diarySum stays 0 and the category is deleted without the
            // prompt.
            diarySum = CommDao.queryWhere(DiaryModel.class).where().eq("category",del_category).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(diarySum == 0){
            deleteCategory(container,child,del_category);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(container.getContext());
            builder.setMessage("删除分类后，该分类下的笔记也将一起删除。");
            builder.setNegativeButton("取消", (dialoInterface, i) -> {
                dialoInterface.dismiss();
            });
            builder.setPositiveButton("确定", (dialoInterface, i) -> {
                deleteCategory(container,child,del_category);
            });
            builder.show();
        }
    }

    private static void deleteCategory(LinearLayout container,View child,DiaryCategoryModel del_category){
        // The container was inflated from the chooser's activity, so its context is that activity.
        BaseSwipeBackActivity context = (BaseSwipeBackActivity) container.getContext();
        context.showProgressDialog("正在删除...");
        // The server delete comes first; the local rows and the list row are removed only when the
        // callback reports no error.
        CategoryServer.deleteAccount(del_category, new SaveCallback() {
            @Override
            public void done(AVException e) {
                context.closeProgressDialog();
                if(e == null){
                    //删除对应的数据
                    DeleteBuilder<BaseOrmModel,Integer> deleteBuilder = CommDao.deleteBuilder(DiaryModel.class);
                    try {
                        // Diaries in the category are deleted before the category itself, and the
                        // view row last.
                        deleteBuilder.where().eq("category",del_category);
                        deleteBuilder.delete();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    CommDao.deleteModel(del_category);
                    container.removeView(child);
                }else{
                    // On a server error nothing local changes and the row stays in the list.
                    ToastTool.showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * A null old creates a new category; a non-null old edits that category in place.
     */
    private static void showAddCategoryDialog(Activity activity,DiaryCategoryModel old,ICategoryChangeListener listener){
        final int radius = DisplayUtil.dip2px(5);
        final Dialog newDialog = new Dialog(activity,R.style.FullHeightDialog);
        // Outside taps are ignored so only the close button or a successful save leaves this
        // dialog, and both reopen the chooser.
        newDialog.setCanceledOnTouchOutside(false);
        newDialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_add_category_view,null);
        view.findViewById(R.id.close).setOnClickListener(v -> {
            newDialog.dismiss();
            popChooseCategoryDialog(activity,listener);
        });
        EditText edit = view.findViewById(R.id.edit);
        edit.setBackground(getRectStrokeBg(0xffe0e0e0));
        if(old != null){
            edit.setText(old.name);
            TextView text_new_category = view.findViewById(R.id.text_new_category);
            text_new_category.setText("修改分类");
        }

        TextView ok = view.findViewById(R.id.ok);
        ok.setBackground(getRoundColorBg(0xfff1f1f1, new float[]{0,0,0,0,radius,radius,radius,radius}));
        ok.setOnClickListener(v -> {
            String categoryName = edit.getText().toString();
            if(TextUtils.isEmpty(categoryName)){
                ToastTool.showToast("请输入分类名称");
                return;
            }
            // A name used by another category returns after the toast and leaves the dialog open.
            // The edited category's own name does not count.
            if(DiaryCategoryManagerCenter.isAccountUsed(categoryName, old == null ? null : old.objectId)){
                return;
            }
            final DiaryCategoryModel account = new DiaryCategoryModel();
            if(old != null){
                // Copying the id, upload flag and server objectId makes the save update the
                // existing record rather than add one.
                account._id = old._id;
                account.hasUpLoaded = old.hasUpLoaded;
                account.objectId = old.objectId;
            }
            // The color comes from the shared static index, so it is whatever swatch was tapped
            // last (0 at first); editing does not preselect the old color.
            account.color = colorList[colorIndex];
            account.name =categoryName;
            final BaseSwipeBackActivity swipeBackActivity = (BaseSwipeBackActivity) activity;
            if(old == null){
                swipeBackActivity.showProgressDialog("正在创建分类");
            }else{
                swipeBackActivity.showProgressDialog("正在修改分类");
            }
            CategoryServer.modifyCategory(account, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    swipeBackActivity.closeProgressDialog();
                    // On success the local copy is updated and the chooser rebuilt; on failure the
                    // dialog stays open with the toast.
                    if(e == null){
                        DiaryCategoryManagerCenter.modifyAccount(account);
                        newDialog.dismiss();
                        popChooseCategoryDialog(activity,listener);
                    }else{
                        ToastTool.showToast(e.getMessage());
                    }
                }
            });
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // The eleven swatches are laid out in one horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ColorViewAdapter colorViewAdapter = new ColorViewAdapter();
        recyclerView.setAdapter(colorViewAdapter);

        Window window = newDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog spans the full width; its height comes from the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        newDialog.onWindowAttributesChanged(lp);
        newDialog.setContentView(view);
    }


    /**
     * Adapter positions index this array directly, so colorIndex must stay within its 11 entries.
     * AddCategoryActivity's eight swatches take its first eight.
     */
    static int[] colorList = new int[]{0xffb2b2b2,0xffff4081,0xff3f51b5,0xff444444,0xff3ab1b9,
            0xffdc1e1e,0xff828282,0xffffae5e,0xff3ab1b9,0xffc8addb,0xff746254};
    /**
     * Shared by every add dialog and by ColorViewHolder; only holder clicks change it, always to
     * an adapter position within colorList.
     */
    private static int colorIndex = 0;

    static private class ColorViewHolder extends RecyclerView.ViewHolder{
        private ColorViewAdapter adapter;

        public ColorViewHolder(View view,ColorViewAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        /**
         * Shows the check mark only on the swatch at colorIndex and makes a tap pick that swatch.
         */
        public void bindData(int position){
            CustomPointView pointView = itemView.findViewById(R.id.point_view);
            pointView.setColor(colorList[position]);
            if(position == colorIndex){
                itemView.findViewById(R.id.gou).setVisibility(View.VISIBLE);
            }else{
                itemView.findViewById(R.id.gou).setVisibility(View.GONE);
            }
            itemView.setOnClickListener(v -> {
                // For example tapping position 3 sets colorIndex to 3, and the full rebind hides
                // the old mark and shows it only at 3.
                colorIndex = position;
                this.adapter.notifyDataSetChanged();
            });
        }
    }

    //定义Adapter
    static private class ColorViewAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is inflated without a parent, so the RecyclerView supplies the item's
            // layout params.
            View view = inflater.inflate(R.layout.layout_paint_custom_point,null);
            return new ColorViewHolder(view,this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ColorViewHolder)holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            // One item per color, so positions 0 to 10 always fall inside colorList.
            return colorList.length;
        }
    }



    /**
     * radiusArr must hold eight values, an x,y radius pair per corner clockwise from top-left.
     */
    public static GradientDrawable getRoundColorBg(int color,float[] radiusArr){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(radiusArr);
        return drawable;
    }

    /**
     * Draws only a 0.5dp outline in strokeColor; no fill color is set.
     */
    private static GradientDrawable getRectStrokeBg(int strokeColor){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int stroke = DisplayUtil.dip2px(0.5f);
        drawable.setStroke(stroke,strokeColor);
        return drawable;
    }

}
