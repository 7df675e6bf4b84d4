package com.dramevik.note;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVObject;
import com.dramevik.diary.category.DiaryCategoryManagerCenter;
import com.quavatra.base.db.CommDao;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Runs each test on a fresh app: the sandbox keeps statics between tests, so the database helper,
 * the chosen category and the cloud stand-in's store are dropped after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetStatics() throws Exception {
        setStatic(CommDao.class, "helper", null);
        ((Set<?>) getStatic(CommDao.class, "createdTables")).clear();
        setStatic(DiaryCategoryManagerCenter.class, "currentAccount", null);
        AVObject.reset();
        MainActivity._instance = null;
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
