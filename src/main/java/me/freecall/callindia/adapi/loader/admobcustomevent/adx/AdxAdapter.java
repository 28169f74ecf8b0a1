/*
 * Plugs custom interstitial and rewarded ad loading into Google Mobile Ads mediation. The
 * mediation SDK calls initialize first, which reports success at once and ignores the supplied
 * configurations. Each interstitial or rewarded request builds a fresh loader that holds that
 * request's configuration and callback, so the outcome reaches the SDK through that callback.
 * Native requests fall back to the base Adapter behaviour.
 */
package me.freecall.callindia.adapi.loader.admobcustomevent.adx;

import android.content.Context;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import adloader.InterstitialAdLoader;
import adloader.RewardedAdLoader;

public class AdxAdapter extends Adapter {
    @Override
    public void initialize(final Context context, final InitializationCompleteCallback callback, final List<MediationConfiguration> configurations)
    {
        // Nothing is set up here, so success is reported immediately and the load methods never
        // wait on initialization state.
        callback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getSDKVersionInfo()
    {
        // Fixed version 1.0.0; it is reported both as the SDK version and as the adapter version.
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public VersionInfo getVersionInfo()
    {
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public void loadInterstitialAd(final MediationInterstitialAdConfiguration adConfig, final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback)
    {
        // A new loader per request keeps each request's callback separate; load() returns without
        // a result, so the outcome arrives only through the callback.
        InterstitialAdLoader loader=new InterstitialAdLoader(adConfig, callback);
        loader.load();
    }

    @Override
    public void loadNativeAd(final MediationNativeAdConfiguration adConfiguration, final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback)
    {
        // No custom native loading, so the base class handles native requests.
        super.loadNativeAd(adConfiguration, callback);
    }

    @Override
    public void loadRewardedAd(final MediationRewardedAdConfiguration adConfig, final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback)
    {
        RewardedAdLoader loader=new RewardedAdLoader(adConfig, callback);
        loader.load();
    }
}
