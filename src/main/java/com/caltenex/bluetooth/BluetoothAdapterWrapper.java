/*
 * Wraps a BluetoothAdapter that may be null, forwarding device lookups to it and offering
 * null-tolerant checks for whether an adapter exists and is switched on.
 */
package com.caltenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * 蓝牙适配器包装类
 *
 */
public class BluetoothAdapterWrapper {

    private final BluetoothAdapter adapter;

    public BluetoothAdapterWrapper(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return adapter.getRemoteDevice(address);
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * 适配器存在，并且正常工作
     *
     */
    public boolean isBluetoothEnabled() {
        // Short-circuits on a null adapter, so isEnabled is only called when one exists.
        return adapter != null && adapter.isEnabled();
    }
}
