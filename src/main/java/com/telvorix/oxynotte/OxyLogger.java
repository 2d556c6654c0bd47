package com.telvorix.oxynotte;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger "Scatola Nera" per OxyNotte.
 * 1. Mantiene i log tecnici in Logcat.
 * 2. Registra i dati di salute (SpO2, BPM) in un TXT nella cartella Documenti, associandoli al Codice Fiscale.
 */
public class OxyLogger {

    /**
     * Stays null until init is called; until then writeLine returns at once and every log line is
     * dropped without any message.
     */
    private static final String TAG = "OxyNotte";
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    // CF dell'utente per il nome del file: senza CF il log e' anonimo
    static String getCf(SharedPreferences prefs) {
        // Trimmed and upper-cased; a missing or blank USER_CF falls back to one fixed name, so all
        // unnamed sessions of a day share the same file.
        String cf = prefs.getString("USER_CF", "").trim().toUpperCase();
        return cf.isEmpty() ? "ANONIM00A00A000A" : cf;
    }

    // Genera il percorso del file: Documents/OxyNotte/OxyNotte_CF_YYYYMMDD.txt
    static String getFilePath(String cf) {
        // The file name changes with the local calendar day, so a session that crosses midnight
        // continues in a new file that gets its own header.
        String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // Normalised again so that callers passing a raw CF still reach the same file as getCf.
        String safeCf = cf.trim().toUpperCase();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "OxyNotte");
        // The result of mkdirs is not checked; if the folder cannot be created, opening the file
        // throws and writeLine only logs the error.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "OxyNotte_" + safeCf + "_" + timeStamp + ".txt").getAbsolutePath();
    }

    // Il cuore della scatola nera: scrive su disco associando al CF e aggiunge l'header se nuovo
    private static synchronized void writeLine(String line) {
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        // Carica il codice fiscale dell'utente per il nome del file
        String cf = getCf(prefs);

        // The path is worked out again on every call, so a changed CF or a new day takes effect
        // from the next line.
        String path = getFilePath(cf);
        File file = new File(path);
        // Must be read before the FileWriter is opened, because opening in append mode creates the
        // file and the header would never be written.
        boolean isNewFile = !file.exists();

        // The line is lost when the write fails; it is logged and never retried.
        try (FileWriter fw = new FileWriter(file, true)) {

            // SE E' UN FILE NUOVO: Scrive l'intestazione dettagliata prima di tutto quanto
            if (isNewFile) {
                // The header reflects the firmware and ring data as they are when the file is
                // created; later changes appear only in the next day's file.
                String fwVersion = OxyBackgroundService.isFirmwareReady ? OxyBackgroundService.currentFirmware : "--";

                fw.write("CF/ID: " + cf + "\n");
                fw.write("Nome: " + prefs.getString("USER_NOME", "---") + "\n");
                fw.write("Cognome: " + prefs.getString("USER_COGNOME", "---") + "\n");
                fw.write("Data nascita: " + prefs.getString("USER_DOB", "---") + "\n");
                fw.write("Sesso: " + prefs.getString("USER_SESSO", "---") + "\n");
                fw.write("Email: " + prefs.getString("USER_PERSONAL_EMAIL", "---") + "\n");
                fw.write("Phone: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
                fw.write("App Release: 1.1.46\n");
                fw.write("MAC: " + prefs.getString("SELECTED_RING_MAC", "02:00:00:00:00:01") + "\n");
                fw.write("FW: " + fwVersion + "\n");
                fw.write("BLE Name: " + prefs.getString("BLE_NAME", "--") + "\n");
                fw.write("Security Bond State: " + prefs.getString("BLE_BOND", "--") + "\n");
                fw.write("Radio Device Type: " + prefs.getString("BLE_TYPE", "--") + "\n");

                // Header delle colonne
                fw.write("DATE       TIMESTMP;OXY;BPM;HRV;BAT;VOLTS;RAD\n");
            }

            // Scrive la riga dei dati pulita
            fw.write(line + "\n");
            Log.i(TAG, "[DISK] Riga salvata -> " + line);
        } catch (IOException e) {
            Log.e(TAG, "[DISK] Errore scrittura log", e);
        }
    }

    private static String getTimeStamp() {
        // Usa il formato orario "yyyy/MM/dd HH:mm:ss"
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    // 1. INIZIO AVVIAMENTO (Codice 1111)
    public static void logTimerStart() {
        String t = getTimeStamp();
        // Blank fields are padded to the width of their values, so columns stay aligned; the
        // marker sits in the 5-wide VOLTS column as " 1111".
        String line = String.format(Locale.US, "%s;   ;   ;   ;   ; 1111;   ", t);
        writeLine(line);
    }

    // 2. FINE SESSIONE / STOP (Codice 9999)
    public static void logTimerEnd() {
        String t = getTimeStamp();
        String line = String.format(Locale.US, "%s;   ;   ;   ;   ; 9999;   ", t);
        writeLine(line);
    }

    // 3. SPO2 (Riga pura con ossigeno)
    public static void logSpO2(int value, int radarIdx) {
        // 0 and 255 count as no reading and are dropped, as are negative values.
        if (value <= 0 || value == 255) return;
        String t = getTimeStamp();
        // A radar index of 0 or less leaves the RAD column blank.
        String radarStr = radarIdx > 0 ? String.format(Locale.US, "%3d", radarIdx) : "   ";
        // SpO2 is written as a space plus at least two digits, e.g. 97 becomes " 97".
        String line = String.format(Locale.US, "%s; %2d;   ;   ;   ;     ;%s", t, value, radarStr);
        writeLine(line);
    }

    // 4. BPM (Lancia anche lo Scanner in tempo reale)
    public static void logBPM(int value, int radarIdx) {
        if (value <= 0 || value == 255) return;
        String t = getTimeStamp();
        String radarStr = radarIdx > 0 ? String.format(Locale.US, "%3d", radarIdx) : "   ";
        String line = String.format(Locale.US, "%s;   ;%3d;   ;   ;     ;%s", t, value, radarStr);
        writeLine(line);

        // Esegue immediatamente la scansione del file appena scritto
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
            String cf = getCf(prefs);
            String path = getFilePath(cf);

            // Fa aggiornare immediatamente il database del telefono
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            Log.i(TAG, "[DISK] MediaScanner invocato su salvataggio BPM.");
        }
    }

    // 5. HRV (Ritmicità)
    public static void logHrv(int value, int radarIdx) {
        if (value <= 0 || value == 255) return;
        String t = getTimeStamp();
        String radarStr = radarIdx > 0 ? String.format(Locale.US, "%3d", radarIdx) : "   ";
        String line = String.format(Locale.US, "%s;   ;   ;%3d;   ;     ;%s", t, value, radarStr);
        writeLine(line);
    }

    // 6. BATTERIA
    public static void logBattery(int value, int volt, int radarIdx) {
        // Unlike the other readings, 0 is accepted here; only negative values are dropped.
        if (value < 0) return;
        String t = getTimeStamp();
        // Formatta il voltaggio millivolt in volt con la virgola (es. 2,900)
        String voltStr = volt > 0 ? String.format(Locale.US, "%.3f", volt / 1000.0).replace('.', ',') : "     ";
        String radarStr = radarIdx > 0 ? String.format(Locale.US, "%3d", radarIdx) : "   ";
        String line = String.format(Locale.US, "%s;   ;   ;   ;%3d;%5s;%s", t, value, voltStr, radarStr);
        writeLine(line);
    }

    // 7. RADAR
    public static void logRadar(int radarIdx) {
        // A line is always written; with no index it holds only the timestamp.
        if (radarIdx > 0) {
            String t = getTimeStamp();
            String line = String.format(Locale.US, "%s;   ;   ;   ;   ;     ;%3d", t, radarIdx);
            writeLine(line);
        } else {
            String t = getTimeStamp();
            String line = String.format(Locale.US, "%s;   ;   ;   ;   ;     ;   ", t);
            writeLine(line);
        }
    }
}
