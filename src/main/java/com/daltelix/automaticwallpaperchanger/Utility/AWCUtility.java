/*
 * Small helpers shared by the screens and the receiver.
 */
package com.daltelix.automaticwallpaperchanger.Utility;

import android.app.ActivityManager;
import android.content.Context;

public class AWCUtility {

    /**
     * True when the system's list of running services holds a service of the given class.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
