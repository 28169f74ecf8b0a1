/*
 * Loads an interstitial for the unit id in the server parameter and reports the result to the
 * mediation load callback. On success it keeps the ad and the callback that onSuccess returns in
 * adCallback, which the base class's event handlers share. showAd registers this object as the
 * ad's full-screen callback, so the ad's show, impression, click and dismiss events reach
 * adCallback. showAd needs a successful load first and a context that is an Activity.
 */
package adloader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * The mediation adapter's interstitial: loads an interstitial of the unit id in the server
 * parameter, reports the load to the mediation callback, and when the SDK shows it forwards the
 * ad's events to the callback the SDK handed back.
 */
public class InterstitialAdLoader extends MediationAdLoader<MediationInterstitialAd, MediationInterstitialAdCallback> implements MediationInterstitialAd {

    protected InterstitialAd ad;

    public InterstitialAdLoader(MediationInterstitialAdConfiguration config,
                                MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
        super(config, loadCallback);
    }

    public void load() {
        InterstitialAd.load(config.getContext(), unitId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ad = interstitialAd;
                // The ad is stored before onSuccess, so a showAd that follows success finds it.
                // The callback onSuccess returns is used for every later event.
                adCallback = loadCallback.onSuccess(InterstitialAdLoader.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadCallback.onFailure(loadAdError);
            }
        });
    }

    @Override
    public void showAd(Context context) {
        // Registered before show so that events from the start of the show reach the handlers. The
        // cast throws if the context is not an Activity.
        ad.setFullScreenContentCallback(this);
        ad.show((Activity) context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        adCallback.onAdFailedToShow(adError);
    }
}
