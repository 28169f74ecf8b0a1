package adloader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * The mediation adapter's interstitial: loads an interstitial of the unit id in the server
 * parameter "parameter", reports the load to the mediation callback, and when the SDK shows it
 * forwards the ad's events to the callback the SDK handed back.
 */
public class InterstitialAdLoader implements MediationInterstitialAd {

    protected final MediationInterstitialAdConfiguration config;
    protected final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback;
    protected MediationInterstitialAdCallback adCallback;
    protected InterstitialAd ad;

    public InterstitialAdLoader(MediationInterstitialAdConfiguration config,
                                MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
        this.config = config;
        this.loadCallback = loadCallback;
    }

    public void load() {
        String unitId = config.getServerParameters() == null ? null
                : config.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        if (unitId == null || unitId.isEmpty()) {
            loadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "missing ad unit id", MobileAds.ERROR_DOMAIN));
            return;
        }
        InterstitialAd.load(config.getContext(), unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ad = interstitialAd;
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
        if (ad == null || !(context instanceof Activity)) {
            if (adCallback != null) {
                adCallback.onAdFailedToShow(new AdError(FullScreenContentCallback.ERROR_CODE_NOT_READY,
                        ad == null ? "ad not loaded" : "an activity is needed to show the ad", MobileAds.ERROR_DOMAIN));
            }
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (adCallback != null) {
                    adCallback.onAdOpened();
                }
            }

            @Override
            public void onAdImpression() {
                if (adCallback != null) {
                    adCallback.reportAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                if (adCallback != null) {
                    adCallback.reportAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (adCallback != null) {
                    adCallback.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (adCallback != null) {
                    adCallback.onAdFailedToShow(adError);
                }
            }
        });
        ad.show((Activity) context);
    }
}
