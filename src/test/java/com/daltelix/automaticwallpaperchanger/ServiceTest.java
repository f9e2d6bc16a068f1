/*
 * Robolectric tests of AWCService, of AWCAlarmReceiver and of what happens when the app's task is
 * closed. Test pictures are drawn as real PNGs, which the native graphics mode allows. The
 * wallpaper is then polled until it changes, and its corner pixel shows which picture was set and
 * whether the crop kept its middle. The singletons are reset before each test, so a service
 * started without the home screen has to load the files and the screen size by itself. The closing
 * tests follow the path from onTaskRemoved to the alarm receiver's broadcast, and from there to a
 * new start of the service in the foreground.
 */
package com.daltelix.automaticwallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.daltelix.automaticwallpaperchanger.Core.AWCAlarmReceiver;
import com.daltelix.automaticwallpaperchanger.Core.AWCParams;
import com.daltelix.automaticwallpaperchanger.Core.AWCService;
import com.daltelix.automaticwallpaperchanger.Home.AWCMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {

    @Before
    public void newProcess() throws Exception {
        // Clears AWCParams and Dexter as a new process would, through HomeTest's reset.
        new HomeTest().newProcess();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A picture of the given size: the inner colour in its middle, across the longer side, the outer one at its ends. */
    private static void writePic(String name, int width, int height, int outer, int inner) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole picture is first filled with the outer colour.
        canvas.drawColor(outer);
        Paint paint = new Paint();
        paint.setColor(inner);
        if (width > height) {
            // For a wide picture the inner band covers x from 10% to 90%, so at 200 × 100 it spans
            // x 20 to 180. A crop that keeps the middle shows the inner colour in its corner, and
            // one that keeps an end shows the outer colour.
            canvas.drawRect(width * 0.1f, 0, width * 0.9f, height, paint);
        } else {
            // For a tall picture the band covers y from 10% to 90%: 20 to 180 at 100 × 200.
            canvas.drawRect(0, height * 0.1f, width, height * 0.9f, paint);
        }
        File dir = HomeTest.pics();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int wallpaperCornerAfter(int previous) throws InterruptedException {
        WallpaperManager manager = WallpaperManager.getInstance(app());
        // Polls up to 100 times, 50 ms apart, for about five seconds, because the new wallpaper is
        // not set on the test's own thread.
        for (int i = 0; i < 100; i++) {
            Bitmap wallpaper = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
            // A wallpaper counts only when its corner differs from the last one seen, so each call
            // waits for the next change.
            if (wallpaper != null && wallpaper.getPixel(0, 0) != previous) {
                // Every wallpaper set must match the display's size exactly, whatever the
                // picture's own size.
                assertEquals(app().getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
                assertEquals(app().getResources().getDisplayMetrics().heightPixels, wallpaper.getHeight());
                return wallpaper.getPixel(0, 0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no new wallpaper");
    }

    @Test
    public void theServiceSetsEachPicCentreCroppedInTurn() throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.SET_WALLPAPER);
        writePic("wide.png", 200, 100, Color.RED, Color.GREEN);
        writePic("tall.png", 100, 200, Color.YELLOW, Color.BLUE);
        // A file that does not decode as an image; the service must skip it and go on.
        HomeTest.addPics(HomeTest.pics(), "broken.jpg");
        // Opening home fills AWCParams with the files and screen size before the interval is set.
        Robolectric.buildActivity(AWCMainActivity.class).setup();
        AWCParams.getInstance().setIntervalSec(1);
        List<Integer> expected = new ArrayList<>();
        // The expected order follows AWCParams' own file list, leaving out the unreadable file:
        // GREEN for the wide picture, BLUE for the tall one.
        for (File file : AWCParams.getInstance().getFiles()) {
            if (!file.getName().equals("broken.jpg")) {
                expected.add(file.getName().equals("wide.png") ? Color.GREEN : Color.BLUE);
            }
        }

        ServiceController<AWCService> service = Robolectric.buildService(AWCService.class).create().startCommand(0, 1);
        int first = wallpaperCornerAfter(0);
        assertEquals((int) expected.get(0), first);
        int second = wallpaperCornerAfter(first);
        assertEquals((int) expected.get(1), second);
        // After the two good pictures the service wraps round to the first one.
        assertEquals(first, wallpaperCornerAfter(second));

        // The stop flag is raised before the service is destroyed, as the home screen's stop
        // button does.
        AWCParams.getInstance().setStopWallpaper(true);
        service.destroy();
    }

    @Test
    public void aServiceRestartedInANewProcessChangesTheWallpaper() throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.SET_WALLPAPER);
        writePic("wide.png", 200, 100, Color.RED, Color.GREEN);
        writePic("tall.png", 100, 200, Color.YELLOW, Color.BLUE);

        // No home screen has run since the reset, so the service must load the files and screen
        // size itself before it can set a wallpaper.
        ServiceController<AWCService> service = Robolectric.buildService(AWCService.class).create().startCommand(0, 1);
        wallpaperCornerAfter(0);
        service.destroy();
    }

    private static boolean broadcastToReceiver() {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            // Counts only broadcasts addressed to the alarm receiver by component.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AWCAlarmReceiver.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theReceiverStartsNothingWhenTheServiceRuns() {
        RunningServices.setServiceRunning(true);
        // With the service listed as running, the receiver starts no second copy.
        new AWCAlarmReceiver().onReceive(app(), new Intent());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void closingTheAppRestartsChangingUnlessStopped() {
        // With the stop flag set, neither closing home nor removing the task sends the restart
        // broadcast.
        AWCParams.getInstance().setStopWallpaper(true);
        Robolectric.buildActivity(AWCMainActivity.class).setup().destroy();
        Robolectric.buildService(AWCService.class).create().get().onTaskRemoved(new Intent());
        assertFalse(broadcastToReceiver());

        AWCParams.getInstance().setStopWallpaper(false);
        shadowOf(app()).clearStartedServices();
        Robolectric.buildService(AWCService.class).create().get().onTaskRemoved(new Intent());
        // Without the stop flag, removing the task sends the broadcast to the alarm receiver.
        assertTrue(broadcastToReceiver());
        // Idling delivers the broadcast, and the receiver then starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AWCService.class.getName(), started.getComponent().getClassName());
        AWCService service = Robolectric.buildService(AWCService.class, started).create().startCommand(0, 1).get();
        // The restarted service runs in the foreground, so it posts a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        shadowOf(app()).clearBroadcastIntents();
        AWCParams.getInstance().setStopWallpaper(false);
        // Destroying home with the stop flag clear also sends the broadcast, even when home was
        // only created.
        Robolectric.buildActivity(AWCMainActivity.class).create().destroy();
        assertTrue(broadcastToReceiver());
    }
}
