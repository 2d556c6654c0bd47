/*
 * Tests the InfoAbout screen with Robolectric shadows. Forgetting the ring must clear the stored
 * MAC, stop OxyBackgroundService, open ScanActivity and finish the screen. The web update goes
 * through DownloadManager, whose shadowed request state the screen polls on the main looper; the
 * test moves that state and advances time by a second per check. The polling must stop when the
 * download disappears or the screen is destroyed.
 */
package com.telvorix.oxynotte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvorix.oxynotte.scan.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoAboutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forgettingTheRingStopsServiceAndOpensScan() {
        SharedPreferences prefs = app.getSharedPreferences("OxyNotte_Prefs", 0);
        // The MAC is stored before the screen is built, so the test shows that the click removes
        // it.
        prefs.edit().putString("SELECTED_RING_MAC", "AA:BB:CC:DD:EE:01").apply();
        InfoAbout a = Robolectric.buildActivity(InfoAbout.class).setup().get();
        a.findViewById(R.id.btn_disconnect_about).performClick();
        assertFalse(prefs.contains("SELECTED_RING_MAC"));
        assertEquals(OxyBackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void webUpdateShowsProgressAndOpensInstaller() {
        InfoAbout a = Robolectric.buildActivity(InfoAbout.class).setup().get();
        a.findViewById(R.id.btn_update_app_web).performClick();
        // The shadow keeps every enqueued request, so the click must have queued exactly one.
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = dm.getRequest(0);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        download.setTotalSize(2000);
        download.setBytesSoFar(500);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        // Advancing the clock by one second lets the scheduled poll run; 500 of 2000 bytes gives
        // 25 percent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = a.findViewById(R.id.text_progress_ota);
        assertEquals("Download in corso… 25%", text.getText().toString());
        assertEquals(25, ((ProgressBar) a.findViewById(R.id.progress_bar_ota)).getProgress());

        download.setBytesSoFar(2000);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Download completato", text.getText().toString());
        // A successful download ends by launching an installer view for the APK mime type.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The update button is enabled again once the download is over.
        assertTrue(a.findViewById(R.id.btn_update_app_web).isEnabled());
    }

    @Test
    public void removedDownloadOrClosedScreenEndsThePolling() {
        InfoAbout a = Robolectric.buildActivity(InfoAbout.class).setup().get();
        a.findViewById(R.id.btn_update_app_web).performClick();
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(a.getString(R.string.ota_error_download), ((TextView) a.findViewById(R.id.text_progress_ota)).getText().toString());
        assertTrue(a.findViewById(R.id.btn_update_app_web).isEnabled());

        // A second screen starts a download and is destroyed before any poll runs.
        ActivityController<InfoAbout> closed = Robolectric.buildActivity(InfoAbout.class).setup();
        closed.get().findViewById(R.id.btn_update_app_web).performClick();
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration.ZERO as the next task time means nothing is left scheduled on the main looper,
        // so no poll survived the destroyed screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
