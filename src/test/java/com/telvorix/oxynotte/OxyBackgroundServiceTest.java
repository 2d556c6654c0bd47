/*
 * Runs OxyBackgroundService in real time against SimulatedRing, whose static fields set what the
 * ring reports, and checks what reaches the listener and today's log file. Before each test,
 * ringInRange sets the night window, the ring MAC and the ring values. It also installs a listener
 * that records every status and the latest index argument. tearDown destroys the service, resets
 * the ring and removes the listener. await sleeps and idles the main looper, where ring answers
 * are posted, until a condition holds or 25 s pass. rows reads the log back, and count and last
 * look up its columns through the constants.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.caltenex.ring.SimulatedRing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The service against the simulated ring, in real time; NIGHT_START = NIGHT_END keeps it night (3 s rest). */
@RunWith(RobolectricTestRunner.class)
public class OxyBackgroundServiceTest {
    /**
     * Column indices into a split log row; index 5, the volts column, is used by number below.
     */
    private static final int OXY = 1, BPM = 2, HRV = 3, BAT = 4, RAD = 6;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
    private final List<String> statuses = new ArrayList<>();
    /**
     * Starts at -1 so a test can tell that the listener has not reported yet.
     */
    private int radar = -1;
    private ServiceController<OxyBackgroundService> service;

    @Before
    public void ringInRange() {
        // NIGHT_START equal to NIGHT_END makes every minute night. WAS_NIGHT_STATE true presets
        // the stored state to night; the night-start test overrides it with false.
        prefs.edit().putString("NIGHT_START", "00:00").putString("NIGHT_END", "00:00").putBoolean("WAS_NIGHT_STATE", true)
                .putString("SELECTED_RING_MAC", "AA:BB:CC:DD:EE:01").commit();
        SimulatedRing.batteryLevel = 80; SimulatedRing.batteryMillivolts = 3950;
        SimulatedRing.heartRate = 62; SimulatedRing.spo2 = 96; SimulatedRing.hrv = 45; SimulatedRing.rssi = -77;
        SimulatedRing.setInRange(true);
        OxyBackgroundService.setListener((status, spo2, hr, hrv, bat, interval, mv, index) -> { statuses.add(status); radar = index; });
    }

    @After
    public void tearDown() {
        // service is null when a test has already destroyed it itself, as
        // screenOrServiceGoneBeforeAnUpdateRuns does.
        if (service != null) service.destroy();
        SimulatedRing.reset();
        OxyBackgroundService.removeListener();
    }

    private void start() {
        // create followed by startCommand with flags 0 and start id 1 runs both lifecycle calls,
        // so the service begins its cycle.
        service = Robolectric.buildService(OxyBackgroundService.class).create().startCommand(0, 1);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // The 25 s limit leaves room for the 15 s reconnect watchdog awaited in the out-of-range
        // test.
        long end = System.currentTimeMillis() + 25000;
        do {
            // The deadline is checked before each pass, so even a condition that already holds
            // costs one 50 ms sleep and one looper idle.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean());
    }

    /** Data rows of today's log, split into DATE;OXY;BPM;HRV;BAT;VOLTS;RAD. */
    private List<String[]> rows() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "OxyNotte/OxyNotte_ANONIM00A00A000A_" + day + ".txt");
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(log.toPath())) {
                // The -1 limit keeps trailing empty fields, so a row with blank last columns still
                // splits into every column. Lines without a semicolon, such as the profile header,
                // are skipped, and so is the DATE column header.
                if (line.contains(";") && !line.startsWith("DATE")) rows.add(line.split(";", -1));
            }
        } catch (java.io.IOException e) { /* no log yet */ }
        return rows;
    }

    private int count(int column) {
        // Blank fields are written as spaces, so isBlank rather than isEmpty decides whether a row
        // holds that reading.
        return (int) rows().stream().filter(r -> !r[column].isBlank()).count();
    }

    private String last(int column, int field) {
        List<String[]> rows = rows();
        // Walks from the newest row back and returns another field of the first row whose column
        // is filled; last(BAT, 5), for example, gives the volts from the latest battery row.
        for (int i = rows.size() - 1; i >= 0; i--) if (!rows.get(i)[column].isBlank()) return rows.get(i)[field].trim();
        return null;
    }

    @Test
    public void cycleLogsValidReadingsAndHrvOnlyWhenEnabled() throws Exception {
        start();
        // The first cycle writes one row per reading. HRV stays blank because ENABLE_HRV is not
        // set yet.
        await(() -> count(OXY) == 1);
        assertEquals(1, count(BAT)); assertEquals(1, count(BPM)); assertEquals(0, count(HRV));
        // The ring's 3950 mV appears in column 5 as 3,950.
        assertEquals("80", last(BAT, BAT)); assertEquals("3,950", last(BAT, 5));
        assertEquals("62", last(BPM, BPM)); assertEquals("96", last(OXY, OXY));

        // Second cycle with HRV on; 255 BPM and 0 SpO2 are no readings.
        prefs.edit().putBoolean("ENABLE_HRV", true).commit();
        SimulatedRing.heartRate = 255; SimulatedRing.spo2 = 0;
        // Waiting for a third battery row gives the new settings a full cycle. Only the HRV count
        // grows; BPM and OXY stay at 1 because 255 and 0 are not logged.
        await(() -> count(BAT) == 3);
        assertEquals("45", last(HRV, HRV));
        assertEquals(1, count(HRV)); assertEquals(1, count(BPM)); assertEquals(1, count(OXY));
    }

    @Test
    public void radarIndexFollowsRssiAndChargingSkipsSensors() throws Exception {
        start();
        // The index reported to the listener is also written to the RAD column of the log.
        await(() -> radar == 49);               // -77 dBm on the -40..-115 scale
        assertEquals("49", last(RAD, RAD));
        SimulatedRing.rssi = -30;
        await(() -> radar == 1);                // stronger than -40
        SimulatedRing.rssi = -120;
        await(() -> radar == 0);                // weaker than -115: no reading

        // Once the 105 level is logged, the test waits for one more battery row, a further full
        // cycle. No BPM or OXY rows may be added in it, and the listener must report 105 as its
        // index.
        SimulatedRing.batteryLevel = 105;       // charging
        await(() -> "105".equals(last(BAT, BAT)));
        int bpm = count(BPM), oxy = count(OXY), bat = count(BAT);
        await(() -> count(BAT) == bat + 1);
        assertEquals(bpm, count(BPM)); assertEquals(oxy, count(OXY));
        assertTrue(statuses.contains("In ricarica..."));
        assertEquals(105, radar);
    }

    @Test
    public void badMacIsRetriedAndOutOfRangeReconnectsWhenBack() throws Exception {
        // An address the Bluetooth adapter rejects gives no device, so the service reports the
        // retry status. It then picks up the corrected MAC from preferences.
        prefs.edit().putString("SELECTED_RING_MAC", "not-a-mac").commit();
        start();
        await(() -> statuses.contains("Errore Bluetooth. Riprovo..."));
        prefs.edit().putString("SELECTED_RING_MAC", "AA:BB:CC:DD:EE:01").commit();
        await(() -> statuses.contains("Sincronizzazione..."));

        SimulatedRing.setInRange(false);
        await(() -> statuses.contains("Scollegato"));
        // After the disconnect the listener is given 100 as its index.
        assertEquals(100, radar);
        statuses.clear();
        SimulatedRing.setInRange(true);         // the service's reconnect watchdog fires after 15 s
        await(() -> statuses.contains("Sincronizzazione..."));
    }

    @Test
    public void screenOrServiceGoneBeforeAnUpdateRuns() {
        prefs.edit().putString("SELECTED_RING_MAC", "not-a-mac").commit();
        start();
        statuses.clear();
        prefs.edit().putString("SELECTED_RING_MAC", "AA:BB:CC:DD:EE:01").commit();  // posts "Riconnessione..."
        OxyBackgroundService.removeListener();  // the screen leaves before it runs
        // Idling runs the posted update after the listener is gone; nothing may be recorded and
        // nothing may throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(statuses.isEmpty());
        service.destroy();
        service = null;
        // The test has no assert here: it passes if this preference change after destroy neither
        // restarts the service nor throws.
        prefs.edit().putString("SELECTED_RING_MAC", "AA:BB:CC:DD:EE:02").commit();  // the dead service stays down
    }

    @Test
    public void nightStartAndEndAreLoggedAndAskForTheMail() throws Exception {
        // WAS_NIGHT_STATE false lets the service see a change into night. The interval is set to
        // 60 first, so the later check shows it was rewritten to 40.
        prefs.edit().putBoolean("WAS_NIGHT_STATE", false).putInt("SPO2_INTERVAL", 60).commit();
        start();
        // Waits for a row whose column 5 reads 1111.
        await(() -> rows().stream().anyMatch(r -> r[5].trim().equals("1111")));
        assertEquals(40, prefs.getInt("SPO2_INTERVAL", 0));

        // Turning AUTO_NIGHT_MODE off ends the night. The test then expects a row with 9999 in
        // column 5, interval 120 and BIP_CAMPO cleared.
        prefs.edit().putBoolean("AUTO_NIGHT_MODE", false).putBoolean("BIP_CAMPO", true).commit();
        await(() -> rows().stream().anyMatch(r -> r[5].trim().equals("9999")));
        assertEquals(120, prefs.getInt("SPO2_INTERVAL", 0));
        assertFalse(prefs.getBoolean("BIP_CAMPO", true));
        List<Intent> mails = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly two broadcasts with ACTION_SEND_AUTO, both addressed to MidnightLogReceiver, are
        // expected across the two changes.
        assertEquals(2, mails.stream().filter(i -> "com.telvorix.OxyNotte.ACTION_SEND_AUTO".equals(i.getAction())
                && MidnightLogReceiver.class.getName().equals(i.getComponent().getClassName())).count());
    }

    @Test
    public void spo2AlarmOnlyBelowTheThreshold() throws Exception {
        // The alarm must start an activity only for SpO2 strictly below the 90 threshold: 90
        // starts none, while 89 starts MainActivity with TRIGGER_ALARM_VISUAL set.
        prefs.edit().putInt("ALARM_MODE", 2).putInt("ALARM_TYPE", 3).putInt("SPO2_ALARM_THRESHOLD", 90).commit();
        SimulatedRing.spo2 = 90;                // equal to the threshold: no alarm
        start();
        await(() -> count(OXY) == 1);
        // getNextStartedActivity removes the intent it returns, so the later call sees only
        // activities started after this check.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SimulatedRing.spo2 = 89;
        await(() -> count(OXY) == 2);
        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), alarm.getComponent().getClassName());
        assertTrue(alarm.getBooleanExtra("TRIGGER_ALARM_VISUAL", false));
    }
}
