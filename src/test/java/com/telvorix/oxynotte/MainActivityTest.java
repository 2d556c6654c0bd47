/*
 * Drives MainActivity with Robolectric, against a real OxyBackgroundService and SimulatedRing. The
 * first test checks that with no ring chosen, the screen starts the service, opens ScanActivity
 * and finishes. The second stores a ring and settings, then polls the screen until the service's
 * readings show up. It then delivers the visual alarm intent the service started, silences it, and
 * finally makes the ring report a battery level above 100. tearDown clears the static listener,
 * the service and the ring, so nothing carries over to the next test.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltenex.ring.SimulatedRing;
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
        // The listener is static in the service, so it would outlive the activity without this.
        OxyBackgroundService.removeListener();
        if (service != null) service.destroy();
        SimulatedRing.reset();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutRingOpensScanAndStartsService() {
        // Only create() is run, because onCreate already finishes the screen and starts
        // ScanActivity.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OxyBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static void await(MainActivity a, int id, String expected) throws InterruptedException {
        // This polls every 50 ms for up to 20 s, idling the main looper so the listener calls
        // posted by the service reach the views; the assert message shows the last text seen.
        for (long end = System.currentTimeMillis() + 20000; !text(a, id).equals(expected); Thread.sleep(50)) {
            assertTrue("atteso " + expected + ", visto " + text(a, id), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsRingReadingsAndVisualAlarm() throws Exception {
        app.getSharedPreferences("OxyNotte_Prefs", 0).edit().putString("SELECTED_RING_MAC", "AA:BB:CC:DD:EE:01")
                .putBoolean("AUTO_NIGHT_MODE", false).putInt("SPO2_INTERVAL", 40).putInt("ALARM_MODE", 1).apply();
        SimulatedRing.spo2 = 70; SimulatedRing.heartRate = 62; SimulatedRing.batteryLevel = 80;
        SimulatedRing.batteryMillivolts = 3850; SimulatedRing.rssi = -77;
        SimulatedRing.setInRange(true);
        // The service is created before the screen, so onResume's request for the latest data
        // finds it running.
        service = Robolectric.buildService(OxyBackgroundService.class).create();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first push carries -1 for every reading, shown as "--".
        assertEquals("SpO2 (%): --", text(a, R.id.txt_spo2)); // -1: nessuna lettura ancora

        await(a, R.id.txt_spo2, "SpO2 (%): 70");
        await(a, R.id.txt_radar, "Radar: 49");
        assertEquals("Battito (BPM): 62", text(a, R.id.txt_bpm));
        assertEquals("HRV: --", text(a, R.id.txt_hrv)); // HRV spento: resta -1
        assertEquals("Batteria (%): 80", text(a, R.id.txt_battery));
        assertEquals("Intervallo (s): 40", text(a, R.id.txt_interval));
        assertEquals("Tensione (V): 3,850", text(a, R.id.txt_volts));

        // SpO2 70 sotto la soglia 75: il servizio riapre la schermata con l'allarme visivo
        Intent trigger = shadowOf(app).getNextStartedActivity();
        // The service opened the screen with the alarm flag because of the low reading.
        assertTrue(trigger.getBooleanExtra("TRIGGER_ALARM_VISUAL", false));
        // newIntent goes through onNewIntent, which is the path that shows the panel.
        c.newIntent(trigger);
        View alarm = a.findViewById(R.id.layout_alarm);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        // Clearing the earlier service starts makes the next one read the silence request, not the
        // initial foreground start.
        shadowOf(app).clearStartedServices();
        a.findViewById(R.id.btn_silence_alarm).performClick();
        Intent silence = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_SILENCE_ALARM", silence.getAction());
        assertEquals(OxyBackgroundService.class.getName(), silence.getComponent().getClassName());
        assertEquals(View.GONE, alarm.getVisibility());
        // Delivering the silence intent lets the service handle its action within this test.
        service.withIntent(silence).startCommand(0, 2);

        // With the ring reporting 105, the radar line must switch to the charging text, the branch
        // MainActivity takes for an index above 100.
        SimulatedRing.batteryLevel = 105; // oltre 100: in ricarica
        await(a, R.id.txt_radar, "Radar: -- (anello in ricarica)");
    }
}
