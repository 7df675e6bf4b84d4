/*
 * Robolectric tests for the settings screens, each run after start() has stored a preference value
 * and built the MainActivity that later checks read from. The skin test picks colours in
 * SkinActivity and checks both the stored "skin_value" and the title-bar backgrounds of the skin
 * screen and the main screen, including a freshly built main screen. The note-settings test covers
 * the empty state, the switch preferences and the progress dialog after finish(). It then seeds
 * categories, local notes and a cloud copy, and clears one category. The last test checks the
 * About texts and that WebH5Activity loads the URL passed in its "url" extra.
 */
package com.dramevik.note.module.setting.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Skin, note settings, About and the web page. */
public class SettingScreensTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void start() {
        // Stored before MainActivity is built, so that its setup already sees the value.
        RhythmUtil.saveValue("first_show_privacy", "1.0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void chosenSkinIsSavedAndRecoloursTheMainScreen() {
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class).setup().get();
        ViewGroup colours = skin.findViewById(R.id.container);
        // Six colour rows are expected; each row's view2 is the clickable swatch.
        assertEquals(6, colours.getChildCount());
        colours.getChildAt(0).findViewById(R.id.view2).performClick();
        // The stored value is the hex colour with a "color" prefix, which assertSkin then parses
        // back without the prefix.
        assertEquals("color#f49971", RhythmUtil.getValue("skin_value"));
        assertSkin("#f49971", skin);
        // Reassigning the field makes assertSkin read the new instance's views, so this proves the
        // colour is applied on creation from the stored value.
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the skin stays at restart
        assertSkin("#f49971", skin);
        skin.findViewById(R.id.point_view).performClick();
        assertEquals("color#5c83bc", RhythmUtil.getValue("skin_value"));
        assertSkin("#5c83bc", skin);
    }

    /**
     * The background is cast to ColorDrawable, so a view with any other kind of background fails
     * with ClassCastException rather than an assertion message.
     */
    private void assertSkin(String colour, SkinActivity skin) {
        View[] recoloured = {main.getSettingView().findViewById(R.id.title_layout),
                main.findViewById(R.id.layoutTitle), skin.findViewById(R.id.title_layout)};
        for (View view : recoloured) {
            assertEquals(Color.parseColor(colour), ((ColorDrawable) view.getBackground()).getColor());
        }
    }

    @Test
    public void noteSettingsSwitchSummariseAndClearOneCategory() throws Exception {
        NoteSettingActivity empty = Robolectric.buildActivity(NoteSettingActivity.class).setup().get();
        // With no notes in the store, the summary shows the empty-state text and clearing only
        // answers with a toast.
        assertEquals("你还没有记录任何笔记~", text(empty, R.id.summary));
        empty.findViewById(R.id.clear_file).performClick();
        idle();
        assertEquals("没有发现笔记", ShadowToast.getTextOfLatestToast());
        // Each click flips the stored value: switch_wanggexian goes off and back on, while
        // switch_statistics goes from its default to off.
        empty.findViewById(R.id.switch_wanggexian).performClick();
        assertEquals("off", RhythmUtil.getValue("state_wanggexian"));
        empty.findViewById(R.id.switch_wanggexian).performClick();
        assertEquals("on", RhythmUtil.getValue("state_wanggexian"));
        empty.findViewById(R.id.switch_statistics).performClick();
        assertEquals("off", RhythmUtil.getValue("state_statistics"));
        // The dialog count is taken before finish(), so that both showProgressDialog overloads can
        // be shown to add no dialog afterwards.
        int shown = ShadowDialog.getShownDialogs().size();
        empty.finish(); // a late call on a closing screen shows no progress dialog
        empty.showProgressDialog("正在清空:工作", true);
        empty.showProgressDialog("正在清空:工作");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Three notes are seeded: one in "work" with an uploaded cloud copy, one in "work" stored
        // only locally, and one with no category.
        DiaryCategoryModel work = new DiaryCategoryModel();
        work.name = "工作";
        work.objectId = "work";
        CommDao.createModel(work);
        // saveInBackground() with no callback gives the object an objectId at once in the
        // in-process store, so the id can be read on the next line.
        AVObject cloudCopy = new AVObject("DiaryModel");
        cloudCopy.saveInBackground();
        diary("周报", work, cloudCopy.getObjectId());
        diary("会议", work, null);
        diary("散步", null, null);
        main.refreshNote(); // as on return from writing

        NoteSettingActivity settings = Robolectric.buildActivity(NoteSettingActivity.class).setup().get();
        assertTrue(text(settings, R.id.summary).startsWith("你一共记录3篇笔记，今天记录了第一篇笔记,已经连续记录1天"));
        settings.findViewById(R.id.clear_file).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.container);
        // The clear dialog lists two rows; the row at index 1 carries the "work" category as its
        // tag.
        assertEquals(2, rows.getChildCount());
        assertEquals(work.name, ((DiaryCategoryModel) rows.getChildAt(1).getTag()).name);
        rows.getChildAt(1).performClick();
        dialog.findViewById(R.id.edit_category).performClick();
        // Clearing finishes off the main thread, so the loop waits up to 200 × 20 ms = 4 s, idling
        // the main looper each time, until the completion toast appears.
        for (int i = 0; i < 200 && !"已完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        // Only the uncategorised note is left locally, while the cloud row is kept and marked with
        // delete = 1 rather than removed.
        assertEquals("散步", CommDao.queryAll(DiaryModel.class).get(0).content);
        assertEquals(1, CommDao.queryCount(DiaryModel.class));
        assertEquals(1, new AVQuery<>("DiaryModel").find().get(0).getInt("delete"));
    }

    @Test
    public void aboutShowsNameAndVersionAndWebPagesLoadTheirUrl() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.app_name), text(about, R.id.appName));
        assertEquals("版本 1.0", text(about, R.id.version));
        for (String url : new String[]{"http://config.example/app/privacy.html", "http://config.example/app/agreement.html"}) {
            Intent intent = new Intent(main, WebH5Activity.class).putExtra("url", url);
            WebH5Activity page = Robolectric.buildActivity(WebH5Activity.class, intent).setup().get();
            // The WebView is expected as the second child of the layout root inside the content
            // frame.
            ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(url, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        }
    }

    /**
     * hasUpLoaded is true only when a cloud objectId is given, which keeps local state consistent
     * with the cloud store.
     */
    private static void diary(String text, DiaryCategoryModel category, String objectId) {
        DiaryModel model = new DiaryModel();
        model.content = text;
        model.time = System.currentTimeMillis();
        model.category = category;
        model.objectId = objectId;
        model.hasUpLoaded = objectId != null;
        CommDao.createModel(model);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
