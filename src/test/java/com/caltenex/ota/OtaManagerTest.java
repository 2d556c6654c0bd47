/*
 * Tests OtaManager firmware transfers against SimulatedRing, recording listener callbacks in two
 * lists: percentages in progress, and completion, error and bootloader events in events. Each test
 * starts a transfer and then idles the main looper, so every posted step runs before the
 * assertions. The @After hook clears the ring's received firmware so tests stay independent. The
 * cases are a plain image, a Goodix zip sent in two stages around a bootloader restart, a missing
 * file, and updateFromFile reached with no listener set.
 */
package com.caltenex.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.type.CRPOtaMcu;
import com.caltenex.ring.SimulatedRing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OtaManagerTest {

    /**
     * onProgressStarting records nothing, so progress holds only percentages and events holds only
     * completion, error and bootloader callbacks.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final CRPOtaListener listener = new CRPOtaListener() {
        public void onProgressStarting() { }
        public void onProgressChanged(int percent, float speed) { progress.add(percent); }
        public void onCompleted() { events.add("done"); }
        public void onError(int type, String msg) { events.add("error " + type); }
        public void onBootloadStarting() { events.add("starting"); }
        public void onBootloadComplete() { events.add("boot"); }
    };

    @After
    public void resetRing() {
        SimulatedRing.resetFirmware();
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // A fixed seed yields the same bytes on every run, so a given image size and seed is
        // repeatable.
        new Random(seed).nextBytes(b);
        return b;
    }

    private static File dir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    private void run(CRPOtaMcu mcu, File file) {
        OtaManager.getInstance().startOtaWithFile(mcu, file, listener);
        // idle() runs every task posted to the main looper, including ones queued by earlier
        // steps, so the whole transfer ends here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plainImageReachesTheRing() throws Exception {
        byte[] image = bytes(600, 1);
        File file = new File(dir(), "ring.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        run(CRPOtaMcu.PLATFORM_DIRECT, file);
        // The 600-byte image arrives in three steps, each reported as step*100/3 truncated: 33, 66
        // and 100.
        assertEquals(Arrays.asList(33, 66, 100), progress);
        assertEquals(Arrays.asList("done"), events);
        assertArrayEquals(image, SimulatedRing.receivedFirmware());
    }

    @Test
    public void goodixZipSendsBackupThenAppAfterBootloader() throws Exception {
        byte[] app = bytes(300, 2);
        File zip = new File(dir(), "update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The folder entry and the unrelated text file must be skipped when the zip is scanned
            // for images.
            out.putNextEntry(new ZipEntry("notes/"));    // a folder entry, then a file in it
            out.putNextEntry(new ZipEntry("notes/readme.txt"));
            out.write(bytes(10, 9));
            String[] names = {"ring_gr-A.bin", "ring_gr-B.bin", "gr5331_app.bin"};
            for (int i = 0; i < 3; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                // The entries are gr-A with 600 bytes, gr-B with 400 bytes, and the app image with
                // the 300 bytes compared at the end.
                out.write(i == 2 ? app : bytes(600 - 200 * i, i));
            }
        }
        run(CRPOtaMcu.PLATFORM_GOODIX, zip);
        // The ring runs bank A: gr-B (2 blocks) goes first, the app (2 blocks) once the bootloader is up.
        assertEquals(Arrays.asList(50, 100, 50, 100), progress);
        // Each of the two transfers reports "done", with the bootloader event between them.
        assertEquals(Arrays.asList("done", "boot", "done"), events);
        assertArrayEquals(app, SimulatedRing.receivedFirmware());
    }

    @Test
    public void missingFileReports17() {
        run(CRPOtaMcu.PLATFORM_GOODIX, new File(dir(), "none.zip"));
        // A file that does not exist ends in a single error callback of type 17, with no progress.
        assertEquals(Arrays.asList("error 17"), events);
    }

    @Test
    public void updateFromFileBeforeAnyStartHasNoListenerToTell() throws Exception {
        // The singleton keeps the listener from earlier tests, so it is cleared by reflection to
        // reproduce the state before any start call.
        Field field = OtaManager.class.getDeclaredField("listener");
        field.setAccessible(true);
        field.set(OtaManager.getInstance(), null);    // no start method has run yet
        OtaManager.getInstance().updateFromFile(new File(dir(), "none.zip"));
        shadowOf(Looper.getMainLooper()).idle();      // the bootloader connects; no app image is found
        // Nothing reaches the ring when no app image is found.
        assertEquals(0, SimulatedRing.receivedFirmware().length);
    }
}
