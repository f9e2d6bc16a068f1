/*
 * Brings the wallpaper service back when a broadcast arrives: it starts AWCService as a foreground
 * service unless the service is already running, so repeated broadcasts never start a second copy.
 */
package com.daltelix.automaticwallpaperchanger.Core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.daltelix.automaticwallpaperchanger.Utility.AWCUtility;

public class AWCAlarmReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        if (AWCUtility.isMyServiceRunning(AWCService.class, this.context)) {
            System.out.println("service01 check: already running no need to restart");
        } else {
            Intent serviceIntent = new Intent(context, AWCService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }
}
