package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvorix.oxynotte.scan.ScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<OxyBackgroundService> service;

    @After
    public void tearDown() {
        OxyBackgroundService.removeListener();
        if (service != null) service.destroy();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutRingOpensScanAndStartsService() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OxyBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void showsDeliveredReadingsAndVisualAlarm() {
        app.getSharedPreferences("OxyNotte_Prefs", 0).edit().putString("SELECTED_RING_MAC", "AA:BB:CC:DD:EE:01")
                .putBoolean("AUTO_NIGHT_MODE", false).putInt("SPO2_INTERVAL", 60).apply();
        service = Robolectric.buildService(OxyBackgroundService.class).create();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity a = c.get();
        // Nessuna lettura ancora: il servizio consegna -1, mostrati come "--"
        assertEquals("SpO2 (%): --", text(a, R.id.txt_spo2));
        assertEquals("Battito (BPM): --", text(a, R.id.txt_bpm));
        assertEquals("Tensione (V): --", text(a, R.id.txt_volts));
        assertEquals("Radar: --", text(a, R.id.txt_radar));
        assertEquals("Intervallo (s): 60", text(a, R.id.txt_interval));

        c.newIntent(new Intent(app, MainActivity.class).putExtra("TRIGGER_ALARM_VISUAL", true));
        View alarm = a.findViewById(R.id.layout_alarm);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        shadowOf(app).clearStartedServices();
        a.findViewById(R.id.btn_silence_alarm).performClick();
        Intent silence = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_SILENCE_ALARM", silence.getAction());
        assertEquals(OxyBackgroundService.class.getName(), silence.getComponent().getClassName());
        assertEquals(View.GONE, alarm.getVisibility());
    }
}
