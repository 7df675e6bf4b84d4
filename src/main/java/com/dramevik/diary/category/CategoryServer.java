/*
 * Writes a category to the cloud table DiaryCategoryModel through AVObject, both for saving and
 * for soft deletion. Each write builds a fresh AVObject carrying the model's objectId, the current
 * user, the app package name and the category fields. Failures found before any network call are
 * reported through the same callback with code 100.
 */
package com.dramevik.diary.category;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.quavatra.base.BaseApplication;

public class CategoryServer {
    public static void modifyCategory(final DiaryCategoryModel accountModel, final SaveCallback callback) {
        // With no logged-in user the callback fires at once on the calling thread, and nothing is
        // sent.
        if (AVUser.getCurrentUser() == null) {
            callback.done(new AVException(100, "还没有登录"));
            return;
        }
        final AVObject object = new AVObject("DiaryCategoryModel");
        object.setObjectId(accountModel.objectId);
        object.put("user", AVUser.getCurrentUser());
        object.put("packageName", BaseApplication.applicationContext.getPackageName());
        object.put("name", accountModel.name);
        object.put("color", accountModel.color);
        object.put("select", accountModel.select);
        object.put("delete", accountModel.delete);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The objectId is copied back before the callback, so a newly created row's server
                // id is on the model when the caller saves it locally. This also runs when e is
                // not null.
                accountModel.objectId = object.getObjectId();
                callback.done(e);
            }
        });
    }

    public static void deleteAccount(DiaryCategoryModel model, SaveCallback callback) {
        if (TextUtils.isEmpty(model.objectId)) {
            callback.done(new AVException(100, "分类还未同步到服务器"));
            return;
        } else {
            // Deletion is soft: the delete flag is set to 1 and the whole row is saved again. The
            // model passed in keeps that flag even if the save later fails.
            model.delete = 1;
        }
        final AVObject object = new AVObject("DiaryCategoryModel");
        object.setObjectId(model.objectId);
        object.put("user", AVUser.getCurrentUser());
        object.put("packageName", BaseApplication.applicationContext.getPackageName());
        object.put("name", model.name);
        object.put("color", model.color);
        object.put("select", model.select);
        object.put("delete", model.delete);
        object.saveInBackground(callback);
    }
}
