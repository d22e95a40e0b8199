package com.supertrampers.ad;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad SDK: shows no ads, logs what would show. A video is always ready and is
 * reported as watched to the end; the quit view is taken as confirmed and closes the activity.
 */
public class AdPlugin {
    private static final String TAG = "AdPlugin";
    private final Activity activity;

    public interface adShowListener {
        void onShowFinish(int videoShowStatus);
    }

    public AdPlugin(Activity activity) {
        this.activity = activity;
    }

    public void showSplashInterstitial() {
        Log.i(TAG, "showSplashInterstitial");
    }

    public void showBanner() {
        Log.i(TAG, "showBanner");
    }

    public void hideBanner() {
        Log.i(TAG, "hideBanner");
    }

    public void showInterstitial(String page) {
        Log.i(TAG, "showInterstitial " + page);
    }

    public boolean canShowVideo() {
        return true;
    }

    public void showVideoAd(final adShowListener listener) {
        Log.i(TAG, "showVideoAd");
        activity.runOnUiThread(() -> listener.onShowFinish(1));
    }

    public boolean onBackPressed() {
        return false;
    }

    public void switchQuitViewInUIThread() {
        Log.i(TAG, "quit view confirmed");
        activity.runOnUiThread(activity::finish);
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
