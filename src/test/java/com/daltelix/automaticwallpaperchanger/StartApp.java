/*
 * Starts the app as its host would (create, start, resume the launcher activity) and prints what
 * the home screen shows. Run with: mvn -q test -Dtest=StartApp
 */
package com.daltelix.automaticwallpaperchanger;

import android.widget.Spinner;
import android.widget.TextView;

import com.daltelix.automaticwallpaperchanger.Home.AWCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Runs the full launch sequence up to visible, so the views are laid out as on a device.
        AWCMainActivity activity = Robolectric.buildActivity(AWCMainActivity.class).create().start().resume().visible().get();
        for (int id : new int[]{R.id.change_btn, R.id.current_pics, R.id.share_btn, R.id.privacy}) {
            // Brackets show any spaces at the start or end of each button's text.
            System.out.println("[" + ((TextView) activity.findViewById(id)).getText() + "]");
        }
        for (int id : new int[]{R.id.unit_spinner, R.id.value_spinner}) {
            Spinner spinner = activity.findViewById(id);
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                // The selected entry is printed in parentheses, so one line per spinner shows both
                // its entries and which one is chosen.
                entries.append(i == spinner.getSelectedItemPosition() ? " (" + spinner.getItemAtPosition(i) + ")" : " " + spinner.getItemAtPosition(i));
            }
            // Each line is labelled with the spinner's resource entry name.
            System.out.println(activity.getResources().getResourceEntryName(id) + ":" + entries);
        }
    }
}
