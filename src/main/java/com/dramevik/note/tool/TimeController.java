package com.dramevik.note.tool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared Timer ticks every second after a one-second delay. Only one delegate is served at a
 * time.
 */
public class TimeController {

    private static TimeController instance;

    public static class TimeDelegate {
        public int count;
        protected int MAX_COUNT;
        public int interval;

        public TimeDelegate(int MAX_COUNT, int interval) {
            this.MAX_COUNT = MAX_COUNT;
            this.interval = interval;
        }

        public void onTime(int count) {
        }
    }

    private volatile TimeDelegate delegate;

    private TimeController() {
        init();
    }

    private void init() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // count stops at MAX_COUNT. Every interval ticks onTime receives the number of
                // intervals so far, e.g. with interval 5, tick 10 gives onTime(2). interval must
                // be nonzero. This runs on the Timer thread, on the delegate read once per tick.
                TimeDelegate delegate = TimeController.this.delegate;
                if (delegate != null && delegate.count < delegate.MAX_COUNT) {
                    delegate.count++;
                    if (delegate.count % delegate.interval == 0) {
                        delegate.onTime(delegate.count / delegate.interval);
                    }
                }
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    public static void addTimer(TimeDelegate delegate) {
        if (instance == null) {
            instance = new TimeController();
        }
        // Replaces any previous delegate. The timer keeps running and the new delegate continues
        // from its own count.
        instance.delegate = delegate;
    }

}
