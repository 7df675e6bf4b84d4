/*
 * Drives the category screens and dialogs under Robolectric and checks the
 * DiaryCategoryManagerCenter rules behind them. Names must be non-empty and unique, a saved or
 * chosen category becomes current, and deleting a category also deletes its diaries. The helpers
 * build on one another: login gives the session that saving needs, save runs AddCategoryActivity
 * end to end, names reads the stored list back, and shown, typeOk and rowNames drive the chooser
 * dialog and its add dialog. Every step that can post work is followed by idle(), so toasts,
 * dialogs and callbacks have settled before the asserts read them. Stored categories and the
 * current selection carry over from step to step within a test, so each test builds its state in
 * order.
 */
package com.dramevik.diary.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.dramevik.diary.activity.category.ChooseCategoryActivity;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.view.DiaryCategoryView;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;
import com.quavatra.base.db.CommDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Categories (chooser dialog, category screens, add / edit screen) and the rules of
 * DiaryCategoryManagerCenter they rest on.
 */
public class CategoryTest extends AppTestBase {
    /**
     * Toast text expected whenever a category name is already taken. It is shared by the screen,
     * chooser dialog and saveAccount checks, which all refuse a repeated name with this same
     * message.
     */
    private static final String USED = "分类名已经被使用，请更换名字";

    /**
     * Logs in with fixed third-party auth data. The callback ignores the outcome, so whether a
     * session exists is shown only by the later saves that need it; the first test shows that a
     * save before login is refused.
     */
    static void login() {
        AVUser.loginWithAuthData(new AVUser.AVThirdPartyUserAuth("token", "0", "qq", "openid"),
                new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                    }
                });
        // Runs the queued looper work so the login completes before the caller goes on.
        idle();
    }

    /** Types name into AddCategoryActivity (editing old when given) and saves. */
    static AddCategoryActivity save(DiaryCategoryModel old, String name) {
        // Passing the model under the "category" extra opens the screen on that category for
        // editing. Without the extra, the screen creates a new one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCategoryActivity.class);
        if (old != null) {
            intent.putExtra("category", old);
        }
        AddCategoryActivity activity = Robolectric.buildActivity(AddCategoryActivity.class, intent).setup().get();
        EditText edit = activity.findViewById(R.id.edit);
        // Checks the prefill first: empty for a new category, the old name when editing. A wrong
        // or lost extra fails here, before anything is saved.
        assertEquals(old == null ? "" : old.name, edit.getText().toString());
        edit.setText(name);
        activity.findViewById(R.id.save).performClick();
        // Lets the save's callbacks and toasts run. Callers then read isFinishing() to tell a
        // completed save (true) from a refused one (false).
        idle();
        return activity;
    }

    /**
     * Keeps the order getAllAccount() returns, and the asserts rely on it. For example, renaming
     * the first of [工作, 生活] to 学习 gives [学习, 生活], not a re-sorted list.
     */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (DiaryCategoryModel model : DiaryCategoryManagerCenter.getAllAccount()) {
            names.add(model.name);
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Flushes pending work, then returns the most recent dialog and fails unless it is showing. It
     * is used both after opening the add dialog and after that dialog closes, to get the chooser
     * back as the latest shown dialog.
     */
    private static Dialog shown() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Types the name and presses OK. On a refused name the add dialog stays open, so callers may
     * retry on the same instance.
     */
    private static void typeOk(Dialog add, String name) {
        ((EditText) add.findViewById(R.id.edit)).setText(name);
        add.findViewById(R.id.ok).performClick();
        idle();
    }

    /**
     * Reads one name per child row. Row 0 is always the 全部 entry, so the k-th stored category sits
     * at child index k.
     */
    private static List<String> rowNames(Dialog chooser) {
        LinearLayout rows = chooser.findViewById(R.id.container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.name));
        }
        return names;
    }

    @Test
    public void addCategoryActivityCreatesEditsAndRefusesEmptyOrUsedNames() {
        // Before login, the save is refused with a not-logged-in toast, its progress dialog is
        // dismissed, and nothing is stored.
        assertFalse(save(null, "工作").isFinishing());
        assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog closes
        assertTrue(names().isEmpty());

        login();
        // After login, both saves finish the screen, and the later one becomes current.
        assertTrue(save(null, "工作").isFinishing());
        assertTrue(save(null, "生活").isFinishing());
        assertEquals("生活", DiaryCategoryManagerCenter.getCurrentAccount().name); // made current
        // An empty name and a repeat of 生活 are both refused, and the list still holds exactly the
        // two earlier names.
        assertFalse(save(null, "").isFinishing());
        assertEquals("请输入分类名称", ShadowToast.getTextOfLatestToast());
        assertFalse(save(null, "生活").isFinishing());
        assertEquals(USED, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("工作", "生活"), names());

        // Editing entry 0 replaces 工作 in place, keeping its position, and the edited category
        // becomes current.
        assertTrue(save(DiaryCategoryManagerCenter.getAllAccount().get(0), "学习").isFinishing());
        assertEquals(Arrays.asList("学习", "生活"), names());
        assertEquals("学习", DiaryCategoryManagerCenter.getCurrentAccount().name);

        // keeping its name, with the third colour
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCategoryActivity.class);
        // Saving an edit with the unchanged name must not trip the duplicate check against the
        // category itself. Clicking grid position 2 picks the third colour, which the stored model
        // must then hold as this ARGB value.
        AddCategoryActivity edit = Robolectric.buildActivity(AddCategoryActivity.class,
                intent.putExtra("category", DiaryCategoryManagerCenter.getAllAccount().get(0))).setup().get();
        ((GridView) edit.findViewById(R.id.gridview)).performItemClick(null, 2, 0);
        edit.findViewById(R.id.save).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(0xff3f51b5, DiaryCategoryManagerCenter.getAllAccount().get(0).color);
    }

    @Test
    public void chooserDialogAddsPicksRenamesAndDeletes() {
        login();
        // CategoryActivity serves only as the host activity for the dialog.
        Activity host = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // A one-element array lets the lambda record the last model the listener received.
        final DiaryCategoryModel[] picked = {null};
        NewCategoryHelper.ICategoryChangeListener listener = model -> picked[0] = model;
        NewCategoryHelper.popChooseCategoryDialog(host, listener);
        Dialog chooser = shown();
        // With no categories stored, only the 全部 row is present.
        assertEquals(Arrays.asList("全部"), rowNames(chooser));

        // Each add closes the add dialog and brings the chooser back. The chooser is fetched again
        // each time because shown() returns whichever dialog came last.
        for (String name : new String[]{"工作", "生活"}) {
            chooser.findViewById(R.id.add_category).performClick();
            typeOk(shown(), name);
            chooser = shown();
        }
        chooser.findViewById(R.id.add_category).performClick();
        Dialog add = shown();
        // A duplicate name and an empty name both keep the add dialog open with a toast; close
        // then dismisses it without saving anything.
        typeOk(add, "生活");
        assertEquals(USED, ShadowToast.getTextOfLatestToast());
        typeOk(add, "");
        assertEquals("请输入分类名称", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        add.findViewById(R.id.close).performClick();
        chooser = shown();
        assertEquals(Arrays.asList("全部", "工作", "生活"), rowNames(chooser));
        ((LinearLayout) chooser.findViewById(R.id.container)).getChildAt(2).performClick();
        assertFalse(chooser.isShowing());
        assertEquals("生活", picked[0].name);

        // Edit mode: rename the first category, then delete the second with its diary.
        NewCategoryHelper.popChooseCategoryDialog(host, listener);
        chooser = shown();
        // Toggling edit mode changes the header label. In edit mode a row's select control opens
        // the add dialog titled for modification and prefilled with that row's name.
        chooser.findViewById(R.id.edit_category).performClick();
        assertEquals("取消编辑", text(chooser.getWindow().getDecorView(), R.id.text_edit_category));
        ((LinearLayout) chooser.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.select).performClick();
        add = shown();
        assertEquals("修改分类", text(add.getWindow().getDecorView(), R.id.text_new_category));
        assertEquals("工作", ((EditText) add.findViewById(R.id.edit)).getText().toString());
        typeOk(add, "学习");
        chooser = shown();
        assertEquals(Arrays.asList("全部", "学习", "生活"), rowNames(chooser));
        chooser.findViewById(R.id.edit_category).performClick(); // and again, keeping its name
        ((LinearLayout) chooser.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.select).performClick();
        // Re-saving the unchanged name 学习 must close the dialog rather than report the name as
        // used.
        typeOk(add = shown(), "学习");
        assertFalse(add.isShowing());
        chooser = shown();

        // A diary filed under the second category (生活) lets the delete step check that a
        // category's diaries are removed with it.
        DiaryModel diary = new DiaryModel();
        diary.content = "周末";
        diary.category = DiaryCategoryManagerCenter.getAllAccount().get(1);
        CommDao.createModel(diary);
        chooser.findViewById(R.id.edit_category).performClick();
        ((LinearLayout) chooser.findViewById(R.id.container)).getChildAt(2).findViewById(R.id.img).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("学习"), names());
        assertEquals(0, CommDao.queryCount(DiaryModel.class));
        assertEquals(Arrays.asList("全部", "学习"), rowNames(chooser));
    }

    @Test
    public void categoryScreensManageDeleteAndChoose() {
        // With no categories, pressing manage only shows a toast, and the label stays 管理.
        CategoryActivity empty = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TextView manage = empty.findViewById(R.id.tvEdit);
        manage.performClick();
        idle();
        assertEquals("没有可编辑账本", ShadowToast.getTextOfLatestToast());
        assertEquals("管理", manage.getText().toString());

        login();
        save(null, "工作");
        save(null, "生活");
        DiaryModel diary = new DiaryModel();
        diary.content = "加班";
        diary.category = DiaryCategoryManagerCenter.getAllAccount().get(0);
        CommDao.createModel(diary);

        // The grid is read through DiaryCategoryView's static instance. Each row holds up to three
        // cells: here 工作 with a count of 1 diary, 生活 with 0, and the add cell.
        ChooseCategoryActivity choose = Robolectric.buildActivity(ChooseCategoryActivity.class).setup().get();
        LinearLayout grid = DiaryCategoryView.instance.findViewById(R.id.container);
        View row = grid.getChildAt(0);
        assertEquals("工作1生活0添加分类", text(row, R.id.name1) + text(row, R.id.sum1)
                + text(row, R.id.name2) + text(row, R.id.sum2) + text(row, R.id.name3));
        manage = choose.findViewById(R.id.tvEdit);
        // Manage mode switches the label to 完成 and shows each cell's delete overlay.
        manage.performClick();
        assertEquals("完成", manage.getText().toString());
        View manageItem = row.findViewById(R.id.manage_item1);
        assertEquals(View.VISIBLE, manageItem.getVisibility());
        // Delete acts without any dialog, removing 工作 and its one diary. The grid rebuilds so that
        // 生活 moves into the first cell, while manage mode stays on.
        manageItem.findViewById(R.id.delete).performClick();
        idle();
        assertEquals(Arrays.asList("生活"), names());
        assertEquals(0, CommDao.queryCount(DiaryModel.class));
        row = grid.getChildAt(0);
        assertEquals("生活添加分类", text(row, R.id.name1) + text(row, R.id.name2));
        assertEquals("完成", manage.getText().toString());
        manage.performClick();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.manage_item1).getVisibility());

        // The add cell launches AddCategoryActivity instead of choosing.
        row.findViewById(R.id.name2).performClick();
        assertEquals(AddCategoryActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        // Clearing the current selection first proves that choosing a cell also switches the
        // current category, not just the returned result.
        DiaryCategoryManagerCenter.changeCategory(null);
        row.findViewById(R.id.name1).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        DiaryCategoryModel chosen = (DiaryCategoryModel) shadowOf(choose).getResultIntent().getSerializableExtra("category");
        assertEquals("生活", chosen.name);
        assertEquals("生活", DiaryCategoryManagerCenter.getCurrentAccount().name); // switched too
    }

    @Test
    public void selectionSurvivesRestartAndNamesStayUnique() throws Exception {
        // Models are built directly with distinct objectIds. saveAccount still refuses the third
        // model, with the same toast, because only the name clashes.
        DiaryCategoryModel a = category("甲", "o1");
        DiaryCategoryModel b = category("乙", "o2");
        assertTrue(DiaryCategoryManagerCenter.saveAccount(a));
        assertTrue(DiaryCategoryManagerCenter.saveAccount(b));
        assertFalse(DiaryCategoryManagerCenter.saveAccount(category("乙", "o3")));
        idle();
        assertEquals(USED, ShadowToast.getTextOfLatestToast());
        assertEquals(2, DiaryCategoryManagerCenter.getAllAccount().size());
        // isAccountUsed ignores the row whose objectId equals the second argument, so a category
        // being edited may keep its own name; null ignores none.
        assertTrue(DiaryCategoryManagerCenter.isAccountUsed("甲", null));
        assertFalse(DiaryCategoryManagerCenter.isAccountUsed("甲", "o1")); // its own name, when editing it
        assertFalse(DiaryCategoryManagerCenter.isAccountUsed("丙", null));

        // changeCategory returns its argument and sets the select flag on that stored row,
        // clearing the other one.
        assertSame(b, DiaryCategoryManagerCenter.changeCategory(b));
        assertEquals("falsetrue", selectFlags());
        assertTrue(DiaryCategoryManagerCenter.isCurrent(b));
        assertFalse(DiaryCategoryManagerCenter.isCurrent(a));
        DiaryCategoryManagerCenter.changeCategory(a);
        assertEquals("truefalse", selectFlags());

        // Nulling the static field imitates a restart. initAccount must then restore the current
        // category from the stored select flags.
        setStatic(DiaryCategoryManagerCenter.class, "currentAccount", null);
        DiaryCategoryManagerCenter.initAccount();
        assertEquals("甲", DiaryCategoryManagerCenter.getCurrentAccount().name);

        // A null change clears both flags, and initAccount afterwards leaves the current category
        // null.
        DiaryCategoryManagerCenter.changeCategory(null);
        assertEquals("falsefalse", selectFlags());
        assertNull(DiaryCategoryManagerCenter.getCurrentAccount());
        DiaryCategoryManagerCenter.initAccount();
        assertTrue(DiaryCategoryManagerCenter.isCurrent(null));
    }

    private static DiaryCategoryModel category(String name, String objectId) {
        DiaryCategoryModel model = new DiaryCategoryModel();
        model.name = name;
        model.objectId = objectId;
        return model;
    }

    /**
     * Concatenates the boolean select flags in list order, e.g. "falsetrue" when only the second
     * of two categories is selected.
     */
    private static String selectFlags() {
        StringBuilder flags = new StringBuilder();
        for (DiaryCategoryModel model : DiaryCategoryManagerCenter.getAllAccount()) {
            flags.append(model.select);
        }
        return flags.toString();
    }
}
