/*
 * Launches MainActivity under Robolectric and checks the privacy-consent gate on the first start.
 * Agreeing hides the dialog, stores a non-empty first_show_privacy value and keeps the diary tab
 * up. Refusing finishes the activity and leaves the value empty. A stored value means no dialog is
 * shown on the next start. The texts helper walks a view tree depth first and prints every shown,
 * non-empty TextView, so a run logs what the dialog, the diary tab and the settings tab display.
 */
package com.dramevik.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatra.base.util.RhythmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, and also the README's start command, which prints what the main screen shows.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void freshInstallAsksForConsentThenShowsBothTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Idling the main looper first lets the dialog posted during startup appear before it is
        // read here.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        System.out.println("== privacy dialog ==\n" + texts(privacy.getWindow().getDecorView()));

        privacy.findViewById(R.id.agree).performClick();
        assertFalse(privacy.isShowing());
        // Any non-empty value counts as consent; consentGivenBeforeSkipsTheDialog stores "1.0" to
        // take the same path.
        assertFalse(RhythmUtil.getValue("first_show_privacy").isEmpty());
        assertFalse(activity.isFinishing());

        View diaryTab = activity.findViewById(R.id.layoutTitle);
        assertEquals(View.VISIBLE, diaryTab.getVisibility());
        assertNotNull(activity.findViewById(R.id.imgCenter));
        System.out.println("== main screen, diary tab ==\n" + texts(activity.getWindow().getDecorView()));

        // layout2 switches to the settings tab; isShown then turns false for the diary title
        // because it also checks the title's ancestors.
        activity.findViewById(R.id.layout2).performClick();
        assertEquals(View.VISIBLE, activity.getSettingView().getVisibility());
        assertFalse(diaryTab.isShown());
        System.out.println("== settings tab ==\n" + texts(activity.getSettingView()));
    }

    @Test
    public void refusingConsentClosesTheAppAndAsksAgainNextTime() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(RhythmUtil.getValue("first_show_privacy").isEmpty());
    }

    @Test
    public void consentGivenBeforeSkipsTheDialog() {
        RhythmUtil.saveValue("first_show_privacy", "1.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Either no dialog was created in this test, or the latest one is hidden; both mean
        // consent was not asked for.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Visits the parent before its children, so the printed order follows the layout's order from
     * top to bottom.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
