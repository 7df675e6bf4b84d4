package com.dramevik.diary.activity.decision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 14: the decision game. The ball is dragged onto the entry node and released there, which
 * decides the path; a drop anywhere else, or a touch beside the ball, decides nothing.
 */
public class DecisionViewTest extends AppTestBase {

    @Test
    public void releasingTheBallOnTheEntryNodeDecidesThePath() {
        ActivityController<DecisionActivity> controller = Robolectric.buildActivity(DecisionActivity.class).setup();
        idle();
        DecisionView view = controller.get().findViewById(R.id.decisionView);
        assertTrue(view.getWidth() > 0);
        float ballX = DisplayUtil.dip2px(40), ballY = DisplayUtil.dip2px(50);
        float nodeX = view.getWidth() / 2f, nodeY = DisplayUtil.dip2px(100 - 24 - 12);
        int[] none = new int[14];

        drag(view, nodeX, nodeY, nodeX, nodeY);          // touched beside the ball
        assertArrayEquals(none, view.decisions);
        drag(view, ballX, ballY, ballX + 100, nodeY + 300); // dropped away from the node
        assertArrayEquals(none, view.decisions);
        assertTrue(drag(view, ballX, ballY, nodeX + 3, nodeY - 3)); // the ball went back, now released
        assertPath(view.decisions);

        int[] decided = view.decisions.clone();
        assertFalse(drag(view, nodeX + 3, nodeY - 3, nodeX, nodeY));
        assertArrayEquals(decided, view.decisions);

        for (int i = 0; i < 30; i++) {
            view.getDecision();
            assertPath(view.decisions);
        }
        controller.pause().stop().destroy();
    }

    /** First choice 1 or 2; each next one rises by 2 after a multiple of 5, 3 or 4 after x%5 == 3, else 2 or 3. */
    private static void assertPath(int[] decisions) {
        assertEquals(14, decisions.length);
        assertTrue(decisions[0] == 1 || decisions[0] == 2);
        for (int i = 1; i < decisions.length; i++) {
            int last = decisions[i - 1], step = decisions[i] - last;
            if (last % 5 == 0) {
                assertEquals(2, step);
            } else if (last % 5 == 3) {
                assertTrue(step == 3 || step == 4);
            } else {
                assertTrue(step == 2 || step == 3);
            }
        }
    }

    /** Down at (x0, y0), a move to (x1, y1) and up there; returns whether the view took the gesture. */
    private static boolean drag(DecisionView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        boolean taken = send(view, t, MotionEvent.ACTION_DOWN, x0, y0);
        send(view, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        send(view, t, MotionEvent.ACTION_MOVE, x1, y1);
        send(view, t, MotionEvent.ACTION_UP, x1, y1);
        idle();
        return taken;
    }

    private static boolean send(DecisionView view, long t, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }
}
