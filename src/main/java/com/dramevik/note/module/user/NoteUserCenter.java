/*
 * Supplies the app's UserCenter as a singleton created on first use, where logout signs out the
 * cloud user and account removal deletes the user's synced records from the cloud store. logOff
 * runs two background batch deletes in sequence, diary entries first and diary categories second,
 * and reaches the caller's callback only through the second batch. The upload, download and
 * login-success hooks do nothing.
 */
package com.dramevik.note.module.user;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.quavatra.base.common.UserCenter;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class NoteUserCenter extends UserCenter {


    private static NoteUserCenter userCenter;

    public static NoteUserCenter getInstance() {
        if (userCenter == null) {
            userCenter = new NoteUserCenter();
        }
        return userCenter;
    }

    private NoteUserCenter() {
    }

    @Override
    public int getDefaultIcon() {
        return 0;
    }

    @Override
    public void doLoginSucess() {

    }

    @Override
    public void doLogout() {
        AVUser.logOut();
    }

    /**
     * Only local rows whose objectId is non-empty are queued for deletion; the local rows
     * themselves are not removed here. If the first batch fails, a toast shows the error and
     * deleteCallback is never called.
     */
    public void logOff(DeleteCallback deleteCallback){
        final List<AVObject> cloudData = new ArrayList<>();
        List<DiaryModel> diaryModels = CommDao.queryAll(DiaryModel.class);
        for (int i=0; i< diaryModels.size(); i++) {
            DiaryModel diaryModel = diaryModels.get(i);
            AVObject avObject = AVObject.createWithoutData("DiaryModel", diaryModel.objectId);
            if (!TextUtils.isEmpty(diaryModel.objectId)) {
                cloudData.add(avObject);
            }
        }
        AVObject.deleteAllInBackground(cloudData, new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    ToastTool.showToast("注销失败："+e.getMessage());
                } else {
                    // The same list is cleared and reused for the category batch, which starts
                    // only after the entry batch succeeded.
                    cloudData.clear();
                    List<DiaryCategoryModel> diaryCategoryModels = CommDao.queryAll(DiaryCategoryModel.class);
                    for (int i=0; i< diaryCategoryModels.size(); i++) {
                        DiaryCategoryModel categoryModel = diaryCategoryModels.get(i);
                        AVObject avObject = AVObject.createWithoutData("DiaryCategoryModel", categoryModel.objectId);
                        if (!TextUtils.isEmpty(categoryModel.objectId)) {
                            cloudData.add(avObject);
                        }
                    }
                    AVObject.deleteAllInBackground(cloudData, deleteCallback);
                }
            }
        });
    }

    @Override
    public void uploadUserData() {

    }

    @Override
    public void downloadUserData(ILeanCloudAsynListener listener) {

    }
}
