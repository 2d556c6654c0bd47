package com.telvorix.oxynotte;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.ring.SimulatedRing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The start: Robolectric plays the phone and this example plays the host and the ring. It launches
 * the launcher activity (so the real SampleApplication and MainActivity are created), runs the
 * service MainActivity started, lets the app measure the simulated ring for a few cycles at night,
 * then prints the main screen and the log the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Stored below as the chosen ring so that MainActivity stays open instead of sending the user
     * to ScanActivity.
     */
    private static final String RING_MAC = "C0:FF:EE:10:01:00";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps runtime permissions denied until a test grants them, so they are
        // granted before anything is launched.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // The chosen ring, and night all day long (start equal to end), so the rest is 3 s.
        app.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).edit()
                .putString("SELECTED_RING_MAC", RING_MAC)
                .putString("NIGHT_START", "00:00").putString("NIGHT_END", "00:00").commit();

        // The ring on the finger: example readings.
        SimulatedRing.reset();
        SimulatedRing.spo2 = 96;
        SimulatedRing.heartRate = 58;
        SimulatedRing.hrv = 42;
        SimulatedRing.batteryLevel = 81;
        SimulatedRing.batteryMillivolts = 3912;
        SimulatedRing.rssi = -66;
        SimulatedRing.firmwareVersion = "R100-1.0.7";
        SimulatedRing.setInRange(true);

        // The launcher is read from the manifest, so the example starts whatever activity the app
        // really declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so MainActivity has started the service by the
        // next line.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(launcher, launch).setup();

        // Robolectric only records the start request; the service is built here from that same
        // intent, with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<OxyBackgroundService> service =
                Robolectric.buildService(OxyBackgroundService.class, started).create().startCommand(0, 1);

        // Wall-clock wait of 16 s, about five 3 s rests. Each idle runs what the service threads
        // posted to the main looper.
        long end = System.currentTimeMillis() + 16000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        System.out.println("===== " + launcher.getSimpleName() + " =====");
        printTexts(screen.get().getWindow().getDecorView());

        // The CF the log name gets when no USER_CF is set. It must match OxyLogger's file name.
        String cf = "ANONIM00A00A000A";
        // Default locale here, as in MidnightLogReceiver, so the date part matches the logged
        // file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        File log = new File(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "OxyNotte"), "OxyNotte_" + cf + "_" + day + ".txt");
        System.out.println("===== " + log.getName() + " =====");
        System.out.println(log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "(no log)");

        // The service is destroyed first, and the static ring state is reset so it does not leak
        // into other runs.
        service.destroy();
        screen.pause().stop().destroy();
        SimulatedRing.reset();
    }

    /**
     * Prints depth-first and skips hidden subtrees and empty texts. Buttons are TextViews, so
     * their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
