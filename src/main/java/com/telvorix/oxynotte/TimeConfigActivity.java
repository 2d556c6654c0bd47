/*
 * Lets the user switch automatic night mode on or off and choose its start and end times, all kept
 * in the "OxyNotte_Prefs" shared preferences. attachBaseContext applies the stored language before
 * the layout is inflated. onResume reads the current flag and times back into the buttons. Each
 * toggle or picker choice is written at once with apply(), so the close button only has to finish
 * the activity. Times are stored as zero-padded "%02d:%02d" strings and split on ":" when the
 * picker reopens.
 */
package com.telvorix.oxynotte;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class TimeConfigActivity extends AppCompatActivity {

    private static final String TAG = "OxyNotte";
    
    private SharedPreferences prefs;
    
    private Button btnAutoOn;
    private Button btnAutoOff;
    private Button btnTimeStart;
    private Button btnTimeEnd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The prefs field is not set yet at this point, so the file is opened straight from the
        // incoming context; "it" is used when no language has been stored.
        SharedPreferences localPrefs = newBase.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        String lang = localPrefs.getString("APP_LANG", "it");
        
        Locale locale = new Locale(lang);
        // Changing the default locale also affects the Locale.getDefault() used to format the
        // picked time.
        Locale.setDefault(locale);
        // The current configuration is copied so that only the locale changes; wrapping the base
        // context makes strings such as the time prefixes resolve in that language.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_config);

        Log.i(TAG, "[UI-TIME] Apertura TimeConfigActivity.");

        // This must be assigned before onResume runs, because onResume reads from it.
        prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);

        btnAutoOn = findViewById(R.id.btn_auto_on);
        btnAutoOff = findViewById(R.id.btn_auto_off);
        btnTimeStart = findViewById(R.id.btn_time_start);
        btnTimeEnd = findViewById(R.id.btn_time_end);
        Button btnClose = findViewById(R.id.btn_close_time_config);

        btnAutoOn.setOnClickListener(v -> impostaAutomazione(true));
        btnAutoOff.setOnClickListener(v -> impostaAutomazione(false));

        btnTimeStart.setOnClickListener(v -> mostraTimePicker(true));
        btnTimeEnd.setOnClickListener(v -> mostraTimePicker(false));

        // No save step is needed here, since every choice was already persisted when it was made.
        btnClose.setOnClickListener(v -> {
            Log.i(TAG, "[UI-TIME] Uscita e salvataggio configurazione tempi.");
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default is true, so automation counts as on until the user turns it off.
        boolean isAttivo = prefs.getBoolean("AUTO_NIGHT_MODE", true);
        aggiornaGraficaPulsantiAttivazione(isAttivo);
        aggiornaTestiOrari();
    }

    private void impostaAutomazione(boolean attiva) {
        Log.i(TAG, "[UI-TIME] Automazione notturna impostata su: " + attiva);
        prefs.edit().putBoolean("AUTO_NIGHT_MODE", attiva).apply();
        // The buttons are refreshed from the argument rather than reread, because apply() writes
        // asynchronously.
        aggiornaGraficaPulsantiAttivazione(attiva);
    }

    private void aggiornaGraficaPulsantiAttivazione(boolean isAttivo) {
        if (isAttivo) {
            btnAutoOn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFEB3B")));
            btnAutoOn.setTextColor(Color.parseColor("#000000"));
            
            btnAutoOff.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F5F5F5")));
            btnAutoOff.setTextColor(Color.parseColor("#424242"));
        } else {
            btnAutoOff.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFEB3B")));
            btnAutoOff.setTextColor(Color.parseColor("#000000"));
            
            btnAutoOn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F5F5F5")));
            btnAutoOn.setTextColor(Color.parseColor("#424242"));
        }
        
        // Disabling the time buttons stops the pickers from opening while automation is off.
        btnTimeStart.setEnabled(isAttivo);
        btnTimeEnd.setEnabled(isAttivo);
        // Dim the time buttons while the automation is off
        float alpha = isAttivo ? 1.0f : 0.5f;
        btnTimeStart.setAlpha(alpha);
        btnTimeEnd.setAlpha(alpha);
    }

    private void aggiornaTestiOrari() {
        String startStr = prefs.getString("NIGHT_START", "23:00");
        String endStr = prefs.getString("NIGHT_END", "07:00");
        // With nothing stored, the start button shows its prefix followed by "23:00".
        btnTimeStart.setText(getString(R.string.time_start_prefix) + startStr);
        btnTimeEnd.setText(getString(R.string.time_end_prefix) + endStr);
    }

    private void mostraTimePicker(boolean isStart) {
        String currTime = prefs.getString(isStart ? "NIGHT_START" : "NIGHT_END", isStart ? "23:00" : "07:00");
        // These values cover a failed parse. For a stored "7", the hour parses as 7, but index 1
        // throws and is caught, leaving m at 0.
        int h = 23, m = 0;
        try {
            h = Integer.parseInt(currTime.split(":")[0]);
            m = Integer.parseInt(currTime.split(":")[1]);
        } catch (Exception e) {
            Log.w(TAG, "[UI-TIME] Errore parse orario, fallback a default.");
        }

        // The last argument selects a 24-hour view. Picking 6 and 5 stores "06:05" under the key
        // chosen by isStart, then refreshes both labels.
        TimePickerDialog dialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
            Log.i(TAG, "[UI-TIME] Impostato orario " + (isStart ? "INIZIO" : "FINE") + ": " + timeFormatted);
            prefs.edit().putString(isStart ? "NIGHT_START" : "NIGHT_END", timeFormatted).apply();
            aggiornaTestiOrari();
        }, h, m, true);
        dialog.show();
    }
}
