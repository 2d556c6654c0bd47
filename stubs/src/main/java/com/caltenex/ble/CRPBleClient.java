/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.ble.scan.callback.CRPScanCallback;
import com.caltenex.ble.util.BleLog;
import com.caltenex.scancallback.ScanTask;
import com.caltenex.scanner.ScanResultListener;
import com.caltenex.util.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CRPBleClient {

    private ScanTask scanTask;

    public static CRPBleClient create(Context context) {
        AppContext.init(context);
        return new CRPBleClient();
    }

    /**
     * Starts an LE scan through Android. Each result goes to onScanning; when the timeout expires
     * or cancelScan is called the scan stops and onScanComplete gets the devices seen, one per
     * address. With no Bluetooth LE scanner (no adapter, or Bluetooth off) nothing is scanned.
     */
    public void scanDevice(CRPScanCallback callback, long timeoutMillis) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            BleLog.e("no Bluetooth LE scanner");
            return;
        }
        Map<String, CRPScanDevice> seen = new LinkedHashMap<>();
        ScanTask task = new ScanTask(timeoutMillis);
        task.setListener(new ScanResultListener() {
            @Override
            public void onScanResult(CRPScanDevice device) {
                seen.put(device.getDevice().getAddress(), device);
                callback.onScanning(device);
            }

            @Override
            public void onScanFinished(Object finished) {
                scanner.stopScan(task);
                task.cancelTimeout();
                if (scanTask == task) scanTask = null;
            }

            @Override
            public void onScanStopped() {
                callback.onScanComplete(new ArrayList<>(seen.values()));
            }

            @Override
            public void onScanTimeout() {
                callback.onScanComplete(new ArrayList<>(seen.values()));
            }
        });
        scanTask = task;
        scanner.startScan(task);
        task.startTimeout();
    }

    public void cancelScan() {
        if (scanTask != null) scanTask.finishScan();
    }

    /** Null where Android gives no device: no Bluetooth adapter, or an invalid address. */
    public CRPBleDevice getBleDevice(String mac) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) return null;
        try {
            adapter.getRemoteDevice(mac);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new CRPBleDevice();
    }

    private static BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }
}
