/*
 * Saves a profile through UserProfileActivity and checks the next log file OxyLogger writes. The
 * file must be named by the CF value in upper case and start with the profile header lines. The
 * test then checks that a new screen reloads the saved surname. The second test checks that
 * WarningActivity shows its disclaimer and that its back button finishes it.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedProfileAppearsInNewLogHeader() throws Exception {
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        int[] ids = {R.id.edit_nome, R.id.edit_cognome, R.id.edit_cf, R.id.edit_dob, R.id.edit_sesso, R.id.edit_email};
        // The CF is entered in lower case and the date of birth left empty. The file name and
        // header must show it upper-cased, and the header must show --- for the missing date.
        String[] values = {"Mario", "Rossi", "rssmra80a01h501u", "", "M", "mario@mail.example"};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
        a.findViewById(R.id.btn_save_profile).performClick();

        OxyLogger.init(app);
        OxyLogger.logBattery(80, 3850, 0);
        // Default-locale yyyyMMdd, the same form the log file name carries.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "OxyNotte/OxyNotte_RSSMRA80A01H501U_" + today + ".txt");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.startsWith("CF/ID: RSSMRA80A01H501U\nNome: Mario\nCognome: Rossi\nData nascita: ---\nSesso: M\nEmail: mario@mail.example\n"));
        // A battery-only row: blank OXY, BPM and HRV fields, then level 80 and 3850 mV written as
        // 3,850.
        assertTrue(text.contains(";   ;   ;   ; 80;3,850;"));

        // A second activity instance must read the surname back, which shows it was stored and not
        // only kept in the first screen's views.
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("Rossi", ((EditText) again.findViewById(R.id.edit_cognome)).getText().toString());
        again.findViewById(R.id.btn_back_profile).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void warningShowsDisclaimerAndGoesBack() {
        WarningActivity a = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.txt_warning)).getText().toString().contains("non è un dispositivo medico"));
        a.findViewById(R.id.btn_back_warning).performClick();
        assertTrue(a.isFinishing());
    }
}
