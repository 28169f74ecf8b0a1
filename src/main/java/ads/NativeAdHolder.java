package ads;

import com.google.android.gms.ads.nativead.NativeAd;

import app.ads.admob.BaseAdAdapter;

/**
 * A native ad as the app renders it. The holder created at load start has no ad yet. Whoever
 * takes the ad (getNativeAd) sets the listener its events reach, records the impression and click
 * through the SDK ad, and calls close when it removes the ad from the screen. The loader also
 * names the source and binds the holder to its wrapper.
 */
public class NativeAdHolder {

    protected NativeAd ad;
    protected BaseAdAdapter.AdEventListener listener;
    protected AdClickListener closeListener;
    protected String source;
    protected BaseAdWrapper wrapper;

    /** A placeholder while the ad loads. */
    public NativeAdHolder(String source) {
        this.source = source;
    }

    public NativeAdHolder(NativeAd ad) {
        this.ad = ad;
    }

    public NativeAd getAd() {
        return ad;
    }

    public void bind(BaseAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void setListener(BaseAdAdapter.AdEventListener listener) {
        this.listener = listener;
    }

    public BaseAdAdapter.AdEventListener getListener() {
        return listener;
    }

    public void setCloseListener(AdClickListener closeListener) {
        this.closeListener = closeListener;
    }

    /** The app took the native ad off the screen. */
    public void close() {
        closeListener.onAdClosed();
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
