/*
 * Opens the two information screens and checks one action on each: the HRV checkbox must be saved
 * as HRV_INFO_UNDERSTOOD, and the project screen's back button must finish it.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
/** The two plain information screens: HRV info and the project. */
public class InfoScreensTest {

    @Test
    public void hrvCheckboxIsSaved() {
        InfoHrvActivity a = Robolectric.buildActivity(InfoHrvActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.chk_understand_hrv)).performClick();
        // The default false makes this fail unless the click really wrote true.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("OxyNotte_Prefs", 0).getBoolean("HRV_INFO_UNDERSTOOD", false));
    }

    @Test
    public void projectInfoGoesBack() {
        ProjectInfoActivity a = Robolectric.buildActivity(ProjectInfoActivity.class).setup().get();
        a.findViewById(R.id.btn_back_project).performClick();
        assertTrue(a.isFinishing());
    }
}
