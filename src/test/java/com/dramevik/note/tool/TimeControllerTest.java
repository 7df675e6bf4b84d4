/*
 * Starts a TimeController timer whose delegate is built with (4, 2). The test polls up to 80 × 100
 * ms until count reaches 4, then waits 1.2 s more so that any late tick would show. onTime must
 * have reported exactly 1 and 2.
 */
package com.dramevik.note.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The countdown under the SMS code button (plain Java, no Android).
 */
public class TimeControllerTest {

    @Test
    public void reportsEveryIntervalAndStopsAtTheMaximum() throws Exception {
        List<Integer> ticks = new CopyOnWriteArrayList<>();
        TimeController.TimeDelegate delegate = new TimeController.TimeDelegate(4, 2) {
            @Override
            public void onTime(int count) {
                ticks.add(count);
            }
        };
        TimeController.addTimer(delegate);
        for (int i = 0; i < 80 && delegate.count < 4; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1200);
        assertEquals(Arrays.asList(1, 2), ticks);
        assertEquals(4, delegate.count);
    }
}
