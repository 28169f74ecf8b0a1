package adloader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The mediation adapter's rewarded ad: loads a rewarded ad of the unit id in the server
 * parameter, reports the load to the mediation callback, and when the SDK shows it forwards the
 * ad's events and the reward to the callback the SDK handed back.
 */
public class RewardedAdLoader extends MediationAdLoader<MediationRewardedAd, MediationRewardedAdCallback> implements MediationRewardedAd {

    protected RewardedAd ad;

    public RewardedAdLoader(MediationRewardedAdConfiguration config,
                            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        super(config, loadCallback);
    }

    public void load() {
        RewardedAd.load(config.getContext(), unitId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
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
        ad.setFullScreenContentCallback(this);
        ad.show((Activity) context, rewardItem -> {
            adCallback.onVideoComplete();
            adCallback.onUserEarnedReward(rewardItem);
        });
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        adCallback.onVideoStart();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        adCallback.onAdFailedToShow(adError);
    }
}
