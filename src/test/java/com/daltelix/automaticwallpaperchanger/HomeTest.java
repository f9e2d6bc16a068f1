/*
 * Robolectric tests of the home screen and of shared helpers that the grid and service tests
 * reuse. Opening home is expected to create the pictures folder, store the screen size in
 * AWCParams, show the four button titles and ask, through Dexter's permission screen, for the
 * storage, alarm and wallpaper permissions. Further tests check that the two spinners set the
 * interval in seconds, that start needs at least two pictures and starts AWCService, and that stop
 * stops it. The share and privacy buttons are checked too. The RunningServices shadow keeps the
 * list of running services in step with starts and stops, since the home screen reads that list to
 * label its button. newProcess clears the static singletons so each test starts from nothing.
 */
package com.daltelix.automaticwallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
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

    /** Each test starts as a new process of the app would, with no state left from another. */
    @Before
    public void newProcess() throws Exception {
        // Both fields are static, so field.set(null, null) clears them, and the next getInstance
        // builds a fresh AWCParams or Dexter.
        for (Field field : new Field[]{AWCParams.class.getDeclaredField("awcParams"), Dexter.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static File pics() {
        // The folder the app keeps its pictures in, under external storage.
        return new File(Environment.getExternalStorageDirectory(), "AutomaticWallpapers");
    }

    static void addPics(File dir, String... names) throws IOException {
        // Creates the folder if it is missing, so a test can add files before the app has opened.
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Each file holds only its own name as bytes, so it is not empty but does not
                // decode as an image.
                out.write(name.getBytes());
            }
        }
    }

    private static AWCMainActivity openHome() {
        return Robolectric.buildActivity(AWCMainActivity.class).setup().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void openingTheAppCreatesTheFolderStoresTheScreenAndAsksPermissions() throws Exception {
        AWCMainActivity home = openHome();

        assertTrue(pics().isDirectory());
        // The stored size is the display's width and height in pixels, and the service crops to
        // it.
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, AWCParams.getInstance().getPhoneWidth());
        assertEquals(home.getResources().getDisplayMetrics().heightPixels, AWCParams.getInstance().getPhoneHeight());
        String[] titles = {"START CHANGING", "CHOOSE PICS", "SHARE", "Privacy Policy"};
        int[] ids = {R.id.change_btn, R.id.current_pics, R.id.share_btn, R.id.privacy};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(titles[i], ((TextView) home.findViewById(ids[i])).getText().toString());
        }

        // Compared as sets, so the order in which the permissions are asked for does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SET_ALARM, Manifest.permission.SET_WALLPAPER)),
                new HashSet<>(Arrays.asList(permissionsAskedBy(home).requestedPermissions)));
    }

    /** Runs the permission screen that the given screen started, as Android would. */
    private static ShadowActivity.PermissionsRequest permissionsAskedBy(Activity activity) throws Exception {
        // Dexter asks from an activity of its own, which Robolectric only records as an intent.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // The class is taken from the intent, and building it runs its requestPermissions call,
        // which the shadow then reports.
        Activity dexterActivity = Robolectric.buildActivity(
                Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        return shadowOf(dexterActivity).getLastRequestedPermission();
    }

    @Test
    public void permissionsDeniedOnceAreAskedAgain() throws Exception {
        // A rationale to show stands for an earlier denial; the permissions are still asked for.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SET_WALLPAPER, true);
        assertNotNull(permissionsAskedBy(openHome()));
    }

    @Test
    public void theSpinnersSetTheIntervalInSeconds() {
        AWCMainActivity home = openHome();
        Spinner unit = home.findViewById(R.id.unit_spinner);
        Spinner value = home.findViewById(R.id.value_spinner);
        // The default interval is 5 seconds, at unit 0 and value position 0.
        assertEquals(5, AWCParams.getInstance().getIntervalSec());

        value.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Value position 3 in seconds gives 20, so the seconds values go up in steps of 5: 5, 10,
        // 15, 20.
        assertEquals(20, AWCParams.getInstance().getIntervalSec());

        int[] counts = {12, 60, 24, 30};
        long[] firstOfEach = {5, 60, 3600, 86400};
        // The loop goes down from 3 so each selection is a change; choosing the position already
        // selected would not call the listener.
        for (int u = 3; u >= 0; u--) {
            unit.setSelection(u);
            shadowOf(Looper.getMainLooper()).idle();
            // Each unit change refills the value spinner with that unit's count of entries, resets
            // it to position 0 and sets the interval to that first entry: 5 s, 1 min = 60, 1 h =
            // 3600, 1 day = 86400.
            assertEquals(counts[u], value.getCount());
            assertEquals(0, value.getSelectedItemPosition());
            assertEquals(firstOfEach[u], AWCParams.getInstance().getIntervalSec());
        }

        unit.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        value.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Hours at value position 2 gives 3 hours: 3 × 3600 = 10800 seconds.
        assertEquals(10800, AWCParams.getInstance().getIntervalSec());
    }

    @Test
    public void startNeedsTwoPicsAndStartsTheService() throws Exception {
        addPics(pics(), "a.jpg");
        AWCMainActivity home = openHome();
        // Opening home may start services, so the list is cleared and only the click's effect is
        // checked.
        shadowOf(app()).clearStartedServices();

        home.findViewById(R.id.change_btn).performClick();
        assertEquals("Please add some pics using 'CHOOSE PICS' button.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());

        addPics(pics(), "b.png");
        // AWCParams keeps its own file list, which has to be reloaded to see the second picture.
        AWCParams.getInstance().refreshFiles();
        home.findViewById(R.id.change_btn).performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AWCService.class.getName(), started.getComponent().getClassName());
        assertFalse(AWCParams.getInstance().isStopWallpaper());
        assertEquals("STOP CHANGING", ((TextView) home.findViewById(R.id.change_btn)).getText().toString());
    }

    @Test
    public void stopStopsTheRunningService() {
        // The service is listed as running before home opens, so home starts in the stop state.
        RunningServices.setServiceRunning(true);
        TextView button = openHome().findViewById(R.id.change_btn);
        assertEquals("STOP CHANGING", button.getText().toString());
        // The flag is cleared first, so the check after the click shows that stop sets it.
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
        // The share text is sent inside the chooser's EXTRA_INTENT, not in the chooser itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the end of the link is checked: the store path with this app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=com.daltelix.automaticwallpaperchanger"));
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() {
        AWCMainActivity home = openHome();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.privacy).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AWCPrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the policy screen from the intent the link started.
        AWCPrivacyActivity privacy = Robolectric.buildActivity(AWCPrivacyActivity.class, intent).setup().get();
        assertEquals(privacy.getString(R.string.privacy_policy_text),
                ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
    }
}
