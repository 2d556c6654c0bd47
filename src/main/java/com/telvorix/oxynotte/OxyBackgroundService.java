/*
 * Keeps a Bluetooth LE ring connected from a foreground service and cycles it through battery,
 * heart rate, optional HRV and SpO2 readings, sending each value to OxyLogger and to a static UI
 * listener. connettiDispositivo opens the connection and installs the callbacks. On connect,
 * pendingSensorType becomes 4 and a 500 ms orchestrator loop issues the command for the pending
 * step. Each reply sets the next step: 4 to 1, then 2 or 3, then a rest, then back to 4. The state
 * flags are shared by the scheduled pool, the main handler and the BLE callbacks, and
 * self-rescheduling watchdogs plus a ten-minute AlarmManager ping recover from stalls and drops.
 */
package com.telvorix.oxynotte;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.caltenex.ble.CRPBleClient;
import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHrvInfo;
import com.caltenex.ble.conn.bean.CRPTimingBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPTimingHrvInfo;
import com.caltenex.ble.conn.listener.CRPBatteryListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPDeviceRssiListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPHrvChangeListener;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OxyBackgroundService extends Service {
    private static final String TAG = "OxyNotte";
    /**
     * Set in onCreate and cleared in onDestroy; richiediUltimiDati does nothing while it is null.
     */
    private static OxyBackgroundService instance = null;

    /**
     * Turns true only when the firmware version query answers; every disconnect, forced close,
     * create and destroy clears it.
     */
    public static boolean isFirmwareReady = false;
    /**
     * Holds the last version the ring reported, and keeps "--" until the first reply.
     */
    public static String currentFirmware = "--";
    public static boolean isSmtpBusy = false;

    /**
     * Values arrive through aggiornaUI on the main looper. Readings are -1 until a valid sample is
     * stored, and obstacleIndex 100 marks no link.
     */
    public interface OxyDataListener {
        void onDataUpdated(String status, int spo2, int heartRate, int hrv, int battery, int interval, int batMv, int obstacleIndex);
    }

    /**
     * Static so a screen can attach or detach whether or not the service is running; aggiornaUI
     * checks it again inside the posted task.
     */
    private static OxyDataListener uiListener = null;
    private CRPBleConnection bleConnection;
    private MediaPlayer mediaPlayer;
    /**
     * Main-thread handler for UI delivery and for the RSSI unblocking step, which otherwise would
     * run on pool threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created non-reference-counted in onCreate, so a single release undoes any number of acquires
     * from accendiCPU, the night watchdog or the ping.
     */
    private PowerManager.WakeLock wakeLock = null;
    private AudioTrack keepAliveTrack = null;
    /**
     * Guards avviaGhostPlayer against a second player thread and ends the silence loop when
     * cleared.
     */
    private boolean keepAliveRunning = false;

    /**
     * Holds the low-latency scan opened on connect; fermaRadarForzato needs the same callback
     * instance to stop it.
     */
    private BluetoothLeScanner dummyScanner = null;
    private ScanCallback dummyScanCallback = null;

    /**
     * -1 means no valid sample yet; readings of 0 or 255 are never stored here.
     */
    private int lastSpo2 = -1;
    private int lastHeartRate = -1;
    private int lastHrv = -1;
    private double lastTemp = -1.0;
    private int lastBatteryLevel = -1;
    private int lastBatMv = -1;
    /**
     * Level from onBattery, held until onRealTimeBattery arrives and then reset to -1.
     */
    private int tempBatteryLevel = -1;
    /**
     * Signal index: 0 for RSSI below -115 dBm, 1..99 from the RSSI map, 99 just after connect, 100
     * when unlinked, and the raw battery level (over 100) while charging.
     */
    private int lastObstacleIndex = 100;

    private boolean isRingConnected = false;
    private boolean isReconnecting = false;
    /**
     * Set when a timeout closes the link itself, so the disconnect and next connect make no beep;
     * the next connect clears it.
     */
    private boolean isWatchdogReboot = false;

    private long lastBatteryRequestTime = 0;
    private boolean isBatteryRequested = false;
    private boolean isCharging = false;

    /**
     * Step code: 0 idle, 1 BPM, 2 HRV, 3 SpO2, 4 battery. Only 1..4 make the orchestrator send a
     * command.
     */
    private int pendingSensorType = 0;
    /**
     * True while a command awaits its reply or during the 3 s pause before SpO2; the orchestrator
     * skips its turn while set.
     */
    private boolean isBleOperationInProgress = false;
    /**
     * -1 until the first state event. Beeps only fire on a real change from the opposite state.
     */
    private int lastConnectionState = -1;

    private String targetMacAddress = "";
    private String currentUiStatus = "Scollegato";
    /**
     * Counted down on an RSSI reply, on the RSSI timeout and on disconnect, so anything waiting on
     * it is released in each case.
     */
    private volatile CountDownLatch rssiLatch = null;

    /**
     * Four threads, so scheduled tasks may overlap; onDestroy shuts it down and nulls it.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(4);

    /**
     * Each pair keeps a lazily built task and its pending run, so a restart can cancel the old run
     * and keep a single chain alive.
     */
    private Runnable masterOrchestratorRunnable = null; private ScheduledFuture<?> masterOrchestratorFuture = null;
    private Runnable watchdogSensoriRunnable = null; private ScheduledFuture<?> watchdogSensoriFuture = null;
    private Runnable watchdogRadarRunnable = null; private ScheduledFuture<?> watchdogRadarFuture = null;
    private Runnable radarMetronomeRunnable = null; private ScheduledFuture<?> radarMetronomeFuture = null;
    private Runnable watchdogRunnable = null; private ScheduledFuture<?> watchdogFuture = null;
    private Runnable spo2RestRunnable = null; private ScheduledFuture<?> spo2RestFuture = null;
    private Runnable discoveryWatchdog = null; private ScheduledFuture<?> discoveryWatchdogFuture = null;
    private Runnable stabilizzazioneRunnable = null; private ScheduledFuture<?> stabilizzazioneFuture = null;
    private Runnable timerNotturnoWatchdog = null; private ScheduledFuture<?> timerNotturnoWatchdogFuture = null;
    private Runnable connessioneTimeoutRunnable = null; private ScheduledFuture<?> connessioneTimeoutFuture = null;
    private Runnable bipSgancioRunnable = null;
    private ScheduledFuture<?> bipSgancioFuture = null;

    /**
     * Held in a field because SharedPreferences keeps listeners only weakly, and onDestroy needs
     * the same object to unregister it.
     */
    private android.content.SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;

    public static void setListener(OxyDataListener listener) { uiListener = listener; }
    public static void removeListener() { uiListener = null; }

    /**
     * Resends the cached values without asking the ring. While unlinked it replaces the stored
     * status with the reconnect or disconnected text.
     */
    public static void richiediUltimiDati() {
        if (instance != null) {
            if (!instance.isRingConnected) {
                instance.aggiornaUI(instance.isReconnecting ? "Riconnessione..." : "Scollegato");
            } else {
                instance.aggiornaUI(instance.currentUiStatus);
            }
        }
    }

    /**
     * Called before each connect and sensor command. At night it takes the lock with no timeout,
     * held until the night watchdog or onDestroy releases it. By day it takes a 15-minute timeout
     * (900000 ms).
     */
    private void accendiCPU() {
        if (wakeLock != null) {
            if (isNightNow()) {
                wakeLock.acquire();
            } else {
                wakeLock.acquire(15 * 60 * 1000L);
            }
        }
    }

    /**
     * Arms a one-shot wake-up alarm 10 minutes (600000 ms) ahead that restarts this service with
     * ACTION_KEEP_ALIVE_PING. onStartCommand re-arms it on each start, so the chain continues.
     * Request code 1001 with FLAG_UPDATE_CURRENT replaces the earlier alarm instead of adding one,
     * and onDestroy cancels it with a matching intent.
     */
    private void programmaWatchdogEsterno() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(this, OxyBackgroundService.class);
        intent.setAction("ACTION_KEEP_ALIVE_PING");
        PendingIntent pendingIntent = PendingIntent.getService(this, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAtMillis = SystemClock.elapsedRealtime() + (10 * 60 * 1000);

        try {
            // From Android 12 the exact call needs the exact-alarm permission. Without it the
            // inexact variant is used, and the system may deliver it later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
            } else {
                // In caso di permesso assente lancerà un SecurityException che catturiamo qua sotto.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "[SYSTEM] SecurityException su AlarmManager. Il permesso SCHEDULE_EXACT_ALARM è negato. Fallback su inesatto.");
            // Second try with the inexact alarm. If that also fails, the ping chain ends until the
            // next onStartCommand.
            try {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
            } catch (Exception ex) {
                Log.e(TAG, "[SYSTEM] Impossibile programmare anche l'allarme inesatto: " + ex.getMessage());
            }
        }
    }

    /**
     * Always false when AUTO_NIGHT_MODE is off. Times become minutes of the day. When start is not
     * below end, the window crosses midnight: with 23:00 (1380) and 07:00 (420), 02:30 (150)
     * matches through the second test and 12:00 (720) matches neither.
     */
    private boolean isNightNow() {
        android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("AUTO_NIGHT_MODE", true)) return false;
        String startStr = prefs.getString("NIGHT_START", "23:00");
        String endStr = prefs.getString("NIGHT_END", "07:00");

        int startMin = parseTimeStr(startStr);
        int endMin = parseTimeStr(endStr);

        Calendar cal = Calendar.getInstance();
        int currentMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        if (startMin < endMin) {
            return currentMin >= startMin && currentMin < endMin;
        } else {
            return currentMin >= startMin || currentMin < endMin;
        }
    }

    /**
     * "07:30" gives 7*60+30 = 450. A null value, a missing colon or non-digits raise an exception
     * inside the try and yield 0, which is midnight.
     */
    private int parseTimeStr(String timeStr) {
        try {
            String[] parts = timeStr.split(":");
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks every 10 s whether the night state changed. It compares against WAS_NIGHT_STATE in
     * preferences, so a switch that happened while the service was down is still handled on the
     * first run, which starts at once.
     */
    private void avviaTimerNotturnoWatchdog() {
        if (timerNotturnoWatchdog == null) {
            timerNotturnoWatchdog = () -> {
                boolean currentIsNight = isNightNow();
                android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
                boolean wasNightStored = prefs.getBoolean("WAS_NIGHT_STATE", false);

                // Night to day: restores the 120 s interval, turns the BIP_CAMPO beeps off, closes
                // the logger's timer, frees the CPU and asks MidnightLogReceiver to send the log.
                if (wasNightStored && !currentIsNight) {
                    prefs.edit().putInt("SPO2_INTERVAL", 120).putBoolean("WAS_NIGHT_STATE", false).putBoolean("BIP_CAMPO", false).apply();
                    Log.i(TAG, "[SYSTEM] Transizione Notte->Giorno. Bip spenti. Email innescata.");
                    OxyLogger.logTimerEnd();
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        Log.i(TAG, "[SYSTEM] WakeLock notturno rilasciato. CPU a riposo.");
                    }
                    Intent intentMail = new Intent(this, MidnightLogReceiver.class);
                    intentMail.setAction("com.telvorix.OxyNotte.ACTION_SEND_AUTO");
                    sendBroadcast(intentMail);
                } else if (!wasNightStored && currentIsNight) {
                    prefs.edit().putInt("SPO2_INTERVAL", 40).putBoolean("WAS_NIGHT_STATE", true).apply();
                    Log.i(TAG, "[SYSTEM] Transizione Giorno->Notte. Email innescata.");
                    OxyLogger.logTimerStart();
                    if (wakeLock != null) {
                        wakeLock.acquire();
                        Log.i(TAG, "[SYSTEM] WakeLock notturno attivato. CPU inchiodata in ON.");
                    }
                    Intent intentMail = new Intent(this, MidnightLogReceiver.class);
                    intentMail.setAction("com.telvorix.OxyNotte.ACTION_SEND_AUTO");
                    sendBroadcast(intentMail);
                } else if (currentIsNight) {
                    int storedInterval = prefs.getInt("SPO2_INTERVAL", 120);
                    if (storedInterval != 40) prefs.edit().putInt("SPO2_INTERVAL", 40).apply();
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                        Log.i(TAG, "[SYSTEM] WakeLock notturno ri-acquisito dal watchdog di sicurezza.");
                    }
                }
                // The task reschedules itself at its end; the start call below cancels any earlier
                // run first, so there is one chain.
                timerNotturnoWatchdogFuture = executorService.schedule(timerNotturnoWatchdog, 10000, TimeUnit.MILLISECONDS);
            };
        }
        if (timerNotturnoWatchdogFuture != null) timerNotturnoWatchdogFuture.cancel(false);
        timerNotturnoWatchdogFuture = executorService.schedule(timerNotturnoWatchdog, 0, TimeUnit.MILLISECONDS);
    }

    private void fermaTimerNotturnoWatchdog() {
        if (timerNotturnoWatchdogFuture != null) { timerNotturnoWatchdogFuture.cancel(false); timerNotturnoWatchdogFuture = null; }
    }

    /**
     * Plays silence in a loop on the music stream from its own thread: 8 kHz mono 16-bit, with a
     * buffer of the minimum size. In stream mode each write blocks until the track accepts the
     * data, which paces the loop.
     */
    private void avviaGhostPlayer() {
        if (keepAliveRunning) return;
        keepAliveRunning = true;
        new Thread(() -> {
            int sampleRate = 8000;
            try {
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                keepAliveTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                keepAliveTrack.play();
                // A new short array is all zeros, which is silence in 16-bit PCM.
                short[] silence = new short[bufferSize];
                Log.i(TAG, "[SYSTEM] Ghost Player Avviato. Il Vivo crederà che stiamo riproducendo media.");
                while (keepAliveRunning) { keepAliveTrack.write(silence, 0, silence.length); }
            } catch (Exception e) { Log.e(TAG, "[SYSTEM] Errore Ghost Player: " + e.getMessage()); }
            finally {
                // Runs when the loop ends or the track fails, so the track is stopped and released
                // on the player thread itself.
                if (keepAliveTrack != null) {
                    try { keepAliveTrack.stop(); keepAliveTrack.release(); } catch (Exception ignored) {}
                    keepAliveTrack = null;
                }
            }
        }).start();
    }

    /**
     * Clearing the flag ends the write loop. The player thread then stops and releases the track
     * itself, so it is never released under a write.
     */
    private void fermaGhostPlayer() {
        keepAliveRunning = false;
    }

    /**
     * Starts an unfiltered low-latency LE scan whose results are dropped; only failures are
     * logged. Runs from connect until disconnect or a forced timeout.
     */
    private void avviaRadarForzato() {
        try {
            BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager != null && btManager.getAdapter() != null) {
                dummyScanner = btManager.getAdapter().getBluetoothLeScanner();
                if (dummyScanner != null) {
                    ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    dummyScanCallback = new ScanCallback() {
                        @Override public void onScanResult(int callbackType, ScanResult result) { super.onScanResult(callbackType, result); }
                        @Override public void onScanFailed(int errorCode) { super.onScanFailed(errorCode); Log.e(TAG, "[RADAR-HACK] Errore scan: " + errorCode); }
                    };
                    dummyScanner.startScan(null, settings, dummyScanCallback);
                    Log.i(TAG, "[RADAR-HACK] Low Latency Scan avviato. Antenna inchiodata in ON.");
                }
            }
        } catch (Exception e) { Log.e(TAG, "[RADAR-HACK] Errore avvio Scan Hack: " + e.getMessage()); }
    }

    private void fermaRadarForzato() {
        if (dummyScanner != null && dummyScanCallback != null) {
            try { dummyScanner.stopScan(dummyScanCallback); Log.i(TAG, "[RADAR-HACK] Low Latency Scan fermato."); }
            catch (Exception e) { Log.e(TAG, "[RADAR-HACK] Errore stop Scan Hack: " + e.getMessage()); }
            // Cleared after stopping so a second call does nothing.
            dummyScanner = null; dummyScanCallback = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isFirmwareReady = false;
        lastConnectionState = -1;
        isNightNow();
        OxyLogger.init(this);

        // The foreground notification must be posted soon after the service starts, so it comes
        // before the slower setup.
        startForegroundService();
        avviaGhostPlayer();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OxyNotte::CpuWakeLock");
            // Non-counted, so one release frees it after many acquires.
            wakeLock.setReferenceCounted(false);

            // Se il servizio parte di notte, la CPU resta accesa subito
            if (isNightNow() && wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
                Log.i(TAG, "[SYSTEM] WakeLock notturno attivato in onCreate. CPU protetta da riavvio silente.");
            }
        }

        android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        // Reacts only when the ring address changes to a new non-empty value. It then connects
        // straight away, which also ends the discovery polling, because that stops once
        // targetMacAddress is set.
        prefListener = (sharedPreferences, key) -> {
            if ("SELECTED_RING_MAC".equals(key)) {
                String newMac = sharedPreferences.getString("SELECTED_RING_MAC", "");
                if (!newMac.isEmpty() && !newMac.equals(targetMacAddress)) {
                    targetMacAddress = newMac; connettiDispositivo(targetMacAddress);
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        // With no stored address, discovery polls preferences every 15 s until one appears.
        targetMacAddress = prefs.getString("SELECTED_RING_MAC", "");
        if (!targetMacAddress.isEmpty()) connettiDispositivo(targetMacAddress);
        else avviaDiscoveryWatchdog();

        // Night watchdog, RSSI metronome and external alarm are started whether or not a ring is
        // linked.
        avviaTimerNotturnoWatchdog();
        avviaRadarMetronome();
        programmaWatchdogEsterno();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including the alarm's own ping, re-arms the next 10-minute alarm.
        programmaWatchdogEsterno();

        // A null intent, which START_STICKY can deliver after the system recreates the service,
        // matches neither action and only re-arms the alarm.
        if (intent != null && "ACTION_SILENCE_ALARM".equals(intent.getAction())) {
            fermaSuonoAllarme();
        } else if (intent != null && "ACTION_KEEP_ALIVE_PING".equals(intent.getAction())) {
            Log.i(TAG, "[SYSTEM] Ricevuto Ping dal Defibrillatore Esterno. Processo vivo.");
            // Breve WakeLock per lasciare stabilizzare la radio
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire(60 * 1000L);
                Log.i(TAG, "[SYSTEM] Mini-WakeLock acquisito per garantire stabilizzazione radio.");
            }
            if (!isRingConnected && !targetMacAddress.isEmpty()) connettiDispositivo(targetMacAddress);
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.w(TAG, "[SYSTEM] Console spenta dall'utente (Swipe). Innesco Kill Switch totale.");
        if (bleConnection != null) {
            try { bleConnection.close(); }
            catch (Exception e) { Log.e(TAG, "[BLE] Errore in chiusura GATT durante Kill Switch: " + e.getMessage()); }
            bleConnection = null;
        }
        stopForeground(true); stopSelf(); super.onTaskRemoved(rootIntent);
    }

    /**
     * Pauses and rewinds so suonaAllarme can start again from the top. It is synchronized with
     * suonaAllarme so the two never touch the player at the same time.
     */
    private synchronized void fermaSuonoAllarme() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) { mediaPlayer.pause(); mediaPlayer.seekTo(0); }
        } catch (Exception e) { Log.e(TAG, "[ALARM] Errore disattivazione sirena: " + e.getMessage()); }
    }

    /**
     * Polls every 15 s while no address is known. Once one is found it connects and stops
     * rescheduling; if the preference listener already set the address, the check fails and the
     * chain simply ends.
     */
    private void avviaDiscoveryWatchdog() {
        if (discoveryWatchdog == null) {
            discoveryWatchdog = () -> {
                if (targetMacAddress.isEmpty()) {
                    String mac = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).getString("SELECTED_RING_MAC", "");
                    if (!mac.isEmpty()) { targetMacAddress = mac; connettiDispositivo(mac); }
                    else { discoveryWatchdogFuture = executorService.schedule(discoveryWatchdog, 15000, TimeUnit.MILLISECONDS); }
                }
            };
        }
        if (discoveryWatchdogFuture != null) discoveryWatchdogFuture.cancel(false);
        discoveryWatchdogFuture = executorService.schedule(discoveryWatchdog, 15000, TimeUnit.MILLISECONDS);
    }

    /**
     * Every 500 ms, if linked and idle with a step from 1 to 4 pending, it marks a command in
     * progress, arms the 120 s sensor watchdog and sends the command. The reply callbacks clear
     * the flag and choose the next step. Before each measurement the other sensors are stopped so
     * only one runs at a time. The loop keeps running while idle.
     */
    private void avviaMasterOrchestrator() {
        if (masterOrchestratorRunnable == null) {
            masterOrchestratorRunnable = () -> {
                if (isRingConnected && !isBleOperationInProgress && pendingSensorType > 0 && pendingSensorType <= 4) {
                    isBleOperationInProgress = true;
                    avviaWatchdogSensori();
                    if (pendingSensorType == 4) {
                        // The battery reply comes back in two parts through onBattery and
                        // onRealTimeBattery.
                        aggiornaUI("Acquisizione Batteria..."); accendiCPU(); bleConnection.queryBattery();
                    } else if (pendingSensorType == 1) {
                        aggiornaUI("Misura BPM..."); accendiCPU(); bleConnection.stopMeasureBloodOxygen(); bleConnection.startMeasureHeartRate();
                    } else if (pendingSensorType == 2) {
                        aggiornaUI("Misura HRV..."); accendiCPU(); bleConnection.stopMeasureHeartRate(); bleConnection.startMeasureHrv();
                    } else if (pendingSensorType == 3) {
                        aggiornaUI("Misura SpO2..."); accendiCPU(); bleConnection.stopMeasureHeartRate(); bleConnection.stopMeasureHrv(); bleConnection.startMeasureBloodOxygen();
                    }
                }
                masterOrchestratorFuture = executorService.schedule(masterOrchestratorRunnable, 500, TimeUnit.MILLISECONDS);
            };
        }
        if (masterOrchestratorFuture != null) masterOrchestratorFuture.cancel(false);
        masterOrchestratorFuture = executorService.schedule(masterOrchestratorRunnable, 0, TimeUnit.MILLISECONDS);
    }

    private void fermaMasterOrchestrator() {
        if (masterOrchestratorFuture != null) { masterOrchestratorFuture.cancel(false); masterOrchestratorFuture = null; }
    }

    /**
     * A 120 s (120000 ms) timer, re-armed by each command and cancelled by every sensor reply. If
     * it fires, the ring is stalled: the link is closed, the state is reset to disconnected
     * without beeps, the loops stop and a reconnect is queued for 15 s later.
     */
    private void avviaWatchdogSensori() {
        if (watchdogSensoriRunnable == null) {
            watchdogSensoriRunnable = () -> {
                Log.e(TAG, "[SYSTEM] Timeout 120s Sensori raggiunto! Stallo hardware anello. Svuoto buffer e resetto GATT.");
                isWatchdogReboot = true;
                if (bleConnection != null) { try { bleConnection.close(); } catch (Exception ignored) {} bleConnection = null; }
                lastConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                isFirmwareReady = false; isRingConnected = false; isBleOperationInProgress = false; pendingSensorType = 0; isReconnecting = true; isCharging = false;
                fermaMasterOrchestrator(); fermaWatchdogRadar(); fermaRadarForzato(); lastObstacleIndex = 100;
                aggiornaUI("Timeout radio. Ripristino...");
                avviaWatchdog();
            };
        }
        if (watchdogSensoriFuture != null) watchdogSensoriFuture.cancel(false);
        watchdogSensoriFuture = executorService.schedule(watchdogSensoriRunnable, 120000, TimeUnit.MILLISECONDS);
    }

    private void fermaWatchdogSensori() {
        if (watchdogSensoriFuture != null) watchdogSensoriFuture.cancel(false);
    }

    /**
     * Reads RSSI, then reschedules itself: every 3 s at night or when the interval is 50 s or
     * less, otherwise every interval. With 120 by day that is 120000 ms. It runs whether or not
     * the ring is linked.
     */
    private void avviaRadarMetronome() {
        if (radarMetronomeRunnable == null) {
            radarMetronomeRunnable = () -> {
                estraiRssiDummy();
                long prossimoIntervallo;
                if (isNightNow()) { prossimoIntervallo = 3000L; }
                else {
                    int intervalloBaseSec = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).getInt("SPO2_INTERVAL", 120);
                    prossimoIntervallo = (intervalloBaseSec <= 50) ? 3000L : intervalloBaseSec * 1000L;
                }
                radarMetronomeFuture = executorService.schedule(radarMetronomeRunnable, prossimoIntervallo, TimeUnit.MILLISECONDS);
            };
        }
        if (radarMetronomeFuture != null) radarMetronomeFuture.cancel(false);
        radarMetronomeFuture = executorService.schedule(radarMetronomeRunnable, 0, TimeUnit.MILLISECONDS);
    }

    private void fermaRadarMetronome() {
        if (radarMetronomeFuture != null) { radarMetronomeFuture.cancel(false); radarMetronomeFuture = null; }
    }

    /**
     * Armed 2 s before each RSSI read. If no reply cancels it, the last index is logged and shown
     * again and the latch is released, so the cycle does not wait forever.
     */
    private void avviaWatchdogRadar() {
        if (watchdogRadarRunnable == null) {
            watchdogRadarRunnable = () -> {
                Log.e(TAG, "[RADAR] Timeout RSSI! Lettura GATT bloccata o ritardata dal sistema operativo.");
                mainHandler.post(() -> sbloccaCodaRssi(lastObstacleIndex));
                if (rssiLatch != null) rssiLatch.countDown();
            };
        }
        if (watchdogRadarFuture != null) watchdogRadarFuture.cancel(false);
        watchdogRadarFuture = executorService.schedule(watchdogRadarRunnable, 2000, TimeUnit.MILLISECONDS);
    }

    private void fermaWatchdogRadar() {
        if (watchdogRadarFuture != null) { watchdogRadarFuture.cancel(false); watchdogRadarFuture = null; }
    }

    /**
     * While charging, or when not fully linked, no radio read happens and the last index is logged
     * again. Any exception takes the same path.
     */
    private void estraiRssiDummy() {
        try {
            if (isCharging) { sbloccaCodaRssi(lastObstacleIndex); }
            else if (bleConnection != null && isRingConnected && lastConnectionState == BluetoothProfile.STATE_CONNECTED) {
                // The watchdog is armed before the read so a reply that arrives at once can still
                // cancel it.
                avviaWatchdogRadar();
                bleConnection.readDeviceRssi();
            } else { sbloccaCodaRssi(lastObstacleIndex); }
        } catch (Exception e) { Log.e(TAG, "[RADAR] Eccezione: " + e.getMessage()); sbloccaCodaRssi(lastObstacleIndex); }
    }

    /**
     * Logs the radar index only when the effective interval is 40, which is forced at night, then
     * resends the current status so the new index reaches the screen.
     */
    private void sbloccaCodaRssi(int index) {
        android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        int interval;
        if (isNightNow()) { interval = 40; } else { interval = prefs.getInt("SPO2_INTERVAL", 120); }
        if (interval == 40) { OxyLogger.logRadar(index); }
        aggiornaUI(currentUiStatus);
    }

    /**
     * Plays one 200 ms tone on the alarm stream at full volume in its own thread, with one tone
     * for reconnect and another for disconnect. The 250 ms sleep lets the tone finish before the
     * generator is released.
     */
    private void suonaBipSicuro(final boolean isIngresso) {
        new Thread(() -> {
            ToneGenerator toneGen = null;
            try {
                toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                if (isIngresso) { toneGen.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200); }
                else { toneGen.startTone(ToneGenerator.TONE_PROP_BEEP, 200); }
                Thread.sleep(250);
            } catch (Exception e) { Log.e(TAG, "[BIP] Errore: " + e.getMessage()); } finally { if (toneGen != null) toneGen.release(); }
        }).start();
    }

    /**
     * Synchronized so the preference listener, watchdogs and ping cannot open two connections at
     * once. It first copies the system's name, bond state and type for the address into
     * preferences; a failure there is only logged and the connect goes on.
     */
    private synchronized void connettiDispositivo(String mac) {
        accendiCPU(); aggiornaUI("Riconnessione...");
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter != null) {
                    BluetoothDevice bDevice = adapter.getRemoteDevice(mac);
                    String bleName = bDevice.getName();
                    int bondState = bDevice.getBondState();
                    int type = bDevice.getType();
                    String bondStr = bondState == BluetoothDevice.BOND_BONDED ? "BONDED" : bondState == BluetoothDevice.BOND_BONDING ? "BONDING" : "NONE";
                    String typeStr = type == BluetoothDevice.DEVICE_TYPE_LE ? "LE" : type == BluetoothDevice.DEVICE_TYPE_CLASSIC ? "CLASSIC" : type == BluetoothDevice.DEVICE_TYPE_DUAL ? "DUAL" : "UNKNOWN";
                    android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
                    prefs.edit().putString("BLE_NAME", bleName != null ? bleName : "--").putString("BLE_BOND", bondStr).putString("BLE_TYPE", typeStr).apply();
                }
            }
        } catch (Exception e) { Log.e(TAG, "[BLE] Errore lettura info radio native: " + e.getMessage()); }

        // Uses the client shared through SampleApplication, or makes one if that is null.
        CRPBleClient bleClient = SampleApplication.getBleClient();
        if (bleClient == null) bleClient = CRPBleClient.create(this);

        CRPBleDevice device = bleClient.getBleDevice(mac);
        // A null device schedules a retry through the 15 s reconnect watchdog instead of failing
        // for good.
        if (device == null) {
            Log.e(TAG, "[BLE] ERRORE CRITICO: Il sistema operativo ha restituito un oggetto Bluetooth NULL. La cache MAC è probabilmente vuota o corrotta. Attivo il Watchdog per riprovare.");
            isReconnecting = true; aggiornaUI("Errore Bluetooth. Riprovo...");
            avviaWatchdog(); return;
        }

        // Only one connection is kept, so the old one is closed before a new one gets its
        // listeners.
        if (bleConnection != null) { try { bleConnection.close(); } catch (Exception ignored) {} bleConnection = null; }

        android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);

        // If no connect event arrives within 25 s, the link is closed and a retry runs 15 s later.
        // A ring that never answers is retried about every 40 s.
        long timeoutGatt = 25000L;
        if (connessioneTimeoutFuture != null) connessioneTimeoutFuture.cancel(false);
        connessioneTimeoutRunnable = () -> {
            if (!isRingConnected) {
                isWatchdogReboot = true;
                if (bleConnection != null) { try { bleConnection.close(); } catch (Exception ignored) {} bleConnection = null; }
                isReconnecting = true; isCharging = false; lastObstacleIndex = 100; aggiornaUI("Timeout radio. Ripristino..."); avviaWatchdog();
            }
        };
        connessioneTimeoutFuture = executorService.schedule(connessioneTimeoutRunnable, timeoutGatt, TimeUnit.MILLISECONDS);

        bleConnection = device.connect();
        bleConnection.setDeviceRssiListener(new CRPDeviceRssiListener() {
            @Override
            public void onDeviceRssi(int rssi) {
                fermaWatchdogRadar();
                if (rssi < -115) { lastObstacleIndex = 0; Log.e(TAG, "[RADAR] Segnale anomalo o errore Android (" + rssi + " dBm). Mostro trattini."); }
                else if (rssi > -40) { lastObstacleIndex = 1; }
                else {
                    // Mappa lineare da -40..-115 dBm a 1..99
                    int calculatedIndex = (int) Math.round((-40.0 - rssi) / (-40.0 - (-115.0)) * 98.0 + 1.0);
                    lastObstacleIndex = Math.max(1, Math.min(99, calculatedIndex));
                }
                if (rssiLatch != null) rssiLatch.countDown();
                mainHandler.post(() -> sbloccaCodaRssi(lastObstacleIndex));
            }
        });

        // BIP_CAMPO is read on each event so a change from the UI applies at once.
        bleConnection.setConnectionStateListener(state -> {
            boolean bipAttivo = prefs.getBoolean("BIP_CAMPO", false);

            if (state == BluetoothProfile.STATE_CONNECTED) {
                boolean bipSgancioAnnullato = false;
                // A reconnect within 4 s of a drop cancels the pending disconnect beep. The flag
                // then also suppresses the connect beep, so a short blip makes no sound.
                if (bipSgancioFuture != null && !bipSgancioFuture.isDone()) { bipSgancioFuture.cancel(false); bipSgancioAnnullato = true; }
                if (connessioneTimeoutFuture != null) connessioneTimeoutFuture.cancel(false);

                fermaWatchdog();

                // The connect beep needs a real earlier disconnect, and a close forced by a
                // timeout does not count as one.
                if (bipAttivo && lastConnectionState == BluetoothProfile.STATE_DISCONNECTED && !isWatchdogReboot && !bipSgancioAnnullato) {
                    suonaBipSicuro(true);
                }

                // Index 99 stands until the first RSSI reply.
                lastConnectionState = BluetoothProfile.STATE_CONNECTED; isReconnecting = false; isRingConnected = true; isWatchdogReboot = false; lastObstacleIndex = 99;
                avviaRadarForzato();

                if (bleConnection != null) {
                    // Stops any measurement the ring may still be running from before, then syncs
                    // the clock and asks for the firmware version without waiting for it.
                    bleConnection.stopMeasureBloodOxygen(); bleConnection.stopMeasureHeartRate(); bleConnection.stopMeasureHrv();
                    aggiornaUI("Sincronizzazione..."); bleConnection.syncTime();
                    bleConnection.queryFirmwareVersion(version -> {
                        currentFirmware = version; isFirmwareReady = true;
                        prefs.edit().putString("RING_FIRMWARE_VERSION", version).apply();
                    });
                    // Starts the cycle at the battery step.
                    if (isRingConnected) { isBleOperationInProgress = false; pendingSensorType = 4; avviaMasterOrchestrator(); }
                }
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleanup runs in order: scan stopped, link closed, beep decided, flags reset,
                // loops stopped, latch released, reconnect queued for 15 s.
                fermaRadarForzato();
                if (bleConnection != null) { try { bleConnection.close(); } catch (Exception ignored) {} bleConnection = null; }

                boolean suonaSgancio = false;
                // BIP_CAMPO beeps only after a real connected state, while BIP_FUORI_RANGE beeps
                // on any disconnect. Both are delayed 4 s so a quick reconnect can cancel them,
                // and neither sounds after a forced close.
                if (bipAttivo && lastConnectionState == BluetoothProfile.STATE_CONNECTED) suonaSgancio = true;
                if (prefs.getBoolean("BIP_FUORI_RANGE", false)) suonaSgancio = true;
                if (suonaSgancio && !isWatchdogReboot) {
                    if (bipSgancioFuture != null) bipSgancioFuture.cancel(false);
                    bipSgancioRunnable = () -> suonaBipSicuro(false);
                    bipSgancioFuture = executorService.schedule(bipSgancioRunnable, 4000, TimeUnit.MILLISECONDS);
                }

                lastConnectionState = BluetoothProfile.STATE_DISCONNECTED; isFirmwareReady = false; isCharging = false; isReconnecting = true; aggiornaUI("Scollegato"); isRingConnected = false; pendingSensorType = 0; isBleOperationInProgress = false;
                fermaMasterOrchestrator(); fermaWatchdogSensori(); fermaWatchdogRadar(); lastObstacleIndex = 100;
                if (rssiLatch != null) rssiLatch.countDown();
                avviaWatchdog();
            }
        });

        // Ignored unless the battery step is pending, so unsolicited reports do not advance the
        // cycle. onBattery saves the level and asks for real-time data 500 ms later; that reply
        // supplies the millivolts.
        bleConnection.setBatteryListener(new CRPBatteryListener() {
            @Override
            public void onBattery(int level) {
                if (pendingSensorType != 4) return;
                tempBatteryLevel = level;
                if (bleConnection != null) {
                    executorService.schedule(() -> {
                        if (bleConnection != null && pendingSensorType == 4) bleConnection.queryRealTimeBattery();
                    }, 500, TimeUnit.MILLISECONDS);
                }
            }
            @Override
            public void onRealTimeBattery(int level, int mv) {
                if (pendingSensorType != 4) return;
                // The first level wins: onBattery 87 then real-time 85 at 3900 mV stores 87 and
                // 3900.
                int rawLevelToSave = (tempBatteryLevel != -1) ? tempBatteryLevel : level;
                gestisciRicezioneBatteria(rawLevelToSave, mv); tempBatteryLevel = -1;
            }
        });

        // Both heart-rate callbacks advance the cycle the same way; the others are ignored.
        bleConnection.setHeartRateChangeListener(new CRPHeartRateChangeListener() {
            @Override public void onHeartRate(int hr) { elaboraBPM(hr); }
            @Override public void onRealtimeHeartRate(int hr) { elaboraBPM(hr); }
            @Override public void onTimingInterval(int interval) {}
            @Override public void onHistoryHeartRate(List<CRPHistoryHeartRateInfo> list) {}
            @Override public void onTimingHeartRate(CRPHeartRateInfo info) {}
        });

        bleConnection.setHrvChangeListener(new CRPHrvChangeListener() {
            @Override
            public void onTimingInterval(int interval) {}

            @Override
            public void onHrv(int hrv) {
                // A reading of 0 or 255 is not stored or logged, yet the cycle still advances.
                fermaWatchdogSensori();
                if (hrv > 0 && hrv != 255) {
                    lastHrv = hrv;
                    OxyLogger.logHrv(hrv, lastObstacleIndex);
                }
                aggiornaUI("Connesso (Pausa)");

                // Keeps the orchestrator idle during a 3 s pause; after that, if still linked,
                // SpO2 becomes the pending step.
                isBleOperationInProgress = true;
                if (stabilizzazioneFuture != null) stabilizzazioneFuture.cancel(false);

                stabilizzazioneRunnable = () -> {
                    if (bleConnection != null && isRingConnected) {
                        pendingSensorType = 3;
                        isBleOperationInProgress = false;
                    }
                };
                stabilizzazioneFuture = executorService.schedule(stabilizzazioneRunnable, 3000, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onHistoryHrv(List<CRPHistoryHrvInfo> list) {}

            @Override
            public void onTimingHrv(CRPTimingHrvInfo info) {}
        });

        bleConnection.setBloodOxygenChangeListener(new CRPBloodOxygenChangeListener() {
            @Override
            public void onBloodOxygen(int spo2) {
                // Stores and logs a valid value, checks the alarm, then goes idle and rests. The
                // rest is 3 s when the interval is 50 or less (night forces 40), otherwise the
                // interval: 120 gives 120000 ms.
                fermaWatchdogSensori();
                if (spo2 > 0 && spo2 != 255) {
                    lastSpo2 = spo2;
                    OxyLogger.logSpO2(spo2, lastObstacleIndex);
                    controllaAllarmeSpO2(lastSpo2);
                }
                aggiornaUI("Connesso (Pausa)");

                pendingSensorType = 0;
                android.content.SharedPreferences p = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
                int interval;
                if (isNightNow()) { interval = 40; } else { interval = p.getInt("SPO2_INTERVAL", 120); }
                long restDelayMs = (interval <= 50) ? 3000L : interval * 1000L;
                innescaRiposo(restDelayMs);
            }

            @Override public void onTimingInterval(int interval) {}
            @Override public void onTimingBloodOxygen(CRPTimingBloodOxygenInfo info) {}
            @Override public void onHistoryBloodOxygen(List<CRPHistoryBloodOxygenInfo> list) {}
            @Override public void onSupportSleepBloodOxygen(boolean supportSleep) {}
        });
    }

    /**
     * A level above 100 means the ring is charging. The raw value then also becomes the obstacle
     * index, the measurements are skipped and the service rests until the next battery step.
     * Otherwise heart rate is next. A negative level stores nothing and keeps the previous
     * charging flag.
     */
    private void gestisciRicezioneBatteria(int level, int mv) {
        fermaWatchdogSensori();
        if (level >= 0) {
            lastBatteryLevel = level;
            if (mv > 0) lastBatMv = mv;
            isCharging = level > 100;
            if (isCharging) lastObstacleIndex = level;
            OxyLogger.logBattery(level, mv, lastObstacleIndex);
        }

        if (isCharging) {
            pendingSensorType = 0;
            android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
            int interval;
            if (isNightNow()) { interval = 40; } else { interval = prefs.getInt("SPO2_INTERVAL", 120); }
            long restDelayMs = (interval <= 50) ? 3000L : interval * 1000L;
            innescaRiposo(restDelayMs);
        } else {
            aggiornaUI("Connesso (Pausa)"); pendingSensorType = 1; isBleOperationInProgress = false;
        }
    }

    private void elaboraBPM(int bpm) {
        fermaWatchdogSensori();
        if (bpm > 0 && bpm != 255) { lastHeartRate = bpm; OxyLogger.logBPM(bpm, lastObstacleIndex); }
        aggiornaUI("Connesso (Pausa)");
        valutaBivioHrv();
    }

    /**
     * With ENABLE_HRV on, HRV runs next at once. Otherwise SpO2 follows after the same 3 s pause
     * that onHrv uses.
     */
    private void valutaBivioHrv() {
        android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        boolean hrvAttivo = prefs.getBoolean("ENABLE_HRV", false);

        if (hrvAttivo) { pendingSensorType = 2; isBleOperationInProgress = false; }
        else {
            isBleOperationInProgress = true;
            if (stabilizzazioneFuture != null) stabilizzazioneFuture.cancel(false);
            stabilizzazioneRunnable = () -> {
                if (bleConnection != null && isRingConnected) { pendingSensorType = 3; isBleOperationInProgress = false; }
            };
            stabilizzazioneFuture = executorService.schedule(stabilizzazioneRunnable, 3000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The caller has already set the step to 0. After the delay the battery step is queued again,
     * but only if still linked. Any earlier rest timer is cancelled so only one is pending.
     */
    private void innescaRiposo(long restDelayMs) {
        if (isCharging) { aggiornaUI("In ricarica..."); } else { aggiornaUI("Connesso (Pausa)"); }
        isBleOperationInProgress = false;
        if (spo2RestFuture != null) spo2RestFuture.cancel(false);
        spo2RestRunnable = () -> { if (isRingConnected) pendingSensorType = 4; };
        spo2RestFuture = executorService.schedule(spo2RestRunnable, restDelayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Saves the status for richiediUltimiDati and sbloccaCodaRssi to resend. The interval shown is
     * 40 at night. Battery is copied now, while the other fields are read when the posted task
     * runs, so they may be newer.
     */
    private void aggiornaUI(String status) {
        currentUiStatus = status;
        android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);
        int realInterval;
        if (isNightNow()) { realInterval = 40; } else { realInterval = prefs.getInt("SPO2_INTERVAL", 120); }
        int uiBattery = lastBatteryLevel;
        if (uiListener != null) {
            mainHandler.post(() -> { if (uiListener != null) uiListener.onDataUpdated(status, lastSpo2, lastHeartRate, lastHrv, uiBattery, realInterval, lastBatMv, lastObstacleIndex); });
        }
    }

    /**
     * One-shot reconnect 15 s after the last call. Each call restarts the delay, and a connect
     * event cancels it.
     */
    private void avviaWatchdog() {
        if (watchdogRunnable == null) {
            watchdogRunnable = () -> { if (isReconnecting && !targetMacAddress.isEmpty()) connettiDispositivo(targetMacAddress); };
        }
        if (watchdogFuture != null) watchdogFuture.cancel(false);
        watchdogFuture = executorService.schedule(watchdogRunnable, 15000, TimeUnit.MILLISECONDS);
    }

    private void fermaWatchdog() {
        if (watchdogFuture != null) { watchdogFuture.cancel(false); watchdogFuture = null; }
    }

    /**
     * Posts an ongoing low-importance notification, id 1001, that opens MainActivity. From Android
     * 10 it declares the connected-device type. Failures are only logged.
     */
    private void startForegroundService() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;
            NotificationChannel channel = new NotificationChannel("OxyNotte_Channel", "OxyNotte Service", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Mantiene la connessione con l'anello in background");
            notificationManager.createNotificationChannel(channel);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "OxyNotte_Channel")
                    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("OxyNotte Attivo").setContentText("Connessione all'anello protetta")
                    .setPriority(NotificationCompat.PRIORITY_LOW).setContentIntent(pendingIntent).setOngoing(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                startForeground(1001, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else { startForeground(1001, builder.build()); }
        } catch (Exception e) { Log.e(TAG, "[SYSTEM] Errore avvio Foreground Service: " + e.getMessage()); }
    }

    /**
     * Start-only service; binding is refused.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        // instance is cleared first so richiediUltimiDati stops using this object during teardown.
        isFirmwareReady = false; instance = null;
        fermaMasterOrchestrator(); fermaRadarMetronome(); fermaWatchdogSensori(); fermaWatchdogRadar();
        fermaWatchdog(); fermaTimerNotturnoWatchdog(); fermaGhostPlayer(); fermaRadarForzato();
        if (bipSgancioFuture != null) bipSgancioFuture.cancel(false);
        getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(prefListener);
        if (bleConnection != null) { try { bleConnection.close(); } catch (Exception ignored) {} bleConnection = null; }
        if (connessioneTimeoutFuture != null) connessioneTimeoutFuture.cancel(false);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null; }
        // shutdownNow drops queued tasks and interrupts running ones, which ends every
        // self-rescheduling chain.
        if (executorService != null) { executorService.shutdownNow(); executorService = null; }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Same action, class and request code as programmaWatchdogEsterno, so this matches and
            // cancels the pending alarm.
            Intent intent = new Intent(this, OxyBackgroundService.class);
            intent.setAction("ACTION_KEEP_ALIVE_PING");
            PendingIntent pendingIntent = PendingIntent.getService(this, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
        super.onDestroy();
    }

    /**
     * ALARM_MODE 0 does nothing. Any other mode brings MainActivity forward with
     * TRIGGER_ALARM_VISUAL, and mode 2 also sounds the siren. With the default threshold of 75, a
     * reading of 72 triggers and 75 does not.
     */
    private void controllaAllarmeSpO2(int spo2) {
        android.content.SharedPreferences prefs = getSharedPreferences("OxyNotte_Prefs", Context.MODE_PRIVATE);

        int mode = prefs.getInt("ALARM_MODE", 0);
        if (mode == 0) return;

        int soglia = prefs.getInt("SPO2_ALARM_THRESHOLD", 75);

        if (spo2 > 0 && spo2 < soglia) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("TRIGGER_ALARM_VISUAL", true);
            startActivity(intent);

            if (mode == 2) suonaAllarme(prefs);
        }
    }

    /**
     * Does nothing while already playing. ALARM_TYPE 2 or 3 picks those sounds, and any other
     * value uses alarm1. A fresh player is built each time, set to the alarm usage, and loops
     * until fermaSuonoAllarme pauses it. Errors are only logged.
     */
    private synchronized void suonaAllarme(android.content.SharedPreferences prefs) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) return;

        int alarmType = prefs.getInt("ALARM_TYPE", 1);
        int resId = R.raw.alarm1;
        if (alarmType == 2) resId = R.raw.alarm2;
        else if (alarmType == 3) resId = R.raw.alarm3;

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();

            android.content.res.AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player no longer needs the descriptor once setDataSource returns.
            afd.close();

            mediaPlayer.setAudioAttributes(
                    new android.media.AudioAttributes.Builder()
                            .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                            .build()
            );
            mediaPlayer.setLooping(true);

            // Blocking prepare; the raw resource is local, so start follows directly.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "[ALARM] Errore: " + e.getMessage());
        }
    }
}
