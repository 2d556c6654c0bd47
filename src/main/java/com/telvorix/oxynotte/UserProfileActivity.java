/*
 * Edits the user profile fields that are kept as strings in OxyNotte_Prefs. The parallel arrays
 * CHIAVI and CAMPI drive two loops: one loads each stored value into its EditText on creation, and
 * one writes them back when Save is pressed. A field left empty removes its key instead of storing
 * "". Back simply closes the screen, without saving. Strings follow the APP_LANG language.
 */
package com.telvorix.oxynotte;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Profilo utente: i dati che OxyLogger scrive nell'intestazione del log (il CF anche nel nome del file).
 */
public class UserProfileActivity extends AppCompatActivity {

    private static final String TAG = "OxyNotte";

    // Chiavi delle preferenze e campi del layout, nello stesso ordine
    private static final String[] CHIAVI = {"USER_NOME", "USER_COGNOME", "USER_CF", "USER_DOB", "USER_SESSO", "USER_PERSONAL_EMAIL"};
    /**
     * The arrays pair by index, so both must keep the same length and order; if CAMPI were
     * shorter, findViewById would be reached with an index out of bounds.
     */
    private static final int[] CAMPI = {R.id.edit_nome, R.id.edit_cognome, R.id.edit_cf, R.id.edit_dob, R.id.edit_sesso, R.id.edit_email};

    @Override
    protected void attachBaseContext(Context newBase) {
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
        setContentView(R.layout.activity_user_profile);
        setTitle(getString(R.string.profile_title));

        Log.i(TAG, "[UI-PROFILE] Apertura UserProfileActivity.");

        SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", MODE_PRIVATE);

        for (int i = 0; i < CHIAVI.length; i++) {
            EditText campo = findViewById(CAMPI[i]);
            // A key that is missing shows as an empty field.
            campo.setText(prefs.getString(CHIAVI[i], ""));
        }

        Button btnSave = findViewById(R.id.btn_save_profile);
        btnSave.setOnClickListener(v -> {
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < CHIAVI.length; i++) {
                EditText campo = findViewById(CAMPI[i]);
                // Trimming means a field holding only spaces, such as "  ", counts as empty and
                // removes its key.
                String valore = campo.getText().toString().trim();
                if (valore.isEmpty()) editor.remove(CHIAVI[i]); else editor.putString(CHIAVI[i], valore);
            }
            // apply() writes to disk in the background, so the toast can appear before the write
            // has finished.
            editor.apply();
            Log.i(TAG, "[UI-PROFILE] Profilo utente salvato.");
            Toast.makeText(this, getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
        });

        Button btnBack = findViewById(R.id.btn_back_profile);
        btnBack.setOnClickListener(v -> finish());
    }
}
