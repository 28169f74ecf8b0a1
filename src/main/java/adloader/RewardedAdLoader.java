package adloader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The mediation adapter's rewarded ad: loads a rewarded ad of the unit id in the server parameter
 * "parameter", reports the load to the mediation callback, and when the SDK shows it forwards the
 * ad's events and the reward to the callback the SDK handed back.
 */
public class RewardedAdLoader implements MediationRewardedAd {

    protected final MediationRewardedAdConfiguration config;
    protected final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    protected MediationRewardedAdCallback adCallback;
    protected RewardedAd ad;

    public RewardedAdLoader(MediationRewardedAdConfiguration config,
                            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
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
        RewardedAd.load(config.getContext(), unitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                ad = rewardedAd;
                adCallback = loadCallback.onSuccess(RewardedAdLoader.this);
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
                    adCallback.onVideoStart();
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
        ad.show((Activity) context, rewardItem -> {
            if (adCallback != null) {
                adCallback.onVideoComplete();
                adCallback.onUserEarnedReward(rewardItem);
            }
        });
    }
}
