/*
 * Gives every screen a common base: it asks for runtime storage, alarm and wallpaper permissions
 * on creation, reloads the shared image list on each resume, and offers a banner-ad loader.
 * Subclasses call super.onCreate and super.onResume first, so the list in AWCParams is already
 * refreshed when their own resume code reads it.
 */
package com.daltelix.automaticwallpaperchanger.Base;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.daltelix.automaticwallpaperchanger.Core.AWCParams;
import com.daltelix.automaticwallpaperchanger.R;

import java.util.List;

public class AWCBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request runs on every creation, including after a rotation, and the check
        // itself skips permissions that are already granted.
        getPermissionsForAndroid23AndBeyond(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here makes images added or removed while the screen was hidden show up before
        // a subclass rebinds its views.
        refreshItems();
    }

    private void getPermissionsForAndroid23AndBeyond(Activity activity) {

        Dexter
                .withActivity(activity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SET_ALARM,
                        Manifest.permission.SET_WALLPAPER
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // Only request errors are logged; the grant results themselves are not
                        // acted on.
                        Log.e("Dexter", "There was an error: " + error.toString());
                    }
                })
                .onSameThread()
                .check();
    }

    private void refreshItems() {
        AWCParams.getInstance().refreshFiles();
    }

    /**
     * The current layout must contain R.id.adView, so call this only after setContentView.
     */
    protected void fetchAdd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view is made visible only once an ad has loaded, so a failed request
                // leaves the layout's initial visibility unchanged.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }
}
