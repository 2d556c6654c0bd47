/*
 * Does for the android.bluetooth.le ScanCallback API what LeScanTask does for the legacy scan.
 * Single and batched results become CRPScanDevice objects for the listener, a scan failure ends
 * the task through finishScan, and an optional main-looper timeout ends it with onScanFinished
 * then onScanTimeout. Its handler is separate from LeScanTask's but shared by all ScanTask
 * instances.
 */
package com.caltenex.scancallback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.scanner.ScanResultListener;

import java.util.List;

/**
 * Scan任务.
 */
public class ScanTask extends ScanCallback {

    private ScanResultListener listener;
    private long timeoutMillis;

    /**
     * cancelTimeout passes null to removeCallbacksAndMessages, which clears every pending entry on
     * this shared handler, not only this task's timeout.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public ScanTask(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);

        for (ScanResult result : results) {
            notifyScanResult(result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        finishScan();
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        notifyScanResult(result);
    }

    private void notifyScanResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        // The raw advertisement bytes are passed on unparsed, or null when the result has no scan
        // record; the listener must be set before scanning starts or this dereference fails.
        byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        CRPScanDevice scanDevice = new CRPScanDevice(device, rssi, scanRecord);
        listener.onScanResult(scanDevice);
    }

    public ScanTask setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public ScanTask setListener(ScanResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    public ScanResultListener getListener() {
        return listener;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    /**
     * Reports finished before stopped, passing this task as the one that ended.
     */
    public void finishScan() {
        listener.onScanFinished(this);
        listener.onScanStopped();
    }

    /**
     * Zero or a negative value disables the timeout. Otherwise any pending entry is removed, and
     * after timeoutMillis the listener gets finished then timeout.
     */
    public void startTimeout() {
        if (0 < timeoutMillis) {
            cancelTimeout();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onScanFinished(ScanTask.this);
                    listener.onScanTimeout();
                }
            }, timeoutMillis);
        }
    }
}
