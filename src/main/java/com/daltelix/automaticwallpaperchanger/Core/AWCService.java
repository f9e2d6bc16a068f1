/*
 * Changes the wallpaper on a timer: it takes a snapshot of the shared image list, then a Timer
 * thread decodes the next image, centre-crops it to the stored screen size and sets it as the
 * wallpaper. It cycles through the list and wraps back to the start. When the app's task is
 * removed and the stop flag in AWCParams is not set, it sends a broadcast to AWCAlarmReceiver,
 * which starts the service again.
 */
package com.daltelix.automaticwallpaperchanger.Core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.daltelix.automaticwallpaperchanger.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AWCService extends Service {

    private Timer timer;
    private TimerTask timerTask;

    private WallpaperManager wpm;
    /**
     * This is the index of the next image to show. It is only read and advanced on the timer
     * thread, and it wraps to 0 when it passes the end of the snapshot.
     */
    private int imageToDisplay = 0;

    private int phoneWidth, phoneHeight;
    private ArrayList<File> files = new ArrayList<>();

    public AWCService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        wpm = WallpaperManager.getInstance(this);
        // The size is read once when the service is created, so later changes in AWCParams do not
        // apply until the service is recreated.
        phoneWidth = AWCParams.getInstance().getPhoneWidth();
        phoneHeight = AWCParams.getInstance().getPhoneHeight();
        // A restart after the process was killed has no size stored, so the screen's own is used.
        if (phoneWidth == 0 || phoneHeight == 0) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            phoneWidth = displayMetrics.widthPixels;
            phoneHeight = displayMetrics.heightPixels;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The receiver starts this service with startForegroundService, which requires it to go to
        // the foreground, or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("awc", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, "awc")
                .setSmallIcon(R.mipmap.ic_add)
                .setContentTitle(getString(R.string.app_name))
                .build());

        // The folder is rescanned, as a restart after the process was killed finds the list empty.
        // Each start takes a new copy, so neither deletes made in the grid nor a later start
        // change the list under the running timer.
        AWCParams.getInstance().refreshFiles();
        files = new ArrayList<>(AWCParams.getInstance().getFiles());

        if (files != null && files.size() > 0) {
            startTimer();
        }

        // START_STICKY asks the system to restart the service after it is killed. The restart
        // calls onStartCommand again, which rebuilds the snapshot and the timer.
        return START_STICKY;
    }

    /**
     * This is a centre-crop: the image is scaled until it covers w by h, and the overflow is split
     * evenly on both sides. For example, with w=1080, h=1920 and a 2000x1000 image, scale =
     * max(0.54, 1.92) = 1.92, which gives 3840x1920, so shiftX = (1080-3840)/2 = -1380 and shiftY
     * = 0.
     */
    private Bitmap returnBitmap(Bitmap image, int w, int h) {

        Bitmap c = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float originalWidth = image.getWidth();
        float originalHeight = image.getHeight();

        Canvas canvas = new Canvas(c);

        float scale = Math.max(w / originalWidth, h / originalHeight);

        // Shift the origin to center largest bitmap over the smallest one.
        float shiftX = (w - originalWidth * scale) / 2.0f;
        float shiftY = (h - originalHeight * scale) / 2.0f;

        // Scale the Matrix up according to the larger bitmap.
        Matrix m = new Matrix();
        m.postTranslate(shiftX, shiftY);
        // preScale puts the scale before the translation, so each point is scaled first and then
        // shifted by the centring offset computed in scaled pixels.
        m.preScale(scale, scale);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(image, m, paint);

        return c;
    }

    public void startTimer() {
        //set a new Timer
        stoptimertask();
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        long delay = 0;
        long period = AWCParams.getInstance().getIntervalSec() * 1000;

        // With a delay of 0 the first wallpaper is set at once, and a new one follows every
        // period.
        timer.schedule(timerTask, delay, period);
    }

    public void initializeTimerTask() {

        final ArrayList<File> files = this.files;
        timerTask = new TimerTask() {
            public void run() {

                try {

                    if (imageToDisplay >= files.size()) {
                        imageToDisplay = 0;
                    }

                    // decodeFile reads the path as it was when the snapshot was taken, and gives
                    // null for a file that is gone or cannot be decoded, which is skipped.
                    Bitmap bitmap = BitmapFactory.decodeFile(files.get(imageToDisplay).getPath());

                    if (bitmap != null) {
                        Bitmap nb = returnBitmap(bitmap, phoneWidth, phoneHeight);
                        wpm.setBitmap(nb);
                    }
                    imageToDisplay++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        // The timer belongs to this instance, so it stops with it; a restart starts a new one.
        stoptimertask();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        if (AWCParams.getInstance().isStopWallpaper()) {
            stoptimertask();
        }
        super.onTaskRemoved(rootIntent);

        // This is called after super.onTaskRemoved, and it only sends the restart broadcast while
        // the stop flag is clear.
        restartServiceOnDestroy();
    }

    public void restartServiceOnDestroy() {
        if (!AWCParams.getInstance().isStopWallpaper()) {
            Intent broadcastIntent = new Intent(this, AWCAlarmReceiver.class);
            sendBroadcast(broadcastIntent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
