/*
 * Finishes the startup activity through finishStartup when the app-open ad is closed or fails to
 * show, ending the splash once the ad attempt is over.
 */
package me.freecall.callindia.ui;

import ads.AdCallback;

import adunits.AdInstance;

class StartupAdCallback extends AdCallback {
    private final StartupActivity activity;

    StartupAdCallback(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed(AdInstance adInstance) {
        activity.finishStartup();
    }

    @Override
    public void onAdFailed(AdInstance adInstance, int errorCode, String errorMsg) {
        activity.finishStartup();
    }
}
