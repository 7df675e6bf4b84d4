/*
 * Keeps the local category table and a single current category in step. Rows come from CommDao.
 * currentAccount is a static field that initAccount loads from the first row flagged select.
 * changeCategory resets it, rewrites every row's select flag and refreshes the main diary view.
 * Name checks show their own toast before reporting a clash.
 */
package com.dramevik.diary.category;

import com.dramevik.diary.DiaryMainView;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiaryCategoryManagerCenter {
    /**
     * Null means no current category; isCurrent counts two nulls as a match.
     */
    private static DiaryCategoryModel currentAccount;

    public static void initAccount() {
        List<DiaryCategoryModel> list = getAllAccount();
        for (int i = 0; i < list.size(); i++) {
            DiaryCategoryModel account1 = list.get(i);
            // The first selected row wins. If no row is selected, currentAccount keeps whatever
            // value it had.
            if (account1.select == true) {
                currentAccount = account1;
                break;
            }
        }
    }

    public static List<DiaryCategoryModel> getAllAccount() {
        List<DiaryCategoryModel> list = CommDao.queryAll(DiaryCategoryModel.class);
        // Callers loop over the result, so a null from the DAO becomes an empty list.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static DiaryCategoryModel getCurrentAccount() {
        return currentAccount;
    }

    public static DiaryCategoryModel changeCategory(DiaryCategoryModel account) {
        if (account == null) {
            // A null account deselects every row below and leaves no current category. With no
            // stored rows the method returns null early, and currentAccount is updated only in
            // this null case.
            currentAccount = null;
        }
        List<DiaryCategoryModel> list = CommDao.queryAll(DiaryCategoryModel.class);
        if (null == list || list.size() == 0) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            DiaryCategoryModel account1 = list.get(i);
            // Rows are matched by name, not objectId. For example, rows A and B with an account
            // named B end with A false and B true.
            if (account != null && account.name.equals(account1.name)) {
                account1.select = true;
            } else {
                account1.select = false;
            }
            // The one map is reused, and each pass overwrites _id so the update targets only the
            // current row.
            map.put("_id", account1._id);
            CommDao.createOrUpdateByKeys(account1, map);
        }
        // The current category becomes the passed object, not the stored row read above.
        currentAccount = account;

        if (DiaryMainView._instance != null) {
            DiaryMainView._instance.refresh();
        }

        return account;
    }

    public static boolean isAccountUsed(DiaryCategoryModel account) {
        return isAccountUsed(account.name, account.objectId);
    }

    /**
     * On a match this shows its own toast, so callers only need to stop. The row with objectId is
     * the category being edited, so its own name does not count; pass null for a new one.
     */
    public static boolean isAccountUsed(String accountName, String objectId) {
        List<DiaryCategoryModel> list = getAllAccount();
        for (int i = 0; i < list.size(); i++) {
            DiaryCategoryModel account1 = list.get(i);
            if (account1.name.equals(accountName) && !account1.objectId.equals(objectId)) {
                ToastTool.showToast("分类名已经被使用，请更换名字");
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrent(DiaryCategoryModel account) {
        if (currentAccount == null && account == null) {
            return true;
        } else if (currentAccount != null && account != null
                && currentAccount.objectId.equals(account.objectId)) {
            return true;
        }
        return false;
    }

    public static boolean modifyAccount(DiaryCategoryModel account) {
        HashMap<String, Object> map = new HashMap<>();
        // The row is located by objectId, so the model needs one from the server first.
        map.put("objectId", account.objectId);
        CommDao.createOrUpdateModel(account, map);
        return true;
    }

    public static boolean saveAccount(DiaryCategoryModel account) {
        List<DiaryCategoryModel> list = getAllAccount();
        for (int i = 0; i < list.size(); i++) {
            DiaryCategoryModel account1 = list.get(i);
            // Unlike isAccountUsed, this ignores objectId, so any stored row with the same name
            // blocks the insert.
            if (account1.name.equals(account.name)) {
                ToastTool.showToast("分类名已经被使用，请更换名字");
                return false;
            }
        }
        CommDao.createModel(account);
        return true;
    }

    public static void changeAccount(DiaryCategoryModel category) {
    }

}
