/*
 * Stand-in for the AdMob SDK's ad listener; the stand-in never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
