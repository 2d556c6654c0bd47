/*
 * Shows today's monitoring log, read from the OxyNotte folder under the public Documents
 * directory, in a monospace text view, with the language saved in shared preferences applied to
 * the activity's context. onCreate binds the views, loads the log and wires two buttons: one
 * closes the screen, the other broadcasts a send-now action to MidnightLogReceiver. The file is
 * read on a background thread while both buttons are disabled, and the text or an error message is
 * posted back to the UI thread, which enables them again.
 */
package com.telvorix.oxynotte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Schermata di visualizzazione dei log di monitoraggio OxyNotte.
 */
public class activity_display_datalog extends AppCompatActivity {

    private TextView txtLogContent, txtFilename;
    private Button btnInviaServer, btnEsciLog;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the locale has to be applied here for
        // inflated layouts and getString calls to use the saved language; "it" is used when
        // APP_LANG has never been saved.
        String lang = base.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE)
                .getString("APP_LANG", "it");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        // The configuration is copied rather than edited in place, so only the wrapped context
        // that the activity receives carries the chosen locale.
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_view);

        txtLogContent = findViewById(R.id.txt_log_content);
        txtLogContent.setTypeface(Typeface.MONOSPACE); // Allineamento tabellare
        txtFilename = findViewById(R.id.txt_filename);
        btnInviaServer = findViewById(R.id.btn_invia_server);
        btnEsciLog = findViewById(R.id.btn_esci_log);

        // The load runs before the listeners are set, and it may leave both buttons disabled until
        // its background read ends.
        caricaDatiLog();

        btnEsciLog.setOnClickListener(v -> finish());

        btnInviaServer.setOnClickListener(v -> {
            Log.i("OxyNotte", "[LOG-VIEW] Trigger invio immediato richiesto dall'utente.");

            // An explicit intent reaches only MidnightLogReceiver, which has to recognise this
            // action string; the toast confirms only that the broadcast went out, not what the
            // receiver did with it.
            Intent intentInvio = new Intent(this, MidnightLogReceiver.class);
            intentInvio.setAction("com.telvorix.OxyNotte.ACTION_SEND_NOW");

            sendBroadcast(intentInvio);

            Toast.makeText(this, getString(R.string.log_request_sent), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Metodo per leggere il contenuto del file fisico del log e visualizzarlo a schermo.
     */
    private void caricaDatiLog() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // The name uses only today's date as eight digits, so log files from earlier days are
        // never opened here.
        String oggi = dateFormat.format(new Date());

        // Recupero Codice Fiscale per formattare correttamente il nome del file letto
        SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        String cf = OxyLogger.getCf(prefs);

        // Prepariamo riferimento cartella e file
        File cartellaExt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "OxyNotte");
        // The path must match the name the writer builds, OxyNotte_<cf>_<yyyyMMdd>.txt, or the
        // missing-file message is shown.
        File fileLog = new File(cartellaExt, "OxyNotte_" + cf + "_" + oggi + ".txt");

        if (txtFilename != null) {
            txtFilename.setText(getString(R.string.log_file_prefix) + fileLog.getName());
        }

        // A missing file returns before any thread starts or any button is disabled, so both
        // buttons stay usable.
        if (!fileLog.exists()) {
            txtLogContent.setText(getString(R.string.log_no_file, fileLog.getAbsolutePath()));
            return;
        }

        // ESECUZIONE SU THREAD SEPARATO PER EVITARE LAG UI SULLA LETTURA DISCO
        txtLogContent.setText(getString(R.string.log_loading));

        // DISABILITAZIONE TEMPORANEA PULSANTI (Mini-Lock UX)
        btnInviaServer.setEnabled(false);
        // The buttons are turned back on only inside the runOnUiThread block, which runs after
        // both a successful read and a failed one.
        btnEsciLog.setEnabled(false);

        new Thread(() -> {
            StringBuilder testoCompleto = new StringBuilder();
            boolean erroreLettura = false;

            // Try-with-resources closes the reader even when an IOException is thrown; readLine
            // strips line terminators, so each line gets '\n' appended again.
            try (BufferedReader br = new BufferedReader(new FileReader(fileLog))) {
                String riga;
                while ((riga = br.readLine()) != null) {
                    testoCompleto.append(riga).append('\n');
                }
            } catch (IOException e) {
                Log.e("OxyNotte", "[LOG-VIEW] Errore nella lettura del file: " + e.getMessage());
                // Text already read before the failure is discarded, and only the error message is
                // shown.
                erroreLettura = true;
            }

            // erroreLettura is reassigned, so the lambda needs these effectively final copies.
            final boolean hasError = erroreLettura;
            final String finalText = testoCompleto.toString();

            // Views may only be changed on the UI thread, so the result is handed back there.
            runOnUiThread(() -> {
                if (hasError) {
                    txtLogContent.setText(getString(R.string.log_read_error));
                } else {
                    txtLogContent.setText(finalText);
                }
                // RIABILITAZIONE PULSANTI DOPO IL CARICAMENTO
                btnInviaServer.setEnabled(true);
                btnEsciLog.setEnabled(true);
            });

        }).start();
    }
}
