/*
 * Shows the HRV information screen in the saved language and stores whether the user ticked the
 * understanding checkbox, restoring that tick on later visits.
 */
package com.telvorix.oxynotte;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class InfoHrvActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by the checkbox listener to persist each change.
     */
    private SharedPreferences prefs;

    // [INFO: Applica al contesto la lingua salvata nelle preferenze]
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before super.attachBaseContext so resources load in the stored language, defaulting
        // to Italian; Locale.setDefault affects the whole process.
        SharedPreferences prefs = newBase.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        String lang = prefs.getString("APP_LANG", "it");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_hrv);
        setTitle(getString(R.string.hrv_activity_title));

        prefs = getSharedPreferences("OxyNotte_Prefs", MODE_PRIVATE);

        CheckBox chkUnderstandHrv = findViewById(R.id.chk_understand_hrv);
        if (chkUnderstandHrv != null) {
            // [INFO: Carica l'ultimo stato della spunta se l'utente è già passato di qui]
            boolean isUnderstood = prefs.getBoolean("HRV_INFO_UNDERSTOOD", false);
            // The saved state is restored before the listener is attached, so this call does not
            // trigger a redundant write.
            chkUnderstandHrv.setChecked(isUnderstood);

            // [INFO: Al click, salva l'accettazione istantaneamente nelle preferenze]
            chkUnderstandHrv.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unticking stores false, so the flag always reflects the checkbox's latest state.
                prefs.edit().putBoolean("HRV_INFO_UNDERSTOOD", isChecked).apply();
            });
        }

        Button btnExit = findViewById(R.id.btn_exit_info);
        if (btnExit != null) {
            btnExit.setOnClickListener(v -> finish());
        }
    }
}
