/*
 * Sends diaries, categories and error reports through the cloud backend after the third-party
 * login made in the @Before method. The helpers create data as the app does: category writes the
 * cloud row before the local one, and diary stores only a local row. upload and download drive
 * DiaryServer and wait for the outcome, wipe empties the local tables to imitate a reinstall, and
 * cloud reads the server rows back. Background work is awaited by waitFor, which polls while
 * running the looper, and callback outcomes are captured into arrays through record. The tests
 * check that local pictures are uploaded with their tags rewritten, that an edit reuses its cloud
 * row, and that deletes keep rows from returning on download.
 */
package com.dramevik.diary.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.SaveCallback;
import com.dramevik.diary.activity.ReadDiaryActivity;
import com.dramevik.diary.category.CategoryServer;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.dramevik.diary.common.Constants;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.MainActivity;
import com.dramevik.note.module.user.NoteUserCenter;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.error.ErrorServer;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Cloud sync of diaries and categories through the cloud stand-in; error reports. */
public class CloudSyncTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void loginByQQ() {
        RhythmUtil.saveValue("first_show_privacy", "1.0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs in through the settings view, so every test starts with a session.
        main.getSettingView().loginForQQ(main, null);
        idle();
    }

    @Test
    public void diaryWithPictureGoesUpAndComesBackAfterAWipe() throws Exception {
        File picture = new File(WriteDiaryPicHelper.PIC_PATH + "p1.png");
        picture.getParentFile().mkdirs();
        byte[] bytes = "picture-bytes".getBytes();
        Files.write(picture.toPath(), bytes);
        DiaryCategoryModel work = category("工作");
        DiaryModel withPicture = diary("看<img src=\"file://" + picture.getPath() + "\"/>图", work);
        diary("没有图", null);
        // Download calls back with 1 even when the server holds no rows yet.
        assertEquals(1, download()); // nothing on the server yet, and the caller still hears back
        upload();

        String content = reload(withPicture).content;
        // Cuts the address out of the rewritten tag. 10 is the length of the opening <img src="
        // text, and the end is the closing "/>.
        String url = content.substring(content.indexOf("<img src=\"") + 10, content.indexOf("\"/>"));
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals("看<img src=\"" + url + "\"/>图", content);
        // After upload the picture is cached under PIC_PATH, named by the address's hashCode, and
        // the original local file no longer exists.
        File cached = new File(WriteDiaryPicHelper.PIC_PATH + url.hashCode());
        assertTrue(cached.exists());
        assertFalse(picture.exists());
        assertEquals(2, cloud("DiaryModel").size());

        // With local rows and the cached picture gone, download restores both diaries and one
        // category, with the picture diary linked back to 工作. A second download over the existing
        // copies keeps that link.
        wipe();
        assertTrue(cached.delete());
        assertEquals(1, download());
        assertEquals(2, CommDao.queryCount(DiaryModel.class));
        DiaryModel back = CommDao.<DiaryModel, Integer>queryWhere(DiaryModel.class).where()
                .eq("content", content).queryForFirst();
        assertEquals("工作", back.category.name);
        assertEquals(1, CommDao.queryCount(DiaryCategoryModel.class));
        assertEquals(1, download()); // again, over the local copies
        assertEquals("工作", reload(back).category.name);

        // Opening the diary fetches the picture into the cache again, and its bytes must match
        // what was first written.
        Robolectric.buildActivity(ReadDiaryActivity.class, new Intent().putExtra("diary", back)).setup();
        waitFor(cached::exists);
        assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void editsReuseTheCloudRowAndDeleteMarksKeepRowsFromComingBack() throws Exception {
        DiaryCategoryModel home = category("家");
        diary("早饭", home);
        DiaryModel lunch = diary("午饭", null);
        upload();
        lunch = reload(lunch);
        String lunchId = lunch.objectId;
        lunch.content = "晚饭";
        // Clearing hasUpLoaded queues the edited row for the next upload. The upload must update
        // the same cloud row, keeping its objectId, rather than add a third row.
        lunch.hasUpLoaded = false;
        CommDao.createOrUpdateByKeys(lunch, Collections.singletonMap("_id", lunch._id));
        upload();
        assertEquals(2, cloud("DiaryModel").size());
        assertEquals(lunchId, reload(lunch).objectId);
        assertEquals(1, new AVQuery<>("DiaryModel").whereEqualTo("content", "晚饭").find().size());

        // Each slot stays -1 until its callback fires; record stores 0 for success, otherwise the
        // AVException code.
        int[] codes = {-1, -1, -1, -1};
        // A batch that includes a blank model still reports 0, while deleting a blank model on its
        // own reports code 100.
        DiaryServer.deleteDiarys(Arrays.asList(reload(lunch), new DiaryModel()), record(codes, 0));
        DiaryServer.deleteDiary(new DiaryModel(), record(codes, 1));
        idle();
        assertEquals(0, codes[0]);
        assertEquals(100, codes[1]);
        // After the wipe only 早饭 returns, because the deleted 晚饭 row is not downloaded again.
        wipe();
        assertEquals(1, download());
        assertEquals("早饭", CommDao.queryAll(DiaryModel.class).get(0).content);

        // a diary in a category marked deleted is not brought back either
        CategoryServer.deleteAccount(CommDao.queryAll(DiaryCategoryModel.class).get(0), record(codes, 2));
        CategoryServer.deleteAccount(new DiaryCategoryModel(), record(codes, 3));
        idle();
        assertEquals(0, codes[2]);
        assertEquals(100, codes[3]);
        wipe();
        download();
        assertEquals(0, CommDao.queryCount(DiaryModel.class));
        assertEquals(0, CommDao.queryCount(DiaryCategoryModel.class));

        // a pass that fails on an unfinished picture tag (in a deleted diary) still tells the screens it ended
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counts broadcasts first, so the wait only looks for a broadcast sent after this upload
        // pass.
        int before = app.getBroadcastIntents().size();
        saveDiary("半截<img src=\"file://", 0, null, 1);
        DiaryServer.uploadDiaryInBackGround();
        waitFor(() -> app.getBroadcastIntents().size() > before);
        assertEquals(Constants.ON_NET_DATA, app.getBroadcastIntents().get(before).getAction());

        NoteUserCenter.getInstance().logout();
        // Once logged out, modifyCategory reports code 100 before any idle(), and download reports
        // 0.
        CategoryServer.modifyCategory(new DiaryCategoryModel(), record(codes, 0));
        assertEquals(100, codes[0]);
        assertEquals(0, download());
    }

    @Test
    public void errorReportsAreSaved() throws Exception {
        ErrorServer.saveLoginError("qq", 100000001, "token expired");
        ErrorServer.saveAdError("splash", 3, "no fill");
        // Both reports are sent in the background, so the test polls until both ErrorModel rows
        // exist.
        waitFor(() -> cloud("ErrorModel").size() == 2);
        AVObject login = new AVQuery<>("ErrorModel").whereEqualTo("type", "qq").find().get(0);
        assertEquals(100000001, login.getInt("code"));
        assertEquals("token expired", login.getString("result"));
        assertEquals(main.getPackageName(), login.getString("package_name"));
    }

    // as AddCategoryActivity creates one: the cloud first, then the local row
    private static DiaryCategoryModel category(String name) {
        DiaryCategoryModel model = new DiaryCategoryModel();
        model.name = name;
        CategoryServer.modifyCategory(model, new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The local row is written only inside the cloud callback, and the idle() below
                // runs it before the model is returned.
                DiaryCategoryManagerCenter.saveAccount(model);
            }
        });
        idle();
        return model;
    }

    private static DiaryModel diary(String text, DiaryCategoryModel category) {
        DiaryModel model = new DiaryModel();
        model.content = text;
        model.time = System.currentTimeMillis();
        model.category = category;
        CommDao.createModel(model);
        return model;
    }

    private static void upload() throws Exception {
        DiaryServer.uploadDiaryInBackGround();
        // The upload is done when every local diary has hasUpLoaded set. A row that never uploads
        // makes waitFor fail.
        waitFor(() -> CommDao.queryAll(DiaryModel.class).stream().allMatch(d -> d.hasUpLoaded));
    }

    private static int download() {
        // Stays 0 both when the callback passes 0 and when it never fires before idle() returns,
        // so these two cases look the same here.
        int[] done = {0};
        DiaryServer.downloadDiary(code -> done[0] = code);
        idle();
        return done[0];
    }

    private static void wipe() throws Exception { // as on a fresh install
        CommDao.deleteBuilder(DiaryModel.class).delete();
        CommDao.deleteBuilder(DiaryCategoryModel.class).delete();
    }

    private static DiaryModel reload(DiaryModel model) throws Exception {
        // Rereads by the local _id, so the test sees fields the sync wrote, such as objectId and
        // the rewritten content.
        return CommDao.<DiaryModel, Integer>queryWhere(DiaryModel.class).where().eq("_id", model._id).queryForFirst();
    }

    private static List<AVObject> cloud(String className) {
        try {
            return new AVQuery<>(className).find();
        } catch (AVException e) {
            // Rethrows the checked AVException as an AssertionError, so the helper can be used
            // inside the waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    private static SaveCallback record(int[] codes, int index) {
        return new SaveCallback() {
            @Override
            public void done(AVException e) {
                codes[index] = e == null ? 0 : e.getCode();
            }
        };
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s in all, running the looper each time so that
        // posted callbacks land. The final assert fails the test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
