/*
 * Creates the BLE client once when the process starts and keeps it in a static field; getBleClient
 * returns it, or null before onCreate runs.
 */
package com.telvorix.oxynotte;

import android.app.Application;

import com.caltenex.ble.CRPBleClient;

public class SampleApplication extends Application {

    private static CRPBleClient mBleClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mBleClient = CRPBleClient.create(this);
    }

    public static CRPBleClient getBleClient() {
        return mBleClient;
    }

}
