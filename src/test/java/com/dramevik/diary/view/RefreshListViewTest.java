/*
 * Drives a RefreshListView with hand-made touch events and direct scroll-state calls, and records
 * each listener callback in one shared string. The test expects one drag and release to start one
 * sync and the short list's idle state to ask for one load-more. It expects refreshing to stay on
 * after the first completion call and end after the second. A later idle asks for more again, and
 * a tap during that load keeps a further idle from asking twice.
 */
package com.dramevik.diary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** RefreshListView, pull down to sync and load more at the end. */
public class RefreshListViewTest extends AppTestBase {
    /**
     * Each callback appends one word, so comparing this string checks both the order and the
     * number of calls.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void pullStartsOneSyncAndTheEndLoadsMoreOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListView list = new RefreshListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setOnRefreashListener(new RefreshListView.OnRefreashListener() {
            public void onRefreash() { calls.append("sync "); }
            public void onLoadMore() { calls.append("more "); }
        });
        activity.setContentView(list);
        idle();

        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        // Moving from y 10 to y 200 drags 190 pixels, which the test expects to be far enough to
        // show the release prompt.
        assertEquals("松开同步", ((TextView) list.findViewById(R.id.refresh_text)).getText().toString());
        touch(list, MotionEvent.ACTION_UP, 200);
        // This second move and release come while the first sync is running, and the assertion
        // below still finds only one sync.
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals("正在同步...", ((TextView) list.findViewById(R.id.refresh_text)).getText().toString());
        // The short list shows its end too, so the touch's idle state also asked for more.
        assertEquals("sync more ", calls.toString());
        list.onRefreashComplete();
        assertTrue(list.isRefreshing());
        list.onRefreashComplete();
        assertFalse(list.isRefreshing());

        // After both completion calls, an idle state asks for more once; the fling that follows
        // adds nothing.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals("sync more more ", calls.toString());
        touch(list, MotionEvent.ACTION_UP, 0); // a tap while it loads leaves that load pending
        // The load started above is still pending, so this idle must not append another word.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("sync more more ", calls.toString());
    }

    /**
     * Builds an event at x 50, feeds it straight to onTouchEvent so no parent intercepts it, and
     * recycles it afterwards.
     */
    private static void touch(RefreshListView list, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 50, y, 0);
        list.onTouchEvent(event);
        event.recycle();
    }
}
