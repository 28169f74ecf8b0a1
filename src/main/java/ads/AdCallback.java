package ads;

import admodel.AdResult;
import adunits.AdInstance;
import app.ads.admob.BaseAdAdapter;

/**
 * What the UI hears of a placement's ad: the loader's events (empty here, override what is
 * needed), and the outcome. onAdCompleted comes once the shown ad closed; onAdFailed when the ad
 * could not be loaded or shown. The failure arrives as onAdFailed(AdInstance, ...), whose default
 * passes it on to onAdFailed(AdResult, ...): override either.
 */
public class AdCallback implements BaseAdAdapter.AdEventListener {

    @Override
    public void onAdLoading(AdInstance ad) {
    }

    @Override
    public void onAdAvailable(AdInstance ad) {
    }

    @Override
    public void onAdLoaded(AdInstance ad) {
    }

    @Override
    public void onAdLoadFailed(AdInstance ad, int code, String message) {
    }

    @Override
    public void onAdShown(AdInstance ad) {
    }

    @Override
    public void onAdShowFailed(AdInstance ad, int code, String message) {
    }

    @Override
    public void onAdClicked(AdInstance ad) {
    }

    @Override
    public void onAdClosed(AdInstance ad) {
    }

    @Override
    public void onAdRevenue(AdInstance ad, float revenue) {
    }

    /** The shown ad closed: how long it showed, whether it was clicked or rewarded. */
    public void onAdCompleted(AdResult result) {
    }

    public void onAdFailed(AdInstance ad, int code, String message) {
        onAdFailed((AdResult) ad, code, message);
    }

    public void onAdFailed(AdResult result, int code, String message) {
    }
}
