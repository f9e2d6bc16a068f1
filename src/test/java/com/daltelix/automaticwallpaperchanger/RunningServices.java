/*
 * The host's list of running services, as the OS keeps it: a service started through a context is
 * listed at once, and a stopped one is dropped. Robolectric lists nothing by itself.
 */
package com.daltelix.automaticwallpaperchanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.daltelix.automaticwallpaperchanger.Core.AWCService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;

@Implements(className = "android.app.ContextImpl")
public class RunningServices extends ShadowContextImpl {

    public static void setServiceRunning(boolean running) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, AWCService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        setServiceRunning(true);
        return super.startService(service);
    }

    @Override
    @Implementation
    protected boolean stopService(Intent name) {
        setServiceRunning(false);
        return super.stopService(name);
    }
}
