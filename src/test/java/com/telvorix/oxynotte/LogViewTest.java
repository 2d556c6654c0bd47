/*
 * Checks the log screen. With no USER_CF, OxyLogger writes today's file under the anonymous ID,
 * and the screen shows its name and loads its content after first showing a "Caricamento…"
 * placeholder. Once a CF is stored for which no file exists, the screen shows the no-file message
 * with that file's full path under Documents/OxyNotte.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTodaysAnonymousLogElseNoFileText() throws Exception {
        OxyLogger.init(app);
        // This writes to today's file, so the screen has something to load when it opens.
        OxyLogger.logTimerStart();
        activity_display_datalog a = Robolectric.buildActivity(activity_display_datalog.class).setup().get();
        TextView content = a.findViewById(R.id.txt_log_content);
        // The content loads in the background and is posted back, so this polls up to 50 times,
        // every 100 ms, about 5 s, idling the looper each time.
        for (int i = 0; i < 50 && content.getText().toString().equals("Caricamento…"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The date uses the default locale and the same yyyyMMdd pattern as the file name.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(a.getString(R.string.log_file_prefix) + "OxyNotte_ANONIM00A00A000A_" + today + ".txt",
                ((TextView) a.findViewById(R.id.txt_filename)).getText().toString());
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("CF/ID: ANONIM00A00A000A\n"));
        assertTrue(content.getText().toString().contains("; 1111;"));

        // A new CF changes the expected file name, and nothing has been written under it yet.
        app.getSharedPreferences("OxyNotte_Prefs", 0).edit().putString("USER_CF", "VRDGPP80A01H501X").apply();
        a = Robolectric.buildActivity(activity_display_datalog.class).setup().get();
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "OxyNotte/OxyNotte_VRDGPP80A01H501X_" + today + ".txt");
        assertEquals(a.getString(R.string.log_no_file, expected.getAbsolutePath()),
                ((TextView) a.findViewById(R.id.txt_log_content)).getText().toString());
    }
}
