/*
 * Home screen that configures and toggles automatic wallpaper changing. On creation it records the
 * display size in AWCParams and builds a unit spinner and a value spinner, whose choices are
 * converted to seconds and stored as the interval. It also wires the start/stop, pictures, share
 * and privacy controls. Starting requires more than one stored picture, clears the stop flag in
 * AWCParams and starts AWCService; stopping sets the flag and stops the service. The button label
 * follows whether the service is running, and if the screen is destroyed with the flag unset it
 * broadcasts to AWCAlarmReceiver.
 */
package com.daltelix.automaticwallpaperchanger.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.daltelix.automaticwallpaperchanger.Base.AWCBaseActivity;
import com.daltelix.automaticwallpaperchanger.Core.AWCAlarmReceiver;
import com.daltelix.automaticwallpaperchanger.Core.AWCParams;
import com.daltelix.automaticwallpaperchanger.Core.AWCService;
import com.daltelix.automaticwallpaperchanger.Grid.AWCGridActivity;
import com.daltelix.automaticwallpaperchanger.Privacy.AWCPrivacyActivity;
import com.daltelix.automaticwallpaperchanger.R;
import com.daltelix.automaticwallpaperchanger.Utility.AWCUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AWCMainActivity extends AWCBaseActivity
{
    private InterstitialAd mInterstitialAd;

    /**
     * Intent used for the last start; it stays null until setWallpaper runs in this instance, so
     * stopService cannot rely on it alone.
     */
    Intent mServiceIntent;

    private Button picsBtn;
    private Button setImgBtn;
    private Button shareBtn;
    private Spinner valueSpinner;
    private Spinner unitSpinner;
    private TextView privacyTV;

    /**
     * Index of the unit spinner's current choice; the value listener reads it to know which
     * multiplier applies.
     */
    private int unitSelection = 0;
    /**
     * Backing list for the value spinner's adapter, refilled in place by prepareValuesArray;
     * setIntervalInSeconds parses its strings back into numbers.
     */
    ArrayList<String> valueArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awcmain);
        // Views are bound first because the listeners, spinners and button calls below all use
        // them.
        bindViews();
        createDirectory();
        setClickListeners();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        setParams();
        prepareSpinners();
        prepareInterstitialAdd();
    }

    private void bindViews()
    {
        picsBtn = findViewById(R.id.current_pics);
        setImgBtn = findViewById(R.id.change_btn);
        unitSpinner = findViewById(R.id.unit_spinner);
        valueSpinner = findViewById(R.id.value_spinner);
        shareBtn = findViewById(R.id.share_btn);
        privacyTV = findViewById(R.id.privacy);
    }

    private void prepareInterstitialAdd()
    {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void prepareSpinners()
    {
        ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(this,
                R.array.interval_unit_array, android.R.layout.simple_spinner_item);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        unitSpinner.setSelection(0);
        // The values for unit index 0 are built right away, so a valid interval is stored before
        // any selection event arrives.
        prepareValueSpinnerForUnit(0);
    }

    private void prepareValueSpinnerForUnit(int unit)
    {
        prepareValuesArray(unit);
        ArrayAdapter<String> valueAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, valueArray);
        valueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valueSpinner.setAdapter(valueAdapter);
        valueSpinner.setSelection(0);
        // Changing unit resets the stored interval to that unit's first value; for example, unit
        // index 2 stores 1 * 3600 = 3600 seconds.
        setIntervalInSeconds(unit, 0);
    }

    private void setIntervalInSeconds(int unit, int valueSelection)
    {
        // valueSelection indexes valueArray, so it must come from the spinner that is currently
        // built on this array.
        long value = Long.parseLong(valueArray.get(valueSelection));
        // Unit index 0 keeps the number as seconds, while 1, 2 and 3 scale it by 60, 3600 and
        // 86400; any other index leaves it unscaled. For example, unit 2 with the third value "3"
        // stores 3 * 3600 = 10800 seconds.
        switch (unit)
        {
            case 0:
                break;
            case 1:
                value *= 60;
                break;
            case 2:
                value *= 60 * 60;
                break;
            case 3:
                value *= 60 * 60 * 24;
                break;
            default:
                break;
        }
        AWCParams.getInstance().setIntervalSec(value);
    }

    private void prepareValuesArray(int unit)
    {
        // The list is cleared in place because the adapter built on this same list object shows
        // whatever it holds.
        valueArray.clear();
        switch (unit)
        {
            // Index 0 gives 5 to 60 in steps of 5 (12 entries), 1 gives 1 to 60, 2 gives 1 to 24
            // and 3 gives 1 to 30. Any other index gives 1, 6 and so on up to 56.
            case 0:
                for (int i = 5; i < 61; i = i+5)
                {
                    valueArray.add(String.format(Locale.US, "%d", i));
                }
                break;

            case 1:
                for (int i = 1; i < 61; i++)
                {
                    valueArray.add(String.format(Locale.US, "%d", i));
                }
                break;

            case 2:
                for (int i = 1; i < 25; i++)
                {
                    valueArray.add(String.format(Locale.US, "%d", i));
                }
                break;

            case 3:
                for (int i = 1; i < 31; i++)
                {
                    valueArray.add(String.format(Locale.US, "%d", i));
                }
                break;

            default:
                for (int i = 1; i < 61; i = i+5)
                {
                    valueArray.add(String.format(Locale.US, "%d", i));
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The button is relabelled each time the screen returns, since the service may have
        // stopped while the screen was away.
        setButtonTitle();
        fetchAdd();
    }

    /**
     * Handle clicks
     */
    private void setClickListeners()
    {

        setImgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setOrStopWallpaper();
            }
        });

        picsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPicsGrid();
            }
        });

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                didSelectIntervalUnit(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                didSelectIntervalValue(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performShareAction();
            }
        });

        privacyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
    }

    private void showPrivacyPolicy()
    {
        Intent intent = new Intent(this, AWCPrivacyActivity.class);
        startActivity(intent);
    }

    private void didSelectIntervalUnit(int selectionIndex)
    {
        // The unit is stored before the value list is rebuilt, so later value selections are
        // scaled with the new unit.
        unitSelection = selectionIndex;
        prepareValueSpinnerForUnit(selectionIndex);
    }

    private void didSelectIntervalValue(int valueIndex)
    {
        setIntervalInSeconds(unitSelection, valueIndex);
    }

    private void performShareAction()
    {
        String appPackage = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The store link is built from this app's own package name.
        String sharePhrase = "Fed up with changing wallpaper manually? Change your wallpaper automatically using: https://play.google.com/store/apps/details?id=" + appPackage;
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharePhrase);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Choose sharing method"));
    }

    private void showPicsGrid()
    {
        Intent intent = new Intent(this, AWCGridActivity.class);
        startActivity(intent);
    }

    private void setParams()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display size is read in pixels and saved in AWCParams as the phone height and width.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        AWCParams params = AWCParams.getInstance();
        params.setPhoneHeight(height);
        params.setPhoneWidth(width);
    }

    private void setButtonTitle()
    {
        boolean isRunning = AWCUtility.isMyServiceRunning(AWCService.class, this);

        if (isRunning) {
            setImgBtn.setText("STOP CHANGING");
        } else
            {
            setImgBtn.setText("START CHANGING");
            // A service found not running is also recorded as a stop request, so onDestroy will
            // not send the broadcast.
            AWCParams.getInstance().setStopWallpaper(true);
        }
    }

    /**
     * Starts or stops the service depending on whether it is running
     * Sets the button title accordingly
     */
    private void setOrStopWallpaper()
    {
        boolean isRunning = AWCUtility.isMyServiceRunning(AWCService.class, this);
        if (isRunning)
        {
            AWCParams.getInstance().setStopWallpaper(true);
            stopService();
        }
        else
        {
            // Starting needs at least two pictures; with one or none, only a hint toast is shown
            // and nothing starts.
            if (AWCParams.getInstance().getFiles().size() > 1) {
                setWallpaper();
            } else
            {
                Toast.makeText(this, "Please add some pics using 'CHOOSE PICS' button.", Toast.LENGTH_SHORT).show();
            }
        }
        // The label is refreshed after the start or stop attempt, so it reflects the resulting
        // service state.
        setButtonTitle();
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }

    }

    private void stopService()
    {
        // mServiceIntent is set only by setWallpaper in this instance. The running check below
        // also covers a service that was started otherwise, stopping it with a fresh explicit
        // intent.
        if (mServiceIntent != null)
        {
            stopService(mServiceIntent);
        }

        boolean isRunning = AWCUtility.isMyServiceRunning(AWCService.class, this);
        if (isRunning)
        {
            Intent intent = new Intent(this, AWCService.class);
            stopService(intent);
        }
    }

    /**
     * Starts the service that changes the wallpaper in an interval
     * */
    private void setWallpaper()
    {
        // The stop flag is cleared before starting, so onDestroy treats changing as active.
        AWCParams.getInstance().setStopWallpaper(false);
        Context context = getApplicationContext();
        mServiceIntent = new Intent(context, AWCService.class);
        // The start is skipped when the service is already running.
        if (!AWCUtility.isMyServiceRunning(AWCService.class, this))
        {
            startService(mServiceIntent);
        }
    }

    /**
     * Create the wallpaper folder in external storage
     */
    private void createDirectory()
    {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "AutomaticWallpapers" + File.separator);
        // mkdirs also creates any missing parent folders; its result is ignored, so an existing
        // folder causes no error.
        dir.mkdirs();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AWCParams params = AWCParams.getInstance();
        // AWCAlarmReceiver is sent an explicit broadcast only when changing has not been stopped.
        if (!params.isStopWallpaper())
        {
            Intent broadcastIntent = new Intent(this, AWCAlarmReceiver.class);
            sendBroadcast(broadcastIntent);
        }
    }
}
