/*
 * Shows an about screen with device, app, ring and build details read from Build, PackageManager
 * and the shared OxyNotte_Prefs store, and offers three actions: forget the ring, open the Play
 * internal test, or download the APK from the web. The web path runs avviaDownloadApk, which
 * enqueues a DownloadManager request and hands its id to monitoraDownload. That method polls the
 * download's row once a second on the main thread and updates the progress widgets, and on success
 * it calls installaApk with the same id. Both update buttons stay disabled from the click until
 * the poll ends, whichever way it ends.
 */
package com.telvorix.oxynotte;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvorix.oxynotte.scan.ScanActivity;

import java.io.File;
import java.util.Locale;

public class InfoAbout extends AppCompatActivity {

    private static final String TAG = "OxyNotte";

    // [INFO: Riferimenti UI per gestire il feedback di aggiornamento Over-The-Air web]
    private LinearLayout layoutProgressOta;
    /**
     * Kept as fields rather than locals because the download poll updates them after onCreate
     * returns; each may be null if the layout lacks its id, so every use is guarded.
     */
    private TextView textProgressOta;
    private ProgressBar progressBarOta;
    private Button btnUpdateAppWeb;
    private Button btnUpdateAppGoogle;

    // [INFO: URL per l'aggiornamento APK]
    private static final String URL_VERSION_TXT = "https://www.downloads.example/apps/OxyNotte/versione.txt";
    private static final String URL_APK_FILE    = "https://downloads.example/apps/OxyNotte/OxyNotte.apk";
    
    // [INFO: URL del test interno su Google Play]
    private static final String URL_GOOGLE_TEST = "https://play.google.com/apps/internaltest/YOUR_INTERNAL_TEST_ID";

    // [INFO: Applica al contesto la lingua salvata nelle preferenze]
    @Override
    protected void attachBaseContext(Context newBase) {
        // Must run before super.attachBaseContext so that every getString in onCreate already
        // resolves against the chosen language; without a stored APP_LANG the screen falls back to
        // Italian.
        SharedPreferences prefs = newBase.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        String lang = prefs.getString("APP_LANG", "it"); 
        Locale locale = new Locale(lang);
        // Changes the default locale for the whole process, not just this screen.
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Log.i(TAG, "[UI-INFO] Apertura InfoActivity.");

        // [INFO: Collegamento widget diagnostici e di servizio]
        TextView textPhoneModel     = findViewById(R.id.textPhoneModel);
        TextView textAndroidVersion = findViewById(R.id.textAndroidVersion);
        TextView textBoardHardware  = findViewById(R.id.textBoardHardware);
        TextView textAppRelease     = findViewById(R.id.textAppRelease);
        TextView textMacAddress     = findViewById(R.id.textMacAddress);
        TextView textFirmware       = findViewById(R.id.textFirmware);
        TextView textBleName        = findViewById(R.id.textBleName);
        TextView textBleBond        = findViewById(R.id.textBleBond);
        TextView textBleType        = findViewById(R.id.textBleType);
        TextView textBleSdk         = findViewById(R.id.textBleSdk);
        TextView textCompileSdk     = findViewById(R.id.textCompileSdk);
        TextView textTargetSdk      = findViewById(R.id.textTargetSdk);
        TextView textMinSdk         = findViewById(R.id.textMinSdk);
        TextView textAgpVersion     = findViewById(R.id.textAgpVersion);

        layoutProgressOta = findViewById(R.id.layout_progress_ota);
        textProgressOta = findViewById(R.id.text_progress_ota);
        progressBarOta = findViewById(R.id.progress_bar_ota);
        btnUpdateAppWeb = findViewById(R.id.btn_update_app_web);
        btnUpdateAppGoogle = findViewById(R.id.btn_update_app_google);
        Button btnDisconnect        = findViewById(R.id.btn_disconnect_about);

        // [INFO: Listener aggiornamento OTA via web]
        if (btnUpdateAppWeb != null) {
            btnUpdateAppWeb.setOnClickListener(v -> avviaDownloadApk());
        }

        // [INFO: Listener apertura del test interno su Google Play]
        if (btnUpdateAppGoogle != null) {
            btnUpdateAppGoogle.setOnClickListener(v -> apriGooglePlayTest());
        }

        // Also captured by the disconnect listener below, which edits this same store.
        SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);

        // [INFO: Popolamento dei campi diagnostici con le etichette localizzate]
        if (textPhoneModel != null) {
            // Each field is a localized label with the raw value appended; the manufacturer is
            // upper-cased before the model.
            textPhoneModel.setText(getString(R.string.about_phone) + Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL);
        }
        if (textAndroidVersion != null) {
            textAndroidVersion.setText(getString(R.string.about_os) + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        }
        if (textBoardHardware != null) {
            textBoardHardware.setText(getString(R.string.about_board) + Build.BOARD + " / " + Build.HARDWARE);
        }
        if (textAppRelease != null) {
            try {
                // Flag 0 asks for no extra package data; only versionName is shown, and a lookup
                // failure shows the unknown-release label instead.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                textAppRelease.setText(getString(R.string.about_app_rel) + pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                textAppRelease.setText(getString(R.string.about_app_rel_unknown));
            }
        }
        if (textMacAddress != null) {
            // Shows the stored ring address, or the placeholder when no ring has been chosen or
            // after a disconnect removed the key.
            textMacAddress.setText(getString(R.string.about_mac) + prefs.getString("SELECTED_RING_MAC", AppConfig.DEFAULT_MAC));
        }
        
        if (textFirmware != null) {
            textFirmware.setText(getString(R.string.about_fw) + prefs.getString("RING_FIRMWARE_VERSION", AppConfig.DEFAULT_FW));
        }
        
        if (textBleName != null) {
            // BLE_NAME, BLE_BOND and BLE_TYPE are only read here; each shows -- until something
            // has stored it.
            textBleName.setText(getString(R.string.about_ble_name) + prefs.getString("BLE_NAME", "--"));
        }
        if (textBleBond != null) {
            textBleBond.setText(getString(R.string.about_ble_bond) + prefs.getString("BLE_BOND", "--"));
        }
        if (textBleType != null) {
            textBleType.setText(getString(R.string.about_ble_type) + prefs.getString("BLE_TYPE", "--"));
        }
        if (textBleSdk != null) {
            textBleSdk.setText(getString(R.string.about_ble_sdk));
        }
        if (textCompileSdk != null) {
            // Compile SDK and plugin version are fixed literals, while target and minimum SDK
            // below are read from ApplicationInfo at runtime.
            textCompileSdk.setText(getString(R.string.about_compile_sdk) + "35");
        }
        if (textTargetSdk != null) {
            textTargetSdk.setText(getString(R.string.about_target_sdk) + getApplicationInfo().targetSdkVersion);
        }
        if (textMinSdk != null) {
            textMinSdk.setText(getString(R.string.about_min_sdk) + getApplicationInfo().minSdkVersion);
        }
        if (textAgpVersion != null) {
            textAgpVersion.setText(getString(R.string.about_agp) + "8.13.2");
        }

        // [INFO: Listener disconnessione forzata dall'interfaccia di supporto che resetta la memoria]
        if (btnDisconnect != null) {
            btnDisconnect.setOnClickListener(v -> {
                // Only the address and firmware keys are removed; the BLE name, bond and type
                // entries remain. apply updates the in-memory values at once and writes to disk in
                // the background.
                prefs.edit().remove("SELECTED_RING_MAC").remove("RING_FIRMWARE_VERSION").apply();

                Intent serviceIntent = new Intent(InfoAbout.this, OxyBackgroundService.class);
                // Stops OxyBackgroundService so it does not keep running after the ring is
                // forgotten.
                stopService(serviceIntent);

                if (textMacAddress != null) {
                    textMacAddress.setText(getString(R.string.about_mac) + AppConfig.DEFAULT_MAC);
                }
                
                Toast.makeText(InfoAbout.this, getString(R.string.toast_disconnected), Toast.LENGTH_SHORT).show();
                
                // Opens the scan screen and finishes this one, so Back does not return to a screen
                // showing a forgotten ring.
                Intent intent = new Intent(InfoAbout.this, ScanActivity.class);
                startActivity(intent);
                finish();
            });
        }

        Button btnCloseInfo = findViewById(R.id.btn_close_info);
        if (btnCloseInfo != null) {
            btnCloseInfo.setOnClickListener(v -> finish());
        }
    }

    // [INFO: Apre il link del test interno su Google Play]
    private void apriGooglePlayTest() {
        try {
            // Any failure, such as no app able to handle the VIEW intent, is caught and reported
            // with a toast instead of crashing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_GOOGLE_TEST));
            // [INFO: Nessun pacchetto impostato: il link viene aperto dall'app di sistema disponibile]
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Errore apertura link Google Play Test: " + e.getMessage());
            Toast.makeText(this, "Impossibile aprire il link", Toast.LENGTH_SHORT).show();
        }
    }

    // [INFO: Scaricamento web Over-The-Air dell'APK]
    private void avviaDownloadApk() {
        // Both update buttons are disabled so a second download cannot be started while one runs;
        // every exit of the poll, and the catch below, enables them again.
        if (btnUpdateAppWeb != null) btnUpdateAppWeb.setEnabled(false);
        if (btnUpdateAppGoogle != null) btnUpdateAppGoogle.setEnabled(false);
        if (layoutProgressOta != null) layoutProgressOta.setVisibility(View.VISIBLE);
        if (progressBarOta != null) progressBarOta.setProgress(0);
        // ota_downloading is a format string taking the percentage, here starting at 0.
        if (textProgressOta != null) textProgressOta.setText(getString(R.string.ota_downloading, 0));

        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(URL_APK_FILE);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(getString(R.string.ota_title));
            request.setDescription(getString(R.string.ota_desc));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The file name is fixed, so each download targets the same OxyNotte.apk in the public
            // Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "OxyNotte.apk");

            // [INFO: Pulisce installer vecchio sul disco se già presente per evitare accumuli indesiderati]
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "OxyNotte.apk");
            if (file.exists()) {
                file.delete();
            }

            // The returned id is the only link to this download; the poll and the install both
            // look it up by this id.
            long downloadId = downloadManager.enqueue(request);
            monitoraDownload(downloadManager, downloadId);

        } catch (Exception e) {
            // If enqueue fails nothing is polled, so the buttons are re-enabled here; the progress
            // panel stays visible.
            Log.e(TAG, "Errore avvio download: " + e.getMessage());
            Toast.makeText(this, getString(R.string.ota_error_start), Toast.LENGTH_SHORT).show();
            if (btnUpdateAppWeb != null) btnUpdateAppWeb.setEnabled(true);
            if (btnUpdateAppGoogle != null) btnUpdateAppGoogle.setEnabled(true);
        }
    }

    /**
     * Polls the download's row every second, starting one second after enqueue, on the main looper
     * so the views can be touched directly. The runnable reschedules itself until the download
     * succeeds, fails or disappears, or until the activity is destroyed.
     */
    private void monitoraDownload(DownloadManager manager, long downloadId) {
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling ends with the screen.
                if (isDestroyed()) return;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = manager.query(query);

                if (cursor != null && cursor.moveToFirst()) {
                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int bytesDownloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int bytesTotalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                    // getColumnIndex gives -1 for an absent column; if any is missing, this row is
                    // ignored and the poll simply tries again.
                    if (statusIndex >= 0 && bytesDownloadedIndex >= 0 && bytesTotalIndex >= 0) {
                        int status = cursor.getInt(statusIndex);
                        long bytesDownloaded = cursor.getLong(bytesDownloadedIndex);
                        long bytesTotal = cursor.getLong(bytesTotalIndex);

                        // The total size is reported as -1 while unknown, so no percentage is
                        // shown and no division by zero happens; e.g. 3,500,000 of 7,000,000 bytes
                        // gives 350,000,000 / 7,000,000 = 50.
                        if (bytesTotal > 0) {
                            // Multiplying as long before dividing keeps precision and avoids int
                            // overflow for large files.
                            int progress = (int) ((bytesDownloaded * 100) / bytesTotal);
                            if (progressBarOta != null) progressBarOta.setProgress(progress);
                            if (textProgressOta != null) {
                                textProgressOta.setText(getString(R.string.ota_downloading, progress));
                            }
                        }

                        // The cursor is closed before handing off to the installer, and returning
                        // without reposting ends the poll.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            if (textProgressOta != null) {
                                textProgressOta.setText(getString(R.string.ota_completed));
                            }
                            cursor.close();
                            installaApk(manager, downloadId);
                            if (btnUpdateAppWeb != null) btnUpdateAppWeb.setEnabled(true);
                            if (btnUpdateAppGoogle != null) btnUpdateAppGoogle.setEnabled(true);
                            return;
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            if (textProgressOta != null) {
                                textProgressOta.setText(getString(R.string.ota_error_download));
                            }
                            cursor.close();
                            if (btnUpdateAppWeb != null) btnUpdateAppWeb.setEnabled(true);
                            if (btnUpdateAppGoogle != null) btnUpdateAppGoogle.setEnabled(true);
                            return;
                        }
                    }
                    // Pending, running or paused: close this cursor and fall through to poll again
                    // in a second.
                    cursor.close();
                } else {
                    // The download was cancelled or removed: no row is left to wait for.
                    if (cursor != null) cursor.close();
                    if (textProgressOta != null) {
                        textProgressOta.setText(getString(R.string.ota_error_download));
                    }
                    if (btnUpdateAppWeb != null) btnUpdateAppWeb.setEnabled(true);
                    if (btnUpdateAppGoogle != null) btnUpdateAppGoogle.setEnabled(true);
                    return;
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Asks DownloadManager for a content URI of the finished file and opens it with the APK MIME
     * type; the read-permission grant lets the installer app open that URI. A null URI, or any
     * exception from starting the installer, is reported with a toast.
     */
    private void installaApk(DownloadManager manager, long downloadId) {
        try {
            Uri downloadedFileUri = manager.getUriForDownloadedFile(downloadId);
            if (downloadedFileUri != null) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(downloadedFileUri, "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(installIntent);
            } else {
                Toast.makeText(this, getString(R.string.ota_error_file), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore installazione: " + e.getMessage());
            Toast.makeText(this, getString(R.string.ota_error_install), Toast.LENGTH_SHORT).show();
        }
    }
}
