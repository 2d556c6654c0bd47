/*
 * Shows the usage warnings screen in the APP_LANG language, with a single button that closes it.
 */
package com.telvorix.oxynotte;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Avvertenze d'uso: OxyNotte non e' un dispositivo medico.
 */
public class WarningActivity extends AppCompatActivity {

    private static final String TAG = "OxyNotte";

    @Override
    protected void attachBaseContext(Context newBase) {
        // This is the same locale setup as the other screens, with "it" as the fallback, so this
        // screen matches the language chosen in the app.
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
        setContentView(R.layout.activity_warning);
        setTitle(getString(R.string.warning_title));

        Log.i(TAG, "[UI-WARNING] Apertura WarningActivity.");

        Button btnBack = findViewById(R.id.btn_back_warning);
        btnBack.setOnClickListener(v -> finish());
    }
}
