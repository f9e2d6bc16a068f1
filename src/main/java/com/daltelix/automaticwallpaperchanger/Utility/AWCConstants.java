package com.daltelix.automaticwallpaperchanger.Utility;

/**
 * Compile-time constants, so changing them requires rebuilding every class that reads them.
 */
public class AWCConstants {
    public static final boolean kDevMod = false;
    /**
     * These ad identifiers are placeholders and must be replaced before release.
     */
    public static final String kAdsAppId = "YOUR_ADMOB_APP_ID"; // replace with your unique app account id
    public static final String kFullScreenAddUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID"; // replace with your unique ad unit id
}
