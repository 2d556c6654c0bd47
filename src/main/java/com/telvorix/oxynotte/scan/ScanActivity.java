/*
 * Scans over BLE for up to 20 seconds for devices whose name contains "R100", lists them with a
 * proximity index, and stores the MAC address the user taps before opening MainActivity. onCreate
 * calls controllaPermessiEAvvia, which either requests the missing runtime permissions or starts
 * scanning at once; onRequestPermissionsResult starts the scan only when every permission was
 * granted. The isScanning flag, shared by start, stop and the retry button, allows one scan at a
 * time. A scan ends through the library's onScanComplete, the CountDownTimer finishing, a device
 * tap or onDestroy, and every one of these goes through stopNativeScan.
 */
package com.telvorix.oxynotte.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltenex.ble.CRPBleClient;
import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.ble.scan.callback.CRPScanCallback;
import com.telvorix.oxynotte.MainActivity;
import com.telvorix.oxynotte.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Schermata di scansione con Radar di Prossimità.
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * This code links the permission dialog to onRequestPermissionsResult, which ignores results
     * carrying any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    private CountDownTimer scanTimer;
    private static final String TAG = "OxyNotte_Radar";

    private CRPBleClient mBleClient;
    private ScanResultsAdapter mAdapter;

    private ProgressBar progressBar;
    private TextView statusText;
    private Button btnRetryScan;

    /**
     * This is true from startNativeScan until stopNativeScan. It blocks a second scan, and it
     * makes a repeated stop call do nothing except enable the retry button.
     */
    private boolean isScanning = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = newBase.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE)
                .getString("APP_LANG", "it");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        setTitle(getString(R.string.scan_title));

        progressBar = findViewById(R.id.scanProgressBar);
        statusText = findViewById(R.id.scanStatusText);
        btnRetryScan = findViewById(R.id.btn_retry_scan);
        RecyclerView recyclerView = findViewById(R.id.rv_scan_results);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the repeated notifyItemChanged calls that RSSI updates trigger
        // just redraw the row without a change animation.
        recyclerView.setItemAnimator(null);

        // The scan and timer are stopped before the activity finishes, so neither can deliver a
        // callback afterwards.
        mAdapter = new ScanResultsAdapter(device -> {
            stopNativeScan();
            // IMPORTANTE: qui recuperiamo il MAC, non il nome!
            salvaMacEProcedi(device.getDevice().getAddress());
        });
        recyclerView.setAdapter(mAdapter);

        if (btnRetryScan != null) {
            btnRetryScan.setOnClickListener(v -> {
                // Taps are ignored while a scan runs; startNativeScan clears the adapter again
                // anyway.
                if (!isScanning) {
                    if (mAdapter != null) mAdapter.clear();
                    startNativeScan();
                }
            });
        }

        // The client is created before the permission check because startNativeScan returns at
        // once while mBleClient is null.
        mBleClient = CRPBleClient.create(this);
        controllaPermessiEAvvia();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("OxyNotte", "--- SCHERMATA: APERTA ScanActivity ---");
    }

    private void controllaPermessiEAvvia() {
        List<String> permissionsNeeded = new ArrayList<>();

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from Android 12 (API 31) on; fine
        // location is requested on every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        } else {
            startNativeScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            // An empty result array, which Android delivers when the request is cancelled, counts
            // as a denial.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            } else {
                allGranted = false;
            }
            if (allGranted) {
                startNativeScan();
            } else {
                // On denial no scan starts; only the message is shown and the progress bar is
                // hidden.
                runOnUiThread(() -> {
                    if (statusText != null) statusText.setText(getString(R.string.scan_perm_denied));
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                });
            }
        }
    }

    private void startNativeScan() {
        if (isScanning || mBleClient == null) return;

        isScanning = true;
        if (btnRetryScan != null) btnRetryScan.setEnabled(false);
        Log.i(TAG, "Avvio scansione forzato.");

        if (mAdapter != null) mAdapter.clear();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(20);
        }

        // The callbacks change the adapter and the status text only through runOnUiThread, so
        // views are touched on the UI thread whatever thread the library calls from. The 20000 ms
        // duration given to the library matches the timer below.
        mBleClient.scanDevice(new CRPScanCallback() {
            @Override
            public void onScanning(CRPScanDevice device) {
                if (device != null && device.getDevice() != null) {
                    String deviceName = device.getDevice().getName();
                    String mac = device.getDevice().getAddress();
                    int rssi = device.getRssi();

                    Log.d(TAG, "BLE Scan -> Nome: " + deviceName + " | MAC: " + mac + " | RSSI: " + rssi);

                    // The match ignores case, so a name such as "r100-x" passes, and unnamed
                    // devices are skipped; a device seen again replaces its row by MAC inside
                    // addDevice.
                    if (deviceName != null && deviceName.toUpperCase().contains("R100")) {
                        runOnUiThread(() -> {
                            mAdapter.addDevice(device);
                            if (statusText != null) statusText.setText(getString(R.string.scan_found));
                        });
                    }
                }
            }

            @Override
            public void onScanComplete(List<CRPScanDevice> results) {
                Log.i(TAG, "Scansione nativa completata. Trovati " + (results != null ? results.size() : 0) + " dispositivi.");
                // This path and the timer's onFinish can both reach gestisciFineScansione; the
                // second call finds isScanning false and only refreshes the status text.
                runOnUiThread(() -> gestisciFineScansione());
            }
        }, 20000);

        // The timer runs 20 s in 1 s ticks, and onTick shows whole seconds left, e.g. 14500 ms
        // left shows 14. A CountDownTimer built on the UI thread calls back there, so these
        // callbacks can touch views directly.
        scanTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (statusText != null) {
                    statusText.setText(getString(R.string.scan_searching, millisUntilFinished / 1000));
                }
            }
            @Override
            public void onFinish() {
                // Fermiamo la scansione
                gestisciFineScansione();
            }
        };
        scanTimer.start();
    }

    /**
     * Both the library scan and the timer are cancelled only while a scan is active; the retry
     * button is enabled in every case.
     */
    private void stopNativeScan() {
        if (isScanning && mBleClient != null) {
            isScanning = false;
            mBleClient.cancelScan();
            if (scanTimer != null) scanTimer.cancel();
        }
        if (btnRetryScan != null) btnRetryScan.setEnabled(true);
    }

    private void gestisciFineScansione() {
        stopNativeScan();
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        // The adapter holds only devices that passed the name filter, so a count of zero means no
        // matching device was seen.
        if (mAdapter.getItemCount() == 0) {
            if (statusText != null) statusText.setText(getString(R.string.scan_not_found));
        } else {
            if (statusText != null) statusText.setText(getString(R.string.scan_complete));
        }
    }

    private void salvaMacEProcedi(String macAddress) {
        // 1. Salviamo l'anello scelto dall'utente.
        SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so MainActivity can read the MAC right after it starts.
        prefs.edit().putString("SELECTED_RING_MAC", macAddress).apply();

        // 2. Lanciamo la MainActivity!
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing here means pressing back in MainActivity does not return to the scan screen.
        finish(); // Chiudiamo la schermata del radar
    }

    @Override
    protected void onDestroy() {
        // Stopping first ends the scan and timer before the views go away, so no late callback
        // updates a destroyed screen.
        stopNativeScan();
        super.onDestroy();
    }

}
