/*
 * Receives results from the legacy BluetoothAdapter LE scan, wraps each non-null device with its
 * RSSI and raw record in a CRPScanDevice and passes it to the listener. An optional timeout posted
 * on the main looper ends the scan with onScanFinished then onScanTimeout, while finishScan ends
 * it with onScanFinished then onScanStopped. The listener must be set before scanning or the
 * timeout starts.
 */
package com.caltenex.scancallback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.scanner.ScanResultListener;

public class LeScanTask implements BluetoothAdapter.LeScanCallback {

    private ScanResultListener listener;
    private long timeoutMillis;

    /**
     * The handler is static, so every LeScanTask posts to it, and cancelTimeout removes every
     * pending callback and message on it, including other instances' timeouts.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public LeScanTask(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        CRPScanDevice scanDevice = new CRPScanDevice(device, rssi, scanRecord);
        listener.onScanResult(scanDevice);
    }

    public LeScanTask setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public LeScanTask setListener(ScanResultListener listener) {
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

    public void finishScan() {
        listener.onScanFinished(this);
        listener.onScanStopped();
    }

    /**
     * A timeout of zero or less posts nothing; otherwise any pending timeout is removed first, so
     * at most one is queued.
     */
    public void startTimeout() {
        if (0 < timeoutMillis) {
            cancelTimeout();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onScanFinished(LeScanTask.this);
                    listener.onScanTimeout();
                }
            }, timeoutMillis);
        }
    }
}
