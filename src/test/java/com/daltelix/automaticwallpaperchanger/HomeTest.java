package com.daltelix.automaticwallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltelix.automaticwallpaperchanger.Core.AWCParams;
import com.daltelix.automaticwallpaperchanger.Core.AWCService;
import com.daltelix.automaticwallpaperchanger.Home.AWCMainActivity;
import com.daltelix.automaticwallpaperchanger.Privacy.AWCPrivacyActivity;
import com.karumi.dexter.Dexter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningServices.class)
public class HomeTest {

    static File pics() {
        return new File(Environment.getExternalStorageDirectory(), "AutomaticWallpapers");
    }

    static File addPic(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    private static AWCMainActivity openHome() {
        return Robolectric.buildActivity(AWCMainActivity.class).setup().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void openingTheAppCreatesTheFolderStoresTheScreenAndAsksPermissions() throws Exception {
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);

        AWCMainActivity home = openHome();

        assertTrue(pics().isDirectory());
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, AWCParams.getInstance().getPhoneWidth());
        assertEquals(home.getResources().getDisplayMetrics().heightPixels, AWCParams.getInstance().getPhoneHeight());
        assertEquals("START CHANGING", ((TextView) home.findViewById(R.id.change_btn)).getText().toString());

        Intent ask = shadowOf(home).getNextStartedActivity();
        Activity dexterActivity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SET_ALARM, Manifest.permission.SET_WALLPAPER)),
                new HashSet<>(Arrays.asList(shadowOf(dexterActivity).getLastRequestedPermission().requestedPermissions)));
    }

    @Test
    public void theSpinnersSetTheIntervalInSeconds() {
        AWCMainActivity home = openHome();
        Spinner unit = home.findViewById(R.id.unit_spinner);
        Spinner value = home.findViewById(R.id.value_spinner);
        assertEquals(5, AWCParams.getInstance().getIntervalSec());

        value.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, AWCParams.getInstance().getIntervalSec());

        int[] counts = {12, 60, 24, 30};
        long[] firstOfEach = {5, 60, 3600, 86400};
        for (int u = 3; u >= 0; u--) {
            unit.setSelection(u);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(counts[u], value.getCount());
            assertEquals(0, value.getSelectedItemPosition());
            assertEquals(firstOfEach[u], AWCParams.getInstance().getIntervalSec());
        }

        unit.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        value.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10800, AWCParams.getInstance().getIntervalSec());
    }

    @Test
    public void startNeedsTwoPicsAndStartsTheService() throws Exception {
        addPic(pics(), "a.jpg");
        AWCMainActivity home = openHome();
        shadowOf(app()).clearStartedServices();

        home.findViewById(R.id.change_btn).performClick();
        assertEquals("Please add some pics using 'CHOOSE PICS' button.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());

        addPic(pics(), "b.png");
        AWCParams.getInstance().refreshFiles();
        home.findViewById(R.id.change_btn).performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AWCService.class.getName(), started.getComponent().getClassName());
        assertFalse(AWCParams.getInstance().isStopWallpaper());
        assertEquals("STOP CHANGING", ((TextView) home.findViewById(R.id.change_btn)).getText().toString());
    }

    @Test
    public void stopStopsTheRunningService() {
        RunningServices.setServiceRunning(true);
        TextView button = openHome().findViewById(R.id.change_btn);
        assertEquals("STOP CHANGING", button.getText().toString());
        AWCParams.getInstance().setStopWallpaper(false);

        button.performClick();
        assertTrue(AWCParams.getInstance().isStopWallpaper());
        assertEquals(AWCService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("START CHANGING", button.getText().toString());
    }

    @Test
    public void shareOffersTheStoreLinkOfThisApp() {
        AWCMainActivity home = openHome();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.share_btn).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose sharing method", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=com.daltelix.automaticwallpaperchanger"));
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() {
        AWCMainActivity home = openHome();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.privacy).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AWCPrivacyActivity.class.getName(), intent.getComponent().getClassName());
        AWCPrivacyActivity privacy = Robolectric.buildActivity(AWCPrivacyActivity.class, intent).setup().get();
        assertEquals(privacy.getString(R.string.privacy_policy_text),
                ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
    }
}
