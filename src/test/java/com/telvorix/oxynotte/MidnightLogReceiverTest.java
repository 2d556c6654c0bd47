package com.telvorix.oxynotte;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MidnightLogReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * dynamicPort lets the system choose a free port, so setUp reads the chosen port back instead
     * of using a fixed one.
     */
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void setUp() {
        smtp.start();
        // commit writes synchronously, so the host and port are stored before any activity built
        // by a test reads them.
        app.getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).edit()
                .putString("SMTP_HOST", "127.0.0.1").putInt("SMTP_PORT", smtp.getSmtp().getPort()).commit();
    }

    @After
    public void tearDown() {
        smtp.stop();
        // The flag is static and outlives the test, so resetting it keeps a busy or failed send
        // from blocking the next test's send.
        OxyBackgroundService.isSmtpBusy = false;
    }

    private void pressSend() {
        // A fresh activity is built for each press; idling the main looper then runs the work the
        // click posted there before the caller checks anything.
        Robolectric.buildActivity(activity_display_datalog.class).setup().get()
                .findViewById(R.id.btn_invia_server).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void waitSmtpDone() throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 s, and returns quietly on timeout; the
        // assertions after it catch a send that never finished.
        for (int i = 0; i < 100 && OxyBackgroundService.isSmtpBusy; i++) Thread.sleep(50);
    }

    @Test
    public void sendButtonMailsTodaysLog() throws Exception {
        OxyLogger.init(app);
        OxyLogger.logBPM(62, 0);
        pressSend();

        waitSmtpDone();
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(1, got.length);
        // Today's date in the yyyyMMdd form that both the subject and the attachment name carry.
        String oggi = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        assertEquals(AppConfig.SERVER_EMAIL, got[0].getAllRecipients()[0].toString());
        assertTrue(got[0].getSubject().contains("ANONIM00A00A000A " + oggi));
        // Raw MIME: in this test JVM, jakarta activation would pick android-mail's handlers.
        String raw = GreenMailUtil.getWholeMessage(got[0]);
        assertTrue(raw.contains("filename=OxyNotte_ANONIM00A00A000A_" + oggi + ".txt"));
        // ";   ; 62;" is the logged BPM 62 with the blank OXY field before it in the
        // semicolon-separated row.
        assertTrue(raw.contains("CF/ID: ANONIM00A00A000A") && raw.contains(";   ; 62;"));
    }

    @Test
    public void noMailWithoutLogOrWhileBusyAndFailureIsLogged() throws Exception {
        // This first press comes before OxyLogger.init and logBPM, so there is no log to send. The
        // second press finds a log but the busy flag set. The 1 s wait checks that neither press
        // delivered a mail.
        pressSend();
        OxyLogger.init(app);
        OxyLogger.logBPM(62, 0);
        OxyBackgroundService.isSmtpBusy = true;
        pressSend();
        assertFalse(smtp.waitForIncomingEmail(1000, 1));

        // With the server stopped the send must fail, the busy flag must still be cleared, and an
        // ERROR entry starting with [MAIL] must appear under tag OxyNotte.
        smtp.stop();
        OxyBackgroundService.isSmtpBusy = false;
        pressSend();
        waitSmtpDone();
        assertFalse(OxyBackgroundService.isSmtpBusy);
        assertTrue(ShadowLog.getLogsForTag("OxyNotte").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.startsWith("[MAIL]")));
    }
}
