/*
 * Checks how SettingsActivity and OxyBackgroundService read and write the shared OxyNotte_Prefs
 * file. The buttons must store their values, and a night window must force interval 40 and disable
 * the interval buttons. With AUTO_NIGHT_MODE off, the same window must count as day in both the
 * service and the screen. Each test writes the keys it relies on before building the screen or the
 * service.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("OxyNotte_Prefs", 0);

    @Test
    public void buttonsSaveTheirValues() {
        // AUTO_NIGHT_MODE false keeps night rules from disabling the interval buttons, so the
        // btn_time_60 click takes effect whatever the clock says.
        prefs.edit().putBoolean("AUTO_NIGHT_MODE", false).apply();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.btn_time_60).performClick();
        a.findViewById(R.id.btn_hrv_on).performClick();
        // One button sets both BIP_CAMPO and BIP_FUORI_RANGE, and clicking it a second time clears
        // BIP_CAMPO.
        a.findViewById(R.id.btn_ble_alert_onoff).performClick();
        assertEquals(60, prefs.getInt("SPO2_INTERVAL", 0));
        assertTrue(prefs.getBoolean("ENABLE_HRV", false));
        assertTrue(prefs.getBoolean("BIP_CAMPO", false) && prefs.getBoolean("BIP_FUORI_RANGE", false));
        a.findViewById(R.id.btn_hrv_off).performClick();
        a.findViewById(R.id.btn_ble_alert_onoff).performClick();
        assertFalse(prefs.getBoolean("ENABLE_HRV", true) || prefs.getBoolean("BIP_CAMPO", true));
    }

    @Test
    public void nightForcesInterval40AndLocksItsButtons() {
        // Inizio uguale alla fine: ogni minuto e' notte
        prefs.edit().putString("NIGHT_START", "00:00").putString("NIGHT_END", "00:00").putInt("SPO2_INTERVAL", 120).apply();
        // Only building the screen rewrites SPO2_INTERVAL from 120 to 40; no click is involved.
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(40, prefs.getInt("SPO2_INTERVAL", 0));
        assertFalse(a.findViewById(R.id.btn_time_40).isEnabled() || a.findViewById(R.id.btn_time_120).isEnabled());
    }

    @Test
    public void autoNightOffIsDayInServiceAndSettings() {
        prefs.edit().putString("NIGHT_START", "00:00").putString("NIGHT_END", "00:00")
                .putInt("SPO2_INTERVAL", 120).putBoolean("AUTO_NIGHT_MODE", false).apply();
        int[] interval = {0};
        // The service is only created, never started. The listener is set afterwards, and the
        // answer to richiediUltimiDati reaches it only once the main looper is idled. The finally
        // block removes the listener and destroys the service even when the assertion fails.
        ServiceController<OxyBackgroundService> service = Robolectric.buildService(OxyBackgroundService.class).create();
        try {
            OxyBackgroundService.setListener((s, spo2, hr, hrv, bat, i, mv, rad) -> interval[0] = i);
            OxyBackgroundService.richiediUltimiDati();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(120, interval[0]); // di notte il servizio riporterebbe 40
        } finally {
            OxyBackgroundService.removeListener();
            service.destroy();
        }
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Unlike the night case, btn_time_60 stays enabled and the stored 120 is not rewritten to
        // 40.
        assertTrue(a.findViewById(R.id.btn_time_60).isEnabled());
        assertEquals(120, prefs.getInt("SPO2_INTERVAL", 0));
    }
}
