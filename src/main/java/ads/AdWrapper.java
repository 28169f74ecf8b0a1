package ads;

/**
 * A placement's ad of SDK type T (null until it has loaded).
 */
public class AdWrapper<T> extends BaseAdWrapper {

    protected T ad;

    public AdWrapper(T ad) {
        this.ad = ad;
    }

    public T getAd() {
        return ad;
    }

    public void setAd(T ad) {
        this.ad = ad;
    }
}
