package com.telvorix.oxynotte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MidnightLogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
