/*
 * Shows the app's privacy policy as a scrollable text.
 */
package com.daltelix.automaticwallpaperchanger.Privacy;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.daltelix.automaticwallpaperchanger.Base.AWCBaseActivity;
import com.daltelix.automaticwallpaperchanger.R;

public class AWCPrivacyActivity extends AWCBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the policy screen; the home screen's privacy link opens it, and its
        // privacy_text view shows the privacy_policy_text string as its only content.
        setContentView(R.layout.activity_awcprivacy);
    }
}
