/*
 * Clicks the automation buttons of TimeConfigActivity and checks that AUTO_NIGHT_MODE is stored
 * and btn_time_start is enabled to match. It then sets a start time through the time picker
 * dialog.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeConfigActivityTest {

    @Test
    public void automationSwitchAndPickedTimeSaved() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("OxyNotte_Prefs", 0);
        TimeConfigActivity a = Robolectric.buildActivity(TimeConfigActivity.class).setup().get();
        Button start = a.findViewById(R.id.btn_time_start);
        a.findViewById(R.id.btn_auto_off).performClick();
        // Auto off must store false and disable the start button; the assert needs both.
        assertFalse(prefs.getBoolean("AUTO_NIGHT_MODE", true) || start.isEnabled());
        a.findViewById(R.id.btn_auto_on).performClick();
        assertTrue(prefs.getBoolean("AUTO_NIGHT_MODE", false) && start.isEnabled());

        start.performClick();
        // The click opens a TimePickerDialog, taken as the latest dialog shown. updateTime(7, 5)
        // then the positive button must store the zero-padded 07:05 and show it after the
        // time_start_prefix text.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", prefs.getString("NIGHT_START", null));
        assertEquals(a.getString(R.string.time_start_prefix) + "07:05", start.getText().toString());
    }
}
