/*
 * Tests ScanActivity with permissions granted through the shadow application and scan results fed
 * in by hand. found wraps a device in a ScanResult and hands it to every callback registered on
 * the adapter's LE scanner. It then idles the main looper so the list and status update. The tests
 * check which devices are listed, the status texts, what a tap saves and starts, and that no scan
 * callback remains after a tap or a timeout.
 */
package com.telvorix.oxynotte.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.oxynotte.MainActivity;
import com.telvorix.oxynotte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ScanActivity startGranted() {
        // All three permissions are granted before the activity is built, so setup leaves a scan
        // callback registered, as the later checks on getScanCallbacks expect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    private BluetoothLeScanner scanner() {
        return app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
    }

    private void found(String mac, String name, int rssi, ScanRecord record) {
        // The name is set on the device's shadow and is read back from the device the activity
        // receives.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, record, rssi, 0);
        // Every registered callback gets the same result, with callback type
        // CALLBACK_TYPE_ALL_MATCHES and timestamp 0.
        for (ScanCallback task : shadowOf(scanner()).getScanCallbacks()) task.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status(ScanActivity a) {
        return ((TextView) a.findViewById(R.id.scanStatusText)).getText().toString();
    }

    @Test
    public void r100IsListedWithRadarIndexAndTappingItSavesTheMac() {
        ScanActivity a = startGranted();
        // Only the device named R100 Anello may be listed. The second device, whose scan record is
        // null, must neither appear in the list nor break it.
        found("AA:BB:CC:DD:EE:01", "R100 Anello", -69, ScanRecord.parseFromBytes(new byte[0]));
        found("AA:BB:CC:DD:EE:02", "Telefono", -50, null);   // the platform may give no scan record
        RecyclerView list = a.findViewById(R.id.rv_scan_results);
        // RecyclerView creates view holders only during measure and layout; without them,
        // findViewHolderForAdapterPosition would find no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The second line shows the MAC, then the radar_value text for -69 dBm, which reads 50.
        assertEquals("AA:BB:CC:DD:EE:01 | " + a.getString(R.string.radar_value, 50),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(a.getString(R.string.scan_found), status(a));

        // A tap must save the MAC, start MainActivity, finish the screen and stop the scan, so no
        // callback stays registered.
        row.performClick();
        assertEquals("AA:BB:CC:DD:EE:01", app.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).getString("SELECTED_RING_MAC", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(scanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void nothingFoundAndDeniedPermissionsShowTheirTexts() {
        ScanActivity a = startGranted();
        // Advancing the looper 21 s must let the scan end with nothing found. The status then
        // reads scan_not_found and the scan callback is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(a.getString(R.string.scan_not_found), status(a));
        assertTrue(shadowOf(scanner()).getScanCallbacks().isEmpty());

        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ScanActivity denied = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Code 100 with a denial is passed straight to onRequestPermissionsResult, which must show
        // scan_perm_denied.
        denied.onRequestPermissionsResult(100, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.scan_perm_denied), status(denied));
    }
}
