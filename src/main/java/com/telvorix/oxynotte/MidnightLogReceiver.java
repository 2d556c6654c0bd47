/*
 * Emails today's log file as an attachment over SMTP, to the address in AppConfig.SERVER_EMAIL.
 * The shared static flag OxyBackgroundService.isSmtpBusy makes any request that arrives while a
 * send is running get dropped rather than queued. The flag is set on the main thread before the
 * worker thread starts, and cleared in that thread's finally block. goAsync keeps the broadcast
 * alive until the worker calls finish, whatever the outcome.
 */
package com.telvorix.oxynotte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Invio del log del giorno via e-mail (SMTP) a AppConfig.SERVER_EMAIL.
 * ACTION_SEND_NOW arriva dal pulsante della schermata log, ACTION_SEND_AUTO dal servizio a inizio e fine notte.
 */
public class MidnightLogReceiver extends BroadcastReceiver {

    private static final String TAG = "OxyNotte";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OxyBackgroundService.isSmtpBusy) {
            Log.i(TAG, "[MAIL] Invio gia' in corso, richiesta " + intent.getAction() + " ignorata.");
            return;
        }

        // Stesso nome file di OxyLogger: Documents/OxyNotte/OxyNotte_CF_YYYYMMDD.txt
        SharedPreferences prefs = context.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        String cf = OxyLogger.getCf(prefs);
        // The date only goes into the subject; the file path comes from OxyLogger.getFilePath, so
        // both must agree on the day.
        String oggi = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        File fileLog = new File(OxyLogger.getFilePath(cf));

        if (!fileLog.exists()) {
            Log.i(TAG, "[MAIL] Nessun log da inviare: " + fileLog.getName());
            return;
        }

        // Stored SMTP_HOST and SMTP_PORT values override the AppConfig defaults.
        String host = prefs.getString("SMTP_HOST", AppConfig.SMTP_HOST);
        int port = prefs.getInt("SMTP_PORT", AppConfig.SMTP_PORT);
        String oggetto = "OxyNotte log " + cf + " " + oggi;

        OxyBackgroundService.isSmtpBusy = true;
        // Without goAsync the receiver would be considered done as soon as onReceive returns,
        // while the thread is still sending.
        PendingResult pending = goAsync();

        // La rete non va usata sul thread principale
        new Thread(() -> {
            try {
                Properties props = new Properties();
                props.put("mail.smtp.host", host);
                props.put("mail.smtp.port", String.valueOf(port));

                MimeMessage msg = new MimeMessage(Session.getInstance(props));
                msg.setFrom(new InternetAddress("oxynotte@mail.example"));
                msg.setRecipient(Message.RecipientType.TO, new InternetAddress(AppConfig.SERVER_EMAIL));
                msg.setSubject(oggetto);

                MimeBodyPart testo = new MimeBodyPart();
                testo.setText(oggetto + ": file in allegato.");
                MimeBodyPart allegato = new MimeBodyPart();
                allegato.attachFile(fileLog);
                MimeMultipart corpo = new MimeMultipart();
                corpo.addBodyPart(testo);
                corpo.addBodyPart(allegato);
                msg.setContent(corpo);

                Transport.send(msg);
                Log.i(TAG, "[MAIL] Log " + fileLog.getName() + " inviato a " + AppConfig.SERVER_EMAIL);
            } catch (Exception e) {
                // A failed send is only logged; nothing retries it, and the finally block still
                // releases the flag and the pending result.
                Log.e(TAG, "[MAIL] Errore invio log via " + host + ":" + port, e);
            } finally {
                OxyBackgroundService.isSmtpBusy = false;
                pending.finish();
            }
        }).start();
    }
}
