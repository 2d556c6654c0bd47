/*
 * Runs the main screen. On creation it always starts OxyBackgroundService in the foreground. If no
 * ring MAC is stored, it then opens ScanActivity and finishes before binding any view. Otherwise
 * it wires the buttons, and while resumed it registers mostraDati as the service's static
 * listener, which it removes again on pause. The visual SpO2 alarm panel is shown when the
 * launching intent or a later single-top intent carries TRIGGER_ALARM_VISUAL. Silencing hides the
 * panel and sends ACTION_SILENCE_ALARM to the service. Strings come from the language stored in
 * APP_LANG, applied in attachBaseContext.
 */
package com.telvorix.oxynotte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.telvorix.oxynotte.scan.ScanActivity;

import java.util.Locale;

/**
 * Schermata principale: avvia il servizio, mostra gli ultimi dati dell'anello e l'allarme visivo SpO2.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "OxyNotte";

    private TextView txtStatus, txtSpo2, txtBpm, txtHrv, txtBattery, txtInterval, txtVolts, txtRadar;
    private LinearLayout layoutAlarm;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read before any resource is used, with "it" when APP_LANG is unset;
        // Locale.setDefault also changes the process-wide default, so later Locale.getDefault()
        // calls, such as date formats, follow it.
        String lang = newBase.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).getString("APP_LANG", "it");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        // Wrapping the base context makes every getString and layout inflation in this activity
        // resolve against the chosen locale.
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.i(TAG, "[UI-MAIN] Apertura MainActivity.");

        // Il servizio parte sempre: senza anello scelto attende il MAC con il suo watchdog di ricerca
        ContextCompat.startForegroundService(this, new Intent(this, OxyBackgroundService.class));

        SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", MODE_PRIVATE);
        // A missing key and an empty value both lead here; the view fields stay null after
        // finish(), which is why onResume tests txtStatus.
        if (prefs.getString("SELECTED_RING_MAC", "").isEmpty()) {
            Log.i(TAG, "[UI-MAIN] Nessun anello scelto: apertura ScanActivity.");
            startActivity(new Intent(this, ScanActivity.class));
            finish();
            return;
        }

        txtStatus = findViewById(R.id.txt_status);
        txtSpo2 = findViewById(R.id.txt_spo2);
        txtBpm = findViewById(R.id.txt_bpm);
        txtHrv = findViewById(R.id.txt_hrv);
        txtBattery = findViewById(R.id.txt_battery);
        txtInterval = findViewById(R.id.txt_interval);
        txtVolts = findViewById(R.id.txt_volts);
        txtRadar = findViewById(R.id.txt_radar);
        layoutAlarm = findViewById(R.id.layout_alarm);

        Button btnSettings = findViewById(R.id.btn_settings);
        Button btnTimeConfig = findViewById(R.id.btn_time_config);
        Button btnLogView = findViewById(R.id.btn_log_view);
        Button btnSilenceAlarm = findViewById(R.id.btn_silence_alarm);

        btnSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        btnTimeConfig.setOnClickListener(v -> startActivity(new Intent(this, TimeConfigActivity.class)));
        btnLogView.setOnClickListener(v -> startActivity(new Intent(this, activity_display_datalog.class)));

        // The panel is hidden at once on the screen, without waiting for the service to handle the
        // action.
        btnSilenceAlarm.setOnClickListener(v -> {
            Log.i(TAG, "[UI-MAIN] Allarme SpO2 silenziato dall'utente.");
            Intent intent = new Intent(this, OxyBackgroundService.class);
            intent.setAction("ACTION_SILENCE_ALARM");
            startService(intent);
            layoutAlarm.setVisibility(View.GONE);
        });

        // This runs after layoutAlarm is bound, because mostraAllarmeSeRichiesto dereferences it
        // when the flag is set.
        mostraAllarmeSeRichiesto(getIntent());
    }

    // Il servizio riapre questa schermata SINGLE_TOP: se e' gia' in cima arriva qui
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this newest one rather
        // than the launching one.
        setIntent(intent);
        mostraAllarmeSeRichiesto(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (txtStatus == null) return; // Chiusa in onCreate per aprire la ricerca anello
        // The service calls mostraDati only while this screen is resumed; the request makes it
        // push the last known values, so fields show "--" or the latest reading instead of their
        // layout defaults.
        OxyBackgroundService.setListener(this::mostraDati);
        OxyBackgroundService.richiediUltimiDati();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the listener keeps the service from writing into views of a screen that is no
        // longer in front.
        OxyBackgroundService.removeListener();
    }

    private void mostraAllarmeSeRichiesto(Intent intent) {
        if (intent != null && intent.getBooleanExtra("TRIGGER_ALARM_VISUAL", false)) {
            Log.w(TAG, "[UI-MAIN] Allarme visivo SpO2 mostrato.");
            layoutAlarm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each int uses -1 for "no value yet"; the service supplies all eight fields on every call, so
     * the whole screen is rewritten each time.
     */
    private void mostraDati(String status, int spo2, int heartRate, int hrv, int battery, int interval, int batMv, int obstacleIndex) {
        txtStatus.setText(getString(R.string.main_status) + status);
        txtSpo2.setText(getString(R.string.main_spo2) + valore(spo2));
        txtBpm.setText(getString(R.string.main_bpm) + valore(heartRate));
        txtHrv.setText(getString(R.string.main_hrv) + valore(hrv));
        txtBattery.setText(getString(R.string.main_battery) + valore(battery));
        txtInterval.setText(getString(R.string.main_interval) + valore(interval));
        // Millivolt in volt con la virgola, come li scrive OxyLogger (es. 3,850)
        txtVolts.setText(getString(R.string.main_volts) + (batMv == -1 ? "--" : String.format(Locale.US, "%.3f", batMv / 1000.0).replace('.', ',')));

        // Indice radar: 1..99 segnale, 0 e 100 nessun valore, oltre 100 l'anello e' in ricarica
        if (obstacleIndex > 100) {
            // For example, an index of 105 shows the charging text instead of a number.
            txtRadar.setText(getString(R.string.main_radar_charging));
        } else if (obstacleIndex >= 1 && obstacleIndex <= 99) {
            txtRadar.setText(getString(R.string.radar_value, obstacleIndex));
        } else {
            // Besides 0 and 100, any negative index also lands here.
            txtRadar.setText(getString(R.string.main_radar_none));
        }
    }

    /**
     * Only -1 becomes "--"; any other value, including other negatives, is printed as it is.
     */
    private String valore(int v) {
        return v == -1 ? "--" : String.valueOf(v);
    }
}
