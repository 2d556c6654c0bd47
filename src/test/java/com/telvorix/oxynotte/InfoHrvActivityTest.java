package com.telvorix.oxynotte;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoHrvActivityTest {

    @Test
    public void checkboxIsSaved() {
        InfoHrvActivity a = Robolectric.buildActivity(InfoHrvActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.chk_understand_hrv)).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("OxyNotte_Prefs", 0).getBoolean("HRV_INFO_UNDERSTOOD", false));
    }
}
