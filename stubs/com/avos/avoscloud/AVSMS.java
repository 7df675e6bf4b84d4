// Stand-in for the cloud SDK (com.avos.avoscloud): SMS codes. No SMS is sent; the issued code is
// written to the log so a tester can read it.
package com.avos.avoscloud;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AVSMS {
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Long> requestTimes = new HashMap<>();
    private static final Random random = new Random();

    /** Issues a 6-digit code for the number; asking again for it within 60 s answers 601. */
    public static void requestSMSCodeInBackground(String phone, AVSMSOption option,
                                                  final RequestMobileCodeCallback callback) {
        AVException error = null;
        synchronized (codes) {
            Long last = requestTimes.get(phone);
            long now = System.currentTimeMillis();
            if (last != null && now - last < 60000) {
                error = new AVException(601, "Can't send sms code too frequently.");
            } else {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                requestTimes.put(phone, now);
                String line = "SMS code for " + phone + ": " + code;
                Log.i("AVSMS", line);
                System.out.println("AVSMS " + line);
            }
        }
        final AVException result = error;
        AVObject.onMainThread(() -> callback.done(result));
    }

    static boolean isIssued(String phone, String code) {
        synchronized (codes) {
            return code != null && code.equals(codes.get(phone));
        }
    }

    static void clear() {
        synchronized (codes) {
            codes.clear();
            requestTimes.clear();
        }
    }
}
