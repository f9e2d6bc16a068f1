/*
 * Holds the app-wide state in one lazily created instance: the images found in the
 * AutomaticWallpapers folder on external storage, the screen size, the image chosen in the grid,
 * the rotation interval and a stop flag. Screens call refreshFiles to rescan the folder, and
 * addNewPics and deletePics change the folder and then rescan it. The service and the grid read
 * the same list object through getFiles.
 */
package com.daltelix.automaticwallpaperchanger.Core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class AWCParams {

    private static AWCParams awcParams = null;
    private ArrayList<File> files = new ArrayList<>();
    private int phoneWidth, phoneHeight;
    private File currentFile;
    private boolean stopWallpaper = false;
    /**
     * The value is in seconds, and AWCService multiplies it by 1000 to get the timer period, so 5
     * gives a 5000 ms period.
     */
    private long intervalSec = 5;

    public static AWCParams getInstance() {
        if (awcParams == null) {
            awcParams = new AWCParams();
        }
        return awcParams;
    }

    /**
     * The live list is returned, not a copy, and the grid adapter keeps this same reference, so
     * callers see every later refresh.
     */
    public ArrayList<File> getFiles() {
        return files;
    }

    public int getPhoneWidth() {
        return phoneWidth;
    }

    public void setPhoneWidth(int phoneWidth) {
        this.phoneWidth = phoneWidth;
    }

    public int getPhoneHeight() {
        return phoneHeight;
    }

    public void setPhoneHeight(int phoneHeight) {
        this.phoneHeight = phoneHeight;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public boolean isStopWallpaper() {
        return stopWallpaper;
    }

    public void setStopWallpaper(boolean stopWallpaper) {
        this.stopWallpaper = stopWallpaper;
    }

    public void setIntervalSec(long intervalSec) {
        this.intervalSec = intervalSec;
    }

    public long getIntervalSec() {
        return intervalSec;
    }

    /**
     * The list is cleared and refilled in place rather than replaced, so references already handed
     * out through getFiles stay valid.
     */
    public void refreshFiles() {
        File imgFile = new File(wallpaperPath());
        ArrayList<File> list = getListFiles(imgFile);
        files.clear();
        files.addAll(list);
    }

    private String wallpaperPath(){
        return Environment.getExternalStorageDirectory().toString() + "/AutomaticWallpapers/";
    }

    /**
     * Matching is by case-sensitive suffix, so "a.jpg" is kept and "A.JPG" is skipped. Subfolders
     * are not scanned, and a missing folder makes listFiles return null, which gives an empty
     * list.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg")) {
                    if (!inFiles.contains(file)){
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    /**
     * Files that are already gone or that fail to delete are skipped without error, and the folder
     * is rescanned once after the whole loop.
     */
    public void deletePics(ArrayList<File> list) {
        for (File f : list) {
            if (f.exists()) {
                if (f.delete()) {
                    Log.i("", "del");
                }
            }
        }
        refreshFiles();
    }

    /**
     * The index refers to the current files list, so it must be below files.size(). The list is
     * only rescanned when the delete succeeds.
     */
    public void deletePic(int index) {
        File f = files.get(index);
        if (f.exists()) {
            if (f.delete()) {
                refreshFiles();
            }
        }
    }

    public void addNewPics(ArrayList<String> list) {

        for (String path : list) {

            // The Runnable is run at once on the caller's thread, so every copy finishes before
            // refreshFiles runs.
            new Runnable() {

                @Override
                public void run() {
                    try {
                        File file1 = new File(path);
                        String newPath = wallpaperPath() + file1.getName();
                        File file2 = new File(newPath);
                        // A file whose name already exists in the folder is not overwritten, so
                        // picking the same image twice adds it once.
                        if (!file2.exists()) {
                            copyFile(file1, file2);
                        }
                    } catch (IOException e) {
                        // A failed copy is only printed, and the loop goes on to the next path.
                        e.printStackTrace();
                    }
                }
            }.run();
        }
        refreshFiles();
    }

    private static void copyFile(File sourceFile, File destFile)
            throws IOException {
        // mkdirs creates the AutomaticWallpapers folder the first time an image is added.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            // A failed copy leaves no partial file, so picking the image again copies it anew.
            destFile.delete();
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
}
