/*
 * Shows the monitoring settings and saves every choice in the OxyNotte_Prefs preferences. onCreate
 * resets ALARM_MODE to 0, disables the alarm and threshold buttons and attaches the click
 * listeners; each listener writes its key and then repaints its button group. onResume first
 * applies the night rule, which can force SPO2_INTERVAL to 40 and lock the interval buttons, and
 * only then reads the saved values and repaints each group. The alarm and threshold buttons are
 * painted grey whatever value is saved.
 */
package com.telvorix.oxynotte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "OxyNotte";
    /**
     * Set in onCreate and then read in onResume and in every listener, so it is non-null whenever
     * they run.
     */
    private SharedPreferences prefs;

    /**
     * These fields, like btnBack, are dereferenced without null checks, so the layout must define
     * all their ids or onCreate fails.
     */
    private Button btnAlarm1, btnAlarm2, btnAlarm3, btnAlarmOnOff;
    private Button btnThresh85, btnThresh80, btnThreshCustom;
    private Button btnTime40, btnTime60, btnTime120;
    private Button btnHrvOn, btnHrvOff; // <-- Bottoni per l'HRV

    private Button btnBleAlertOnOff;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the same locale injection as the project info screen: APP_LANG, default "it",
        // becomes the process default and the locale of this activity's context before any view
        // exists.
        String lang = newBase.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).getString("APP_LANG", "it");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.settings_title));

        Log.i(TAG, "[UI-SETTINGS] Apertura SettingsActivity.");

        prefs = getSharedPreferences("OxyNotte_Prefs", MODE_PRIVATE);

        // 0. PULIZIA: Forza l'allarme spento a ogni apertura della schermata
        prefs.edit().putInt("ALARM_MODE", 0).remove("ALARM_ENABLED").apply();

        // Inizializzazione Pulsanti
        btnAlarm1 = findViewById(R.id.btn_alarm1);
        btnAlarm2 = findViewById(R.id.btn_alarm2);
        btnAlarm3 = findViewById(R.id.btn_alarm3);
        btnAlarmOnOff = findViewById(R.id.btn_alarm_onoff);
        btnThresh85 = findViewById(R.id.btn_thresh_85);
        btnThresh80 = findViewById(R.id.btn_thresh_80);
        btnThreshCustom = findViewById(R.id.btn_thresh_custom);
        btnTime40 = findViewById(R.id.btn_time_40);
        btnTime60 = findViewById(R.id.btn_time_60);
        btnTime120 = findViewById(R.id.btn_time_120);

        // --- BIND HRV ---
        btnHrvOn = findViewById(R.id.btn_hrv_on);
        btnHrvOff = findViewById(R.id.btn_hrv_off);

        // The local buttons from here on may be missing from the layout; each one is null-checked
        // before a listener is attached.
        Button btnHrvInfo = findViewById(R.id.btn_hrv_info);

        btnBleAlertOnOff = findViewById(R.id.btn_ble_alert_onoff);

        Button btnGotoConfig = findViewById(R.id.btn_goto_config);
        Button btnGotoDisclaimer = findViewById(R.id.btn_goto_disclaimer);
        Button btnGotoIlProgetto = findViewById(R.id.btn_goto_il_progetto);
        Button btnAbout = findViewById(R.id.btn_about);

        Button btnBack = findViewById(R.id.btn_back);

        // SPEGNIMENTO LOGICO ALLARMI: Rendi disabilitati i pulsanti di allarme e soglia
        btnAlarm1.setEnabled(false);
        // Disabled buttons receive no clicks, so the listeners attached to these buttons below do
        // not run; nothing in this class enables them again.
        btnAlarm2.setEnabled(false);
        btnAlarm3.setEnabled(false);
        btnAlarmOnOff.setEnabled(false);
        btnThresh85.setEnabled(false);
        btnThresh80.setEnabled(false);
        btnThreshCustom.setEnabled(false);

        // 1. NAVIGAZIONE SOTTO-MENU
        if (btnGotoConfig != null) {
            // Each navigation button starts another activity and leaves this one on the back
            // stack, so coming back runs onResume and a full repaint.
            btnGotoConfig.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, UserProfileActivity.class)));
        }

        if (btnGotoDisclaimer != null) {
            btnGotoDisclaimer.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, WarningActivity.class)));
        }

        // 2. LISTENERS DI CLICK (Aggiornano il salvataggio e la grafica)
        btnAlarm1.setOnClickListener(v -> { prefs.edit().putInt("ALARM_TYPE", 1).apply(); aggiornaGraficaAllarmi(1); });
        // The alarm type is saved as 1, 2 or 3 under ALARM_TYPE; the repaint ignores the value and
        // keeps all three buttons grey.
        btnAlarm2.setOnClickListener(v -> { prefs.edit().putInt("ALARM_TYPE", 2).apply(); aggiornaGraficaAllarmi(2); });
        btnAlarm3.setOnClickListener(v -> { prefs.edit().putInt("ALARM_TYPE", 3).apply(); aggiornaGraficaAllarmi(3); });

        // Cycles ALARM_MODE through 0, 1 and 2: from 2, (2 + 1) % 3 gives 0. The repaint shows OFF
        // whatever state is saved.
        btnAlarmOnOff.setOnClickListener(v -> {
            // Ciclo a 3 stati
            int currentState = prefs.getInt("ALARM_MODE", 0); // Default spento
            int newState = (currentState + 1) % 3; // Cicla tra 0, 1, 2

            prefs.edit().putInt("ALARM_MODE", newState).apply();
            aggiornaGraficaAlarmOnOff(newState);
        });

        // Fixed thresholds write SPO2_ALARM_THRESHOLD without touching CUSTOM_THRESHOLD, so the
        // dialog still offers the last custom value.
        btnThresh85.setOnClickListener(v -> { prefs.edit().putInt("SPO2_ALARM_THRESHOLD", 85).apply(); aggiornaGraficaSoglia(85); });
        btnThresh80.setOnClickListener(v -> { prefs.edit().putInt("SPO2_ALARM_THRESHOLD", 80).apply(); aggiornaGraficaSoglia(80); });

        // 3. LISTENER POPUP "VAR" (Input dinamico per la soglia variabile)
        btnThreshCustom.setOnClickListener(v -> {
            // The dialog is built again on each click, so it always starts from the saved custom
            // value.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.settings_custom_thresh_title));

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setGravity(Gravity.CENTER);

            // Mostra il valore variabile salvato nel telefono se hai già utilizzato questo bottone in precedenza
            int currentCustom = prefs.getInt("CUSTOM_THRESHOLD", 75);
            // With nothing saved the field shows 75, the same default onResume uses for
            // SPO2_ALARM_THRESHOLD.
            input.setText(String.valueOf(currentCustom));

            builder.setView(input);

            builder.setPositiveButton(getString(R.string.settings_custom_thresh_ok), (dialog, which) -> {
                try {
                    // An empty or non-numeric entry makes parseInt throw; the catch below swallows
                    // the exception, so the dialog closes and nothing is saved.
                    int val = Integer.parseInt(input.getText().toString().trim());

                    // Paracadute di sicurezza: valori accettati tra 50 e 99
                    if (val >= 50 && val <= 99) {
                        // The entry is stored both as the remembered custom value and as the
                        // active threshold, in two separate edits. For example, 70 sets both keys
                        // to 70, while 45 or 100 only shows the invalid-value toast.
                        prefs.edit().putInt("CUSTOM_THRESHOLD", val).apply();
                        // Imposta immediatamente questa nuova soglia come quella attiva
                        prefs.edit().putInt("SPO2_ALARM_THRESHOLD", val).apply();
                        aggiornaGraficaSoglia(val);
                    } else {
                        Toast.makeText(SettingsActivity.this, getString(R.string.settings_custom_thresh_invalid), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) { }
            });

            // Cancelling leaves both threshold keys as they were.
            builder.setNegativeButton(getString(R.string.settings_custom_thresh_cancel), (dialog, which) -> dialog.cancel());
            builder.show();
        });

        // The interval is saved under SPO2_INTERVAL; at night applicaDittaturaNotturna disables
        // these buttons, so only daytime clicks reach these listeners.
        btnTime40.setOnClickListener(v -> { prefs.edit().putInt("SPO2_INTERVAL", 40).apply(); aggiornaGraficaVelocita(40); });
        btnTime60.setOnClickListener(v -> { prefs.edit().putInt("SPO2_INTERVAL", 60).apply(); aggiornaGraficaVelocita(60); });
        btnTime120.setOnClickListener(v -> { prefs.edit().putInt("SPO2_INTERVAL", 120).apply(); aggiornaGraficaVelocita(120); });

        // --- LOGICA CLICK HRV ---
        btnHrvOn.setOnClickListener(v -> { prefs.edit().putBoolean("ENABLE_HRV", true).apply(); aggiornaGraficaHrv(true); });
        // The two HRV buttons write ENABLE_HRV as true or false, and the pair is repainted so that
        // exactly one of them is highlighted.
        btnHrvOff.setOnClickListener(v -> { prefs.edit().putBoolean("ENABLE_HRV", false).apply(); aggiornaGraficaHrv(false); });

        // --- LOGICA CLICK PULSANTE ALLARME BLUETOOTH IN CAMPO ---
        btnBleAlertOnOff.setOnClickListener(v -> {
            // Toggles BIP_CAMPO, which defaults to off, and writes the same new value to
            // BIP_FUORI_RANGE in one edit, so the two keys are equal after each click; only
            // BIP_CAMPO is read back for the button colour.
            boolean isAttivo = prefs.getBoolean("BIP_CAMPO", false);
            boolean nuovoStato = !isAttivo;

            prefs.edit().putBoolean("BIP_CAMPO", nuovoStato).putBoolean("BIP_FUORI_RANGE", nuovoStato).apply();
            aggiornaGraficaBleAlert(nuovoStato);
        });

        // Collegamento al clic del bottone Info HRV
        if (btnHrvInfo != null) {
            btnHrvInfo.setOnClickListener(v -> {
                startActivity(new Intent(SettingsActivity.this, InfoHrvActivity.class));
            });
        }
        // --- LISTENERS PER "IL PROGETTO" E "ABOUT" ---
        if (btnGotoIlProgetto != null) {
            btnGotoIlProgetto.setOnClickListener(v -> {
                startActivity(new Intent(SettingsActivity.this, ProjectInfoActivity.class));
            });
        }

        if (btnAbout != null) {
            btnAbout.setOnClickListener(v -> {
                startActivity(new Intent(SettingsActivity.this, InfoAbout.class));
            });
        }

        // Every listener has already saved its choice with apply, so closing needs no extra save.
        btnBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and after each return from a sub-screen. The night rule must run
        // before SPO2_INTERVAL is read, or the buttons would show the old interval while 40 is
        // stored.
        super.onResume();

        // Applica protezione notturna
        applicaDittaturaNotturna();

        // Carica le scelte e colora i bottoni
        int allarmeAttivo = prefs.getInt("ALARM_TYPE", 1);
        // The first time the screen appears this reads 0, because onCreate reset it and the
        // disabled on/off button cannot change it.
        int modalitaAllarme = prefs.getInt("ALARM_MODE", 0); // Default 0 (spento)
        // The defaults match the rest of this class: 75 for the threshold, 120 for the interval
        // and HRV off.
        int sogliaAttiva = prefs.getInt("SPO2_ALARM_THRESHOLD", 75);
        int intervalloAttivo = prefs.getInt("SPO2_INTERVAL", 120);
        boolean hrvAttivo = prefs.getBoolean("ENABLE_HRV", false); // L'HRV parte spento di default

        aggiornaGraficaAllarmi(allarmeAttivo);
        aggiornaGraficaAlarmOnOff(modalitaAllarme);
        aggiornaGraficaSoglia(sogliaAttiva);
        aggiornaGraficaVelocita(intervalloAttivo);
        aggiornaGraficaHrv(hrvAttivo); // <-- Chiamata colorazione HRV

        // Recupera lo stato e lo riflette immediatamente sulla grafica
        boolean bleAlertAttivo = prefs.getBoolean("BIP_CAMPO", false);
        aggiornaGraficaBleAlert(bleAlertAttivo);
    }

    // --- LOGICA DITTATORIALE NOTTURNA ---
    private void applicaDittaturaNotturna() {
        // At night, as isNightNow decides, the interval is forced to 40 and the three interval
        // buttons are disabled and dimmed. By day they are enabled again at full opacity, so a
        // return to the screen after the boundary updates them.
        boolean isNight = isNightNow();

        // Se è notte e l'intervallo non è già a 40, lo forza e salva nel telefono
        if (isNight) {
            int currentInterval = prefs.getInt("SPO2_INTERVAL", 120);
            // Writing only when the value differs avoids a needless preference edit.
            if (currentInterval != 40) {
                prefs.edit().putInt("SPO2_INTERVAL", 40).apply();
            }
        }

        // Disabilita i pulsanti dell'intervallo durante la notte
        btnTime40.setEnabled(!isNight);
        btnTime60.setEnabled(!isNight);
        btnTime120.setEnabled(!isNight);

        // Li rende leggermente trasparenti se non cliccabili, per dare un feedback visivo
        float alpha = isNight ? 0.4f : 1.0f;
        btnTime40.setAlpha(alpha);
        btnTime60.setAlpha(alpha);
        btnTime120.setAlpha(alpha);
    }

    /**
     * Converts the saved start and end times to minutes after midnight and compares the current
     * local time with them; with AUTO_NIGHT_MODE off it is never night. With the defaults 23:00
     * and 07:00, start is 1380 and end is 420; start is not below end, so the window wraps
     * midnight: 02:30 (150) counts as night and 12:00 (720) does not. Equal start and end fall
     * into the wrapping branch, where every minute matches, so it is always night.
     */
    private boolean isNightNow() {
        if (!prefs.getBoolean("AUTO_NIGHT_MODE", true)) return false;
        String startStr = prefs.getString("NIGHT_START", "23:00");
        String endStr = prefs.getString("NIGHT_END", "07:00");

        int startMin = parseTimeStr(startStr);
        int endMin = parseTimeStr(endStr);

        Calendar calendar = Calendar.getInstance();
        int currentMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // For a same-day window such as 01:00 to 05:00 (60 to 300), the end minute itself falls
        // outside.
        if (startMin < endMin) {
            return currentMin >= startMin && currentMin < endMin;
        } else {
            // Intervallo a cavallo della mezzanotte
            return currentMin >= startMin || currentMin < endMin;
        }
    }

    /**
     * Turns "HH:mm" into minutes, for example "07:30" gives 450. Any parse failure, such as a
     * missing colon or non-digits, returns 0, which then counts as midnight.
     */
    private int parseTimeStr(String timeStr) {
        try {
            String[] parts = timeStr.split(":");
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // --- FUNZIONI DI COLORAZIONE PULSANTI ---
    private void aggiornaGraficaAlarmOnOff(int stato) {
        // Disabilitato, blocco sullo stato OFF grigio.
        btnAlarmOnOff.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E0E0E0")));
        // The state parameter is not used: the on/off button always gets the grey style and the
        // OFF text.
        btnAlarmOnOff.setText(getString(R.string.settings_off));
        btnAlarmOnOff.setTextColor(Color.parseColor("#9E9E9E"));
    }

    /**
     * The selected type is not shown; all three alarm buttons get the disabled style.
     */
    private void aggiornaGraficaAllarmi(int allarmeSelezionato) {
        // Tutti i pulsanti di allarme restano sullo stato grigio disabilitato
        impostaStatoDisabilitato(btnAlarm1);
        impostaStatoDisabilitato(btnAlarm2);
        impostaStatoDisabilitato(btnAlarm3);
    }

    /**
     * The chosen threshold is not shown either, and the custom button keeps its VAR label rather
     * than the number.
     */
    private void aggiornaGraficaSoglia(int sogliaSelezionata) {
        // Blocchiamo tutti i pulsanti di soglia sullo stato grigio OFF
        impostaStatoDisabilitato(btnThresh85);
        impostaStatoDisabilitato(btnThresh80);
        impostaStatoDisabilitato(btnThreshCustom);

        // Assicuriamoci che il testo sul bottone Var resti fermo su "VAR"
        btnThreshCustom.setText(getString(R.string.settings_var));
    }

    // --- STILE GRIGIO PER I PULSANTI DISABILITATI ---
    private void impostaStatoDisabilitato(Button bottone) {
        // A light grey fill with grey, non-bold text marks a button as unavailable, apart from the
        // unselected style set by impostaStatoPulsante.
        bottone.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E0E0E0"))); // Grigio chiaro
        bottone.setTextColor(Color.parseColor("#9E9E9E")); // Testo grigio spento
        bottone.setTypeface(null, Typeface.NORMAL); // Nessun grassetto
    }

    /**
     * Exactly one button is highlighted for 40, 60 or 120; any other saved interval leaves all
     * three unselected.
     */
    private void aggiornaGraficaVelocita(int intervalloSelezionato) {
        impostaStatoPulsante(btnTime40, intervalloSelezionato == 40);
        impostaStatoPulsante(btnTime60, intervalloSelezionato == 60);
        impostaStatoPulsante(btnTime120, intervalloSelezionato == 120);
    }

    private void aggiornaGraficaHrv(boolean isHrvSelezionato) {
        impostaStatoPulsante(btnHrvOn, isHrvSelezionato);
        impostaStatoPulsante(btnHrvOff, !isHrvSelezionato);
    }

    // --- FUNZIONE PER COLORARE IL PULSANTE BLUETOOTH ---
    private void aggiornaGraficaBleAlert(boolean isON) {
        // Only the fill and the ON/OFF text change; the text colour and weight stay as the layout
        // sets them.
        if (isON) {
            btnBleAlertOnOff.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFEB3B"))); // Giallo
            btnBleAlertOnOff.setText(getString(R.string.settings_on));
        } else {
            btnBleAlertOnOff.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E0E0E0"))); // Grigio
            btnBleAlertOnOff.setText(getString(R.string.settings_off));
        }
    }

    /**
     * A selected button gets a yellow fill with bold black text, an unselected one a pale grey
     * fill with dark grey text. Both branches set all three properties, so repainting a group
     * leaves no leftover styling.
     */
    private void impostaStatoPulsante(Button bottone, boolean isSelezionato) {
        if (isSelezionato) {
            bottone.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFEB3B")));
            bottone.setTextColor(Color.parseColor("#000000"));
            bottone.setTypeface(null, Typeface.BOLD);
        } else {
            bottone.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F5F5F5")));
            bottone.setTextColor(Color.parseColor("#424242"));
            bottone.setTypeface(null, Typeface.NORMAL);
        }
    }
}
