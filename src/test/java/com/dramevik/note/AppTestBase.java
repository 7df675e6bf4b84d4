package com.dramevik.note;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.avos.avoscloud.AVObject;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.ShareHelper;
import com.dramevik.diary.utils.TextTool;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.note.module.setting.LoginPopupView;
import com.dramevik.note.tool.TimeController;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.db.CommDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

/**
 * Runs each test on a fresh app: the sandbox keeps statics between tests, so the database helper,
 * the chosen category and the cloud stand-in's store are dropped after each one; the picture
 * folders, FileProvider's roots and the login countdown, fixed at first use, follow this test's app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void freshStorageAndCountdown() throws Exception {
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        TextTool.SAVE_PIC_PATH = CommonData.ALBUM_PATH + "diary/save/";
        WriteDiaryPicHelper.PIC_PATH = CommonData.ALBUM_PATH + "diary/pic/";
        setStatic(ShareHelper.class, "PIC_PATH", WriteDiaryPicHelper.PIC_PATH);
        Object timer = getStatic(TimeController.class, "instance");
        if (timer != null) {
            Field delegate = TimeController.class.getDeclaredField("delegate");
            delegate.setAccessible(true);
            delegate.set(timer, null);
        }
        ((TimeController.TimeDelegate) getStatic(LoginPopupView.class, "callback")).count = 0;
    }

    @After
    public void resetStatics() throws Exception {
        setStatic(CommDao.class, "helper", null);
        ((Set<?>) getStatic(CommDao.class, "createdTables")).clear();
        setStatic(DiaryCategoryManagerCenter.class, "currentAccount", null);
        AVObject.reset();
        MainActivity._instance = null;
    }

    /** Stores a diary the way the app does, through its own model and DAO. */
    protected static DiaryModel saveDiary(String content, long time, DiaryCategoryModel category, int delete) {
        DiaryModel diary = new DiaryModel();
        diary.content = content;
        diary.time = time;
        diary.category = category;
        diary.delete = delete;
        CommDao.createModel(diary);
        return diary;
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
