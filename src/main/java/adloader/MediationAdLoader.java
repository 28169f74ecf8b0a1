package adloader;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;

/**
 * What the mediation adapter's interstitial and rewarded ads share: the ad unit id is the server
 * parameter "parameter", and the shown ad's events go on to the callback the load handed back.
 */
public abstract class MediationAdLoader<A, C extends MediationAdCallback> extends FullScreenContentCallback {

    protected final MediationAdConfiguration config;
    protected final MediationAdLoadCallback<A, C> loadCallback;
    protected C adCallback;

    protected MediationAdLoader(MediationAdConfiguration config, MediationAdLoadCallback<A, C> loadCallback) {
        this.config = config;
        this.loadCallback = loadCallback;
    }

    protected String unitId() {
        return config.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        adCallback.onAdOpened();
    }

    @Override
    public void onAdImpression() {
        adCallback.reportAdImpression();
    }

    @Override
    public void onAdClicked() {
        adCallback.reportAdClicked();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        adCallback.onAdClosed();
    }
}
