package com.dramevik.diary.activity.decision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dramevik.diary.utils.DisplayUtil;
import com.dramevik.note.AppTestBase;
import com.dramevik.note.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The decision game. The ball is dragged onto the entry node and released there, which
 * decides the path; a drop anywhere else, or a touch beside the ball, decides nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecisionViewTest extends AppTestBase {

    @Test
    public void releasingTheBallOnTheEntryNodeDecidesThePath() throws Exception {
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
        int[] last = node(view, view.decisions[13]);
        for (int i = 0; i < 150 && drawn(view).getPixel(last[0], last[1]) != Color.BLACK; i++) {
            Thread.sleep(100);
        }
        assertEquals(Color.BLACK, drawn(view).getPixel(last[0], last[1])); // the ball rests on the last node
        assertPipesLit(view);

        int[] decided = view.decisions.clone();
        assertFalse(drag(view, nodeX + 3, nodeY - 3, nodeX, nodeY));
        assertArrayEquals(decided, view.decisions);

        for (int i = 0; i < 30; i++) {
            view.getDecision();
            assertPath(view.decisions);
            assertPipesLit(view);
        }
        controller.pause().stop().destroy();
    }

    private static Bitmap drawn(DecisionView view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** Each pipe joining two successive decisions lights, midway. */
    private static void assertPipesLit(DecisionView view) {
        Bitmap screen = drawn(view);
        for (int i = 0; i < 13; i++) {
            int[] from = node(view, view.decisions[i]), to = node(view, view.decisions[i + 1]);
            assertEquals(view.decisionPipeColor, screen.getPixel((from[0] + to[0]) / 2, (from[1] + to[1]) / 2));
        }
    }

    /** Group p's nodes p*5+1..p*5+5: top left, top right, then a row lower left, centre, right. */
    private static int[] node(DecisionView view, int value) {
        int p = (value - 1) / 5, k = (value - 1) % 5, w = view.getWidth(), pipe = DisplayUtil.dip2px(150);
        int[] xs = {(w - pipe) / 2, (w + pipe) / 2, w / 2 - pipe, w / 2, w / 2 + pipe};
        return new int[]{xs[k], DisplayUtil.dip2px(100) + DisplayUtil.dip2px(24) * (2 * p + (k < 2 ? 0 : 1))};
    }

    /** First choice 1 or 2; each next one rises by 2 after a multiple of 5, 3 after x%5 == 3, else 2 or 3. */
    private static void assertPath(int[] decisions) {
        assertEquals(14, decisions.length);
        assertTrue(decisions[0] == 1 || decisions[0] == 2);
        for (int i = 1; i < decisions.length; i++) {
            int last = decisions[i - 1], step = decisions[i] - last;
            if (last % 5 == 0) {
                assertEquals(2, step);
            } else if (last % 5 == 3) {
                assertEquals(3, step);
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
