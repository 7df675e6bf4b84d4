/*
 * Robolectric tests that seed the local database through CommDao and saveDiary, start
 * MainActivity, and read the rows back through the list's wrapped DiaryAdapter. They cover paging
 * by ten, month labels, category filtering, long-press deletion both locally and in the cloud,
 * tap-to-read, pull-to-sync without login, and the day-gap and streak counts. The times are built
 * with Calendar in the default time zone, so the expected labels and day counts follow local
 * calendar days.
 */
package com.dramevik.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.dramevik.diary.activity.ReadDiaryActivity;
import com.dramevik.diary.activity.function.adapter.DeletedDiaryAdapter;
import com.dramevik.diary.activity.ui.DiaryListView;
import com.dramevik.diary.adapter.DiaryAdapter;
import com.dramevik.diary.module.diary.DiaryCategoryModel;
import com.dramevik.diary.module.diary.DiaryModel;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.MainActivity;
import com.dramevik.note.R;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.util.RhythmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

/** The diary list of the main screen, and the paging, month-label and streak rules under it. */
public class DiaryListTest extends AppTestBase {
    private MainActivity activity;
    private ListView list;

    static DiaryModel diary(String content, long time, DiaryCategoryModel category) {
        return saveDiary(content, time, category, 0);
    }

    /** month is 1-based. */
    static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Seconds are zeroed, but the milliseconds keep their current value, so two calls with the
        // same arguments can differ by less than a second.
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    static long daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        // Stepping back through the calendar crosses month and year ends; at then rebuilds that
        // day at the given hour.
        c.add(Calendar.DAY_OF_YEAR, -days);
        return at(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), hour);
    }

    private void start() {
        RhythmUtil.saveValue("first_show_privacy", "1.0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The list is reached through the static DiaryMainView instance, which setup and idle have
        // created.
        list = DiaryMainView._instance.findViewById(R.id.list);
    }

    private DiaryAdapter adapter() {
        // The ListView wraps DiaryAdapter in a HeaderViewListAdapter because of its spacer footer;
        // rows are read from the inner adapter.
        return (DiaryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String text(int position, int id) {
        View row = adapter().getView(position, null, list);
        // A null result means the month header is hidden, so the row continues the previous row's
        // month.
        if (id == R.id.month_text && row.findViewById(R.id.month_layout).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void scrollToEnd() {
        // Selecting the last position, the footer, makes the list load its next page once the main
        // looper is idle.
        list.setSelection(list.getCount() - 1);
        idle();
    }

    @Test
    public void newestFirstInPagesOfTenWithMonthLabels() {
        // Seeds five diaries in one past month, six in the same month a year later, and twelve in
        // the current month at hours 0 to 11, plus a deleted diary that must not be listed.
        for (int i = 0; i < 5; i++) diary("2018-3-" + i, at(2018, 3, i + 1, 9), null);
        for (int i = 0; i < 6; i++) diary("2019-3-" + i, at(2019, 3, i + 1, 9), null);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < 12; i++) diary("now-" + i, at(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, i), null);
        DiaryModel gone = new DiaryModel();
        gone.content = "gone";
        gone.delete = 1;
        CommDao.createModel(gone);
        start();

        // Newest first: the first page of ten runs from the current month's hour 11 down to hour
        // 2.
        assertEquals(10, adapter().getCount());
        assertEquals("now-11", text(0, R.id.diary_content));
        assertEquals("now-2", text(9, R.id.diary_content));
        assertEquals("本月", text(0, R.id.month_text));
        assertNull(text(1, R.id.month_text));

        scrollToEnd();
        assertEquals(20, adapter().getCount());
        // Position 12 follows the twelve current-month rows, so it is the newest of the six
        // diaries from the later year.
        assertEquals("2019-3-5", text(12, R.id.diary_content));
        assertEquals("2019年3月", text(12, R.id.month_text));
        assertNull(text(13, R.id.month_text));
        // Same month number, another year: a new label.
        assertEquals("2018年3月", text(18, R.id.month_text));

        scrollToEnd();
        scrollToEnd();
        // Two more scrolls reach all 23 undeleted rows (12 + 6 + 5); the third scroll adds
        // nothing.
        assertEquals(23, adapter().getCount());
        assertEquals("2018-3-0", text(22, R.id.diary_content));
        // A refresh after paging keeps every loaded row.
        activity.refreshNote();
        assertEquals(23, adapter().getCount());
    }

    @Test
    public void chooserShowsOnlyTheChosenCategory() {
        DiaryCategoryModel work = category("工作"), home = category("家");
        diary("w1", daysAgo(1, 9), work);
        diary("h1", daysAgo(0, 9), home);
        diary("w2", daysAgo(0, 10), work);
        diary("none", daysAgo(0, 11), null);
        start();
        assertEquals(4, adapter().getCount());

        DiaryMainView._instance.findViewById(R.id.category_layout).performClick();
        idle();
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        // Three rows, one more than the two categories; clicking the second row chooses the work
        // category.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(1).performClick();

        assertEquals("工作", ((TextView) DiaryMainView._instance.findViewById(R.id.categroy_right)).getText());
        // Only the two work diaries remain, newest first, and paging adds no others.
        assertEquals(2, adapter().getCount());
        assertEquals("w2", text(0, R.id.diary_content));
        assertEquals("工作", text(1, R.id.category));
        scrollToEnd();
        assertEquals(2, adapter().getCount());
        // The choice is stored as the select flag on the first saved category.
        assertTrue(CommDao.queryAll(DiaryCategoryModel.class).get(0).select);
    }

    private static DiaryCategoryModel category(String name) {
        DiaryCategoryModel c = new DiaryCategoryModel();
        c.name = name;
        c.objectId = "id-" + name;
        CommDao.createModel(c);
        return c;
    }

    @Test
    public void longPressDeletesLocalAndCloudDiaries() throws Exception {
        diary("keep", daysAgo(2, 9), null);
        // Saving the remote object first provides the objectId that links the local synced diary
        // to it.
        AVObject remote = new AVObject("DiaryModel");
        AVObject.saveAll(Collections.singletonList(remote));
        DiaryModel cloud = new DiaryModel();
        cloud.content = "cloud";
        cloud.time = daysAgo(1, 9);
        cloud.objectId = remote.getObjectId();
        cloud.hasUpLoaded = true;
        CommDao.createModel(cloud);
        diary("local", daysAgo(0, 9), null);
        start();

        deleteRow(0);
        assertEquals(2, adapter().getCount());
        assertEquals("cloud", text(0, R.id.diary_content));
        // The local-only diary is not removed from the table; it is kept with delete set to 1.
        assertEquals(1, CommDao.queryWhere(DiaryModel.class).where().eq("delete", 1).countOf());

        deleteRow(0);
        idle();
        assertEquals(1, adapter().getCount());
        assertEquals("keep", text(0, R.id.diary_content));
        // The synced diary is gone from the local table, leaving "keep" and the flagged local
        // diary, while its cloud record gets delete = 1.
        assertEquals(2, CommDao.queryCount(DiaryModel.class));
        assertEquals(1, new AVQuery<AVObject>("DiaryModel").whereEqualTo("delete", 1).find().size());
        // The spacer footer after the rows offers no delete.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
    }

    private void deleteRow(int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        // Confirms the deletion with the first item of the long-press dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void tapOpensTheDiaryToRead() {
        diary("first", daysAgo(1, 9), null);
        diary("second", daysAgo(0, 9), null);
        start();
        // Position 1 is the older diary, since the list runs newest first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadDiaryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("first", ((DiaryModel) intent.getSerializableExtra("diary")).content);
        // The spacer footer after the rows opens nothing.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pullToSyncWithoutLoginStopsTheSpinnerAndOffersLogin() throws Exception {
        diary("a", daysAgo(1, 9), null);
        diary("b", daysAgo(0, 9), null);
        start();
        SwipeRefreshLayout swipe = DiaryMainView._instance.findViewById(R.id.swipeRefreshLayout);
        // Sets refreshing by hand and then calls onRefresh directly, as a pull would; the list
        // view is the swipe layout's grandparent.
        swipe.setRefreshing(true);
        ((DiaryListView) swipe.getParent().getParent()).onRefresh();
        idle();
        assertFalse(swipe.isRefreshing());
        assertEquals("登录后可以同步日记到云端", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing was uploaded: both diaries are still marked as not uploaded.
        assertEquals(2, CommDao.queryWhere(DiaryModel.class).where().eq("hasUpLoaded", false).countOf());
        assertEquals(2, adapter().getCount());
    }

    @Test
    public void intervalAndStreakDaysAcrossAYearEnd() {
        start();
        // No diaries at all gives -1.
        assertEquals(-1, MainActivity.getIntervalDay());
        // Newest first: two entries today, then one day ago, two days ago and four days ago. After
        // them come four older entries, where the last day of one year and the first of the next
        // are consecutive and a day is skipped before them.
        for (long t : new long[]{daysAgo(0, 12), daysAgo(0, 8), daysAgo(1, 12), daysAgo(2, 12),
                daysAgo(4, 12), at(2021, 1, 1, 10), at(2020, 12, 31, 23), at(2020, 12, 30, 1), at(2020, 12, 28, 9)}) {
            diary("d", t, null);
        }
        activity.refreshNote();
        // A diary written today gives an interval of 0.
        assertEquals(0, MainActivity.getIntervalDay());
        // Expects a run of 3 starting at index 0 (today, yesterday, two days ago, with today's
        // duplicate counted once) and starting at index 5 (the run across the year end).
        assertEquals(3, MainActivity.getContinuousDays(0, 1));
        assertEquals(3, MainActivity.getContinuousDays(5, 1));

        // Counts calendar-day boundaries: one hour across midnight at a year end is 1. A span of a
        // year and two days that includes a leap day is 367, and a year and three days is 368.
        assertEquals(1, DiaryAdapter.calcDayOffset(at(2023, 12, 31, 23), at(2024, 1, 1, 0)));
        assertEquals(367, DiaryAdapter.calcDayOffset(at(2023, 2, 28, 9), at(2024, 3, 1, 9)));
        assertEquals(368, DiaryAdapter.calcDayOffset(at(2022, 12, 30, 9), at(2024, 1, 2, 9)));

        // The deleted-diary list counts the same way.
        DeletedDiaryAdapter deleted = new DeletedDiaryAdapter();
        // Indices 5 to 8 are the four older diaries in the order they were saved above.
        deleted.setData(CommDao.queryAll(DiaryModel.class).subList(5, 9));
        assertEquals(3, deleted.getContinuousDays(0, 1));
        View row = deleted.getView(0, null, list);
        // Row 0 is the newest of those, written at 10:00 on a Friday in January.
        assertEquals("1月/周五", ((TextView) row.findViewById(R.id.month)).getText().toString());
        assertEquals("10:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
    }
}
