/*
 * Robolectric tests of the picture grid reached from the home screen's CHOOSE PICS button, and of
 * the pager that a tap on a cell opens. The tests check that the grid lists the picture files,
 * that pictures added through the Pix picker are not copied twice, and that the storage permission
 * is asked for first. They also check deleting several pictures after a long press, deleting from
 * the pager, and that the ad banners stay hidden. Files are written to the folder that
 * HomeTest.pics() names, and the app's singletons are reset before each test. Each action is
 * followed by idling the main looper so that posted work and dialogs have run before the
 * assertions.
 */
package com.daltelix.automaticwallpaperchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltelix.automaticwallpaperchanger.Core.AWCParams;
import com.daltelix.automaticwallpaperchanger.Grid.AWCGridActivity;
import com.daltelix.automaticwallpaperchanger.GridItem.AWCGridItemActivity;
import com.daltelix.automaticwallpaperchanger.Home.AWCMainActivity;
import com.fxn.pix.Pix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Before
    public void newProcess() throws Exception {
        // Reuses HomeTest's reset of the AWCParams and Dexter singletons, so one test's file list
        // or settings never reach the next.
        new HomeTest().newProcess();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as work that clicks post and dialogs
        // that are being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the grid as the home screen's CHOOSE PICS does. */
    private static AWCGridActivity openGrid() {
        AWCMainActivity home = Robolectric.buildActivity(AWCMainActivity.class).setup().get();
        // Opening home can start the permission screen, so the queue is emptied first and the next
        // started activity is the one the click starts.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.current_pics).performClick();
        // Builds the grid from the intent that the click started, so it gets the same extras the
        // app sends.
        AWCGridActivity grid = Robolectric.buildActivity(AWCGridActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(grid).clearNextStartedActivities();
        return grid;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last click started another screen, rather than building the wrong
        // activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView cells(Activity grid) {
        return grid.findViewById(R.id.pics_grid);
    }

    /** Touches the middle of a cell: a tap, or a press held past the long-press timeout. */
    private static void touch(Activity grid, int position, boolean hold) {
        View cell = cells(grid).getLayoutManager().findViewByPosition(position);
        // Taps the centre of the cell, so the touch is found by findChildViewUnder.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        cells(grid).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // Advancing the looper clock by two seconds lets the gesture detector's delayed
            // long-press message fire before the finger goes up; without this the up event at the
            // same time counts as a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Both events go through the RecyclerView's dispatch, so the item touch listener
        // intercepts them as it would on a device.
        cells(grid).dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static boolean selected(Activity grid, int position) {
        View cell = cells(grid).getLayoutManager().findViewByPosition(position);
        // A cell counts as selected only when both the selection background and its mark are
        // visible; the cell must be laid out, or findViewByPosition returns null.
        return cell.findViewById(R.id.selection_bg).getVisibility() == View.VISIBLE
                && cell.findViewById(R.id.selection_img).getVisibility() == View.VISIBLE;
    }

    private static int fabIcon(Activity grid) {
        // Reads the resource id the button's drawable was made from, so the test can tell the add
        // icon from the delete icon.
        return shadowOf(((ImageView) grid.findViewById(R.id.fab_add)).getDrawable()).getCreatedFromResId();
    }

    /** Answers the confirmation dialog that the given view opens, after checking its question. */
    private static void confirm(View button, String question, boolean yes) {
        button.performClick();
        idle();
        // The dialog only exists after the click's posted work has run, which is why idle() comes
        // first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void theGridShowsEveryPictureInTwoColumns() throws Exception {
        // Four files but three cells, so the text file is left out of the grid.
        HomeTest.addPics(HomeTest.pics(), "a.jpg", "b.png", "c.jpeg", "notes.txt");
        AWCGridActivity grid = openGrid();
        RecyclerView.LayoutManager layout = cells(grid).getLayoutManager();
        assertEquals(3, cells(grid).getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) layout).getSpanCount());
        // Cells 0 and 1 share a row and cell 2 starts a lower row, which proves the two columns as
        // laid out.
        assertEquals(layout.findViewByPosition(0).getTop(), layout.findViewByPosition(1).getTop());
        assertTrue(layout.findViewByPosition(2).getTop() > layout.findViewByPosition(0).getTop());
    }

    @Test
    public void pickedPicturesAreCopiedOnce() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        HomeTest.addPics(dcim, "one.jpg", "two.png");
        // With the permission granted, the fab opens the picker straight away instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AWCGridActivity grid = openGrid();
        // The picked photos sit in the camera folder, not in the app's folder, so the grid starts
        // empty.
        assertEquals(0, cells(grid).getAdapter().getItemCount());

        for (int round = 0; round < 2; round++) {
            grid.findViewById(R.id.fab_add).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
            // The grid starts the picker for a result with request code 448 and handles the answer
            // under that code.
            assertEquals(448, pick.requestCode);
            Pix picker = Robolectric.buildActivity(Pix.class, pick.intent).setup().get();
            // Inside the picker's content view the test takes the first child as the photo list
            // and the second as the confirm button.
            ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            ListView list = (ListView) layout.getChildAt(0);
            for (int i = 0; i < list.getCount(); i++) {
                list.performItemClick(null, i, i);
            }
            layout.getChildAt(1).performClick();
            // Hands the picker's result back to the grid as Android would when the picker
            // finishes.
            shadowOf(grid).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            idle();
            // After both rounds there are still two cells and two files, so picking the same
            // photos again adds no copies.
            assertEquals(2, cells(grid).getAdapter().getItemCount());
            assertEquals(2, HomeTest.pics().list().length);
        }
    }

    @Test
    public void withoutStoragePermissionThePickerAsksFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AWCGridActivity grid = openGrid();
        grid.findViewById(R.id.fab_add).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        // Without the permission the fab asks for it with request code 9921 and does not open the
        // picker.
        assertEquals(9921, request.requestCode);

        // A denied answer only shows the toast, and the picker stays closed.
        grid.onRequestPermissionsResult(9921, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Approve permissions to open Pix ImagePicker", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once granted, the same callback opens the picker, so the user does not have to tap the
        // fab again.
        grid.onRequestPermissionsResult(9921, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Pix.class.getName(), shadowOf(grid).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void selectedPicturesAreDeletedAfterConfirming() throws Exception {
        HomeTest.addPics(HomeTest.pics(), "a.jpg", "b.jpg", "c.jpg");
        AWCGridActivity grid = openGrid();
        assertEquals(R.mipmap.ic_add, fabIcon(grid));

        // A long press on cell 0 starts selection mode, which turns the add button into a delete
        // button.
        touch(grid, 0, true);
        assertTrue(selected(grid, 0));
        assertEquals(R.mipmap.ic_delete, fabIcon(grid));
        // While selecting, a tap adds a cell to the selection instead of opening the pager, so no
        // activity is started.
        touch(grid, 1, false);
        assertTrue(selected(grid, 1));
        assertFalse(selected(grid, 2));
        assertEquals(null, shadowOf(grid).getNextStartedActivity());

        // Answering no deletes nothing, and all three files remain.
        confirm(grid.findViewById(R.id.fab_add), "Are you sure you want to delete these pics?", false);
        assertEquals(3, HomeTest.pics().list().length);

        confirm(grid.findViewById(R.id.fab_add), "Are you sure you want to delete these pics?", true);
        // Answering yes deletes the two selected files; the grid reloads to one cell and the fab
        // returns to the add icon.
        assertEquals(1, HomeTest.pics().list().length);
        assertEquals(1, cells(grid).getAdapter().getItemCount());
        // The cell that remains, now at position 0, is not shown as selected.
        assertFalse(selected(grid, 0));
        assertEquals(R.mipmap.ic_add, fabIcon(grid));
    }

    @Test
    public void aTapOpensThePagerAtThatPicture() throws Exception {
        HomeTest.addPics(HomeTest.pics(), "a.jpg", "b.jpg", "c.jpg");
        AWCGridActivity grid = openGrid();
        // Tapping cell 1 opens the pager at page 1 of 3, so the pager shows the same list as the
        // grid, in the same order.
        touch(grid, 1, false);
        AWCGridItemActivity pager = open(grid, AWCGridItemActivity.class);
        ViewPager viewPager = pager.findViewById(R.id.view_pager);
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals(3, viewPager.getAdapter().getCount());
    }

    @Test
    public void thePagerDeletesThePictureOnScreen() throws Exception {
        HomeTest.addPics(HomeTest.pics(), "a.jpg", "b.jpg");
        AWCGridActivity grid = openGrid();
        touch(grid, 0, false);
        AWCGridItemActivity pager = open(grid, AWCGridItemActivity.class);
        ViewPager viewPager = pager.findViewById(R.id.view_pager);
        // The tap was on cell 0, so the page on screen is the first file in AWCParams' list.
        File shown = AWCParams.getInstance().getFiles().get(0);

        confirm(pager.findViewById(R.id.fab_delete), "Are you sure you want to delete this pic?", false);
        assertEquals(2, HomeTest.pics().list().length);

        confirm(pager.findViewById(R.id.fab_delete), "Are you sure you want to delete this pic?", true);
        // The file on screen is the one deleted, and the pager drops its page at once.
        assertFalse(shown.exists());
        assertEquals(1, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getChildCount());

        // Deleting the last picture leaves nothing to show, so the pager closes itself.
        confirm(pager.findViewById(R.id.fab_delete), "Are you sure you want to delete this pic?", true);
        assertEquals(0, HomeTest.pics().list().length);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void theBannersStayHiddenWithoutAnAdServer() throws Exception {
        HomeTest.addPics(HomeTest.pics(), "a.jpg");
        AWCGridActivity grid = openGrid();
        touch(grid, 0, false);
        AWCGridItemActivity pager = open(grid, AWCGridItemActivity.class);
        for (Activity screen : new Activity[]{Robolectric.buildActivity(AWCMainActivity.class).setup().get(), grid, pager}) {
            // Checks the ad view on each of the three screens: without an ad server none of them
            // is shown.
            assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        }
    }
}
