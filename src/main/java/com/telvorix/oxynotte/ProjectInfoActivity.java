/*
 * Shows a static information screen from activity_project_info in the language saved under
 * APP_LANG, and closes itself when its back button is pressed. The language is applied in
 * attachBaseContext, which runs before onCreate inflates the layout, so the layout's strings
 * resolve in that locale.
 */
package com.telvorix.oxynotte;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class ProjectInfoActivity extends AppCompatActivity {

    private static final String TAG = "OxyNotte";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Recupera la lingua salvata nelle preferenze dell'utente
        String lang = newBase.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).getString("APP_LANG", "it");
        // With no APP_LANG saved, the code "it" is used; setDefault changes the default locale for
        // the whole process, not only this screen.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        // The configuration is copied so that the one held by newBase is left unchanged.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);

        // Inietta la configurazione con la nuova lingua in questa specifica schermata
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Carica il layout XML della schermata informativa
        setContentView(R.layout.activity_project_info);

        Log.i(TAG, "[UI-PROJECT] Apertura ProjectInfoActivity (Layout Semplificato).");

        // Collegamento al bottone Indietro
        Button btnBackProject = findViewById(R.id.btn_back_project);

        // A missing button is logged rather than dereferenced, so the screen still opens.
        if (btnBackProject != null) {
            btnBackProject.setOnClickListener(v -> {
                Log.i(TAG, "[UI-PROJECT] Click -> Chiusura schermata informativa.");
                finish();
            });
        } else {
            Log.e(TAG, "[UI-PROJECT] Errore critico: btn_back_project non trovato nel layout XML!");
        }
    }
}
