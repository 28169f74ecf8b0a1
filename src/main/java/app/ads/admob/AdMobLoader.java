/*
 * Loads and shows Google Mobile Ads SDK ads for configured placements, keeping at most one
 * AdWrapper per placement id in a map for each ad format. loadAd, showAd and isAdReady read the
 * placement type from the config and pass the call to a method for that format. A load puts a
 * wrapper in the loading state into its map before the SDK request starts, and the SDK callback
 * later fills in the ad, its timing and its state, then notifies the listener. Showing takes the
 * wrapper out of its map, attaches full-screen and paid-event callbacks that forward to the
 * listener, and displays the ad, so each loaded ad is shown once and the next loadAd starts a new
 * request. Native ads are not shown here but handed to the caller by getNativeAd.
 */
package app.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.HashMap;

import errors.AdErrorCodes;
import ads.AdClickListener;
import ads.AdWrapper;
import ads.BaseAdWrapper;
import ads.NativeAdHolder;
import config.AdConfig;
import config.AdPlacement;

public class AdMobLoader extends BaseAdAdapter {

    /**
     * Each map holds at most one wrapper per placement id. The entry is put in when a load starts
     * and stays through the loading, loaded and failed states. It is removed when the ad is shown,
     * handed out, or found stale. The other four maps follow the same rule for their formats.
     */
    HashMap<String, AdWrapper<AppOpenAd>> appOpenAds =new HashMap<>();
    HashMap<String, AdWrapper<InterstitialAd>> interstitialAds=new HashMap<>();
    HashMap<String, AdWrapper<NativeAdHolder>> nativeAds=new HashMap<>();
    HashMap<String, AdWrapper<RewardedAd>> rewardedAds=new HashMap<>();
    HashMap<String, AdWrapper<RewardedInterstitialAd>> rewardedInterstitialAds=new HashMap<>();


    public AdMobLoader(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public void initialize() {
        // The SDK calls onInitialized when initialization completes.
        MobileAds.initialize(getContext(), this::onInitialized);
    }

    @Override
    public boolean isAdReady(String placeId) {
        // ad types: 1 app open, 2 interstitial, 4 native, 8 rewarded, 16 rewarded interstitial
        int type=getConfig().getPlacement(placeId).getType();
        // The result is false when the type matches no branch, or when the map has no entry yet
        // (no loadAd was called, or the ad was already shown). A failed load keeps its entry, so
        // readiness then depends on isAvailable of that wrapper.
        if(type==AdPlacement.TYPE_INTERSTITIAL){
            AdWrapper<InterstitialAd> wrapper=interstitialAds.get(placeId);
            if(wrapper!=null){
                return wrapper.isAvailable();
            }
        }else if(type==AdPlacement.TYPE_APP_OPEN){
            AdWrapper<AppOpenAd> wrapper=appOpenAds.get(placeId);
            if(wrapper!=null){
                return wrapper.isAvailable();
            }
        }else if(type==4){
            AdWrapper<NativeAdHolder> wrapper=nativeAds.get(placeId);
            if(wrapper!=null){
                return wrapper.isAvailable();
            }
        }else if(type==AdPlacement.TYPE_REWARDED){
            AdWrapper<RewardedAd> wrapper=rewardedAds.get(placeId);
            if(wrapper!=null){
                return wrapper.isAvailable();
            }
        }else if(type==16){
            AdWrapper<RewardedInterstitialAd> wrapper=rewardedInterstitialAds.get(placeId);
            if(wrapper!=null){
                return wrapper.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void loadAd(Activity activity, String placeId, AdEventListener listener) {
        int type=getConfig().getPlacement(placeId).getType();
        // The type values here select the same format maps as in isAdReady, each through its
        // private load method.
        if(type==AdPlacement.TYPE_INTERSTITIAL){
            AdMobLoader.this.loadInterstitialAd(activity,placeId,listener);
        }else if(type==AdPlacement.TYPE_APP_OPEN){
            AdMobLoader.this.loadAppOpenAd(activity,placeId,listener);
        }else if(type==4){
            AdMobLoader.this.loadNativeAd(activity,placeId,listener);
        }else if(type==AdPlacement.TYPE_REWARDED){
            AdMobLoader.this.loadRewardedAd(activity,placeId,listener);
        }else if(type==16){
            AdMobLoader.this.loadRewardedInterstitialAd(activity,placeId,listener);
        }
        else{
            // Any other type value ends here at once with UNKNOWN_TYPE and no request is made. The
            // wrapper passed comes from createWrapper for the place id.
            if(listener!=null) {
                listener.onAdLoadFailed(createWrapper(placeId),AdErrorCodes.UNKNOWN_TYPE, AdErrorCodes.message(AdErrorCodes.UNKNOWN_TYPE));
            }
        }
    }

    @Override
    public void setRewardVerification(String placeId, String customData, String userId) {
        int type=getConfig().getPlacement(placeId).getType();
        // Only rewarded placements are handled. A rewarded interstitial placement returns without
        // any verification options being set.
        if (type==AdPlacement.TYPE_REWARDED){

            AdWrapper<RewardedAd> wrapper=rewardedAds.get(placeId);

            // With no loaded ad (no load started, still loading, failed, or the ad already handed to
            // showAd) this call does nothing. It has to run after loading and before showing to
            // reach the ad.
            if(wrapper!=null && wrapper.getAd()!=null){
                wrapper.getAd().setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setCustomData(customData).setUserId(userId).build());
            }
        }

    }

    @Override
    public void showAd(Activity activity,  String placeId,AdEventListener listener){
        int type=getConfig().getPlacement(placeId).getType();
        // Native placements (type 4) have no branch here and take the else path. Native ads are
        // handed out through getNativeAd instead.
        if (type==AdPlacement.TYPE_INTERSTITIAL){
           AdMobLoader.this.showInterstitialAd(activity,placeId,listener);
        }else if (type==AdPlacement.TYPE_APP_OPEN){
            AdMobLoader.this.showAppOpenAd(activity,placeId,listener);
        }else if (type==AdPlacement.TYPE_REWARDED){
            AdMobLoader.this.showRewardedAd(activity,placeId,listener);
        }else if (type==16){
            AdMobLoader.this.showRewardedInterstitialAd(activity,placeId,listener);
        }
        else{
            if(listener!=null){
                // The wrapper passed here is null, unlike in the other failure reports, so
                // listeners must accept a null wrapper.
                listener.onAdShowFailed(null,1001,"adPlace:"+placeId+",adType");
            }
        }
    }


    @Override
    public NativeAdHolder getNativeAd(String placeId, AdEventListener listener) {
        AdWrapper<NativeAdHolder> wrapper=nativeAds.get(placeId);

        // A failure stored for this placement is reported if one exists; otherwise the reason is
        // NO_AD. The same reason serves the missing, loading and not-available cases below, except
        // an expired ad.
        Failure failure=getFailure(placeId);
        if(failure==null){
            failure=new Failure(AdErrorCodes.NO_AD,AdErrorCodes.message(AdErrorCodes.NO_AD));
        }

        // No entry means nothing was loaded, or an earlier call already took the ad. For example,
        // after one successful load, the first getNativeAd call returns the holder and the second
        // returns null with a show failure, because the first call removes the entry.
        if(wrapper==null){
            if(listener!=null){
                listener.onAdShowFailed(createWrapper(placeId),failure.code(),failure.message());
            }
            return null;
        }
        // A request still in flight is not waited for. The caller gets null and a show failure,
        // while the entry stays in place for the load callback to complete.
        if(wrapper.isLoading()){
            if(listener!=null){
                listener.onAdShowFailed(wrapper,failure.code(),failure.message());
            }
            return null;
        }

        // An entry that is neither loading nor available is destroyed and dropped here, so the next
        // loadAd starts a fresh request. Only the expired case is reported through reportFailure.
        if(!wrapper.isAvailable()){
            wrapper.getAd().destroy();
            nativeAds.remove(placeId);
            // 1019: the loaded ad has expired
            if(wrapper.isExpired()){
                reportFailure(placeId, 1019, AdErrorCodes.message(1019));

                if(listener!=null){
                    listener.onAdShowFailed(wrapper,1019,AdErrorCodes.message(1019));
                }
            }
            else {
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,failure.code(),failure.message());
                }
            }
            return null;
        }

        // The entry is removed before the holder is returned, so the same ad is never returned
        // twice and the next loadAd starts a new request.
        nativeAds.remove(placeId);
        // Click and impression events from the AdListener in loadNativeAd reach the caller only
        // through this listener on the holder. Events that arrive before this point only update
        // the wrapper.
        wrapper.getAd().setListener(listener);
        wrapper.getAd().setCloseListener(new AdClickListener() {
            @Override
            public void onAdClosed() {
                // Closing is reported by the holder, not the SDK callbacks, and is forwarded to
                // the listener given to getNativeAd.
                wrapper.markClosed();
                if(listener!=null){
                    listener.onAdClosed(wrapper);
                }
            }
        });
        // wrapper.getAd() is the holder, and its getAd() is the SDK NativeAd, which receives the
        // paid-event hook.
        wrapper.getAd().getAd().setOnPaidEventListener(adValue -> {
            reportNativeRevenue(listener, wrapper, adValue);
        });

        return wrapper.getAd();
    }


    /**
     * An entry that is loading or available is reused instead of starting a second request. A
     * repeat call made while loading gets onAdLoading, and only the listener of the call that
     * started the request later receives onAdLoaded or onAdLoadFailed. Any other entry is dropped
     * and replaced.
     */
    private void loadInterstitialAd(Activity activity,String placeId, AdEventListener listener){
       AdWrapper<InterstitialAd> wrapper=interstitialAds.get(placeId);
       if(wrapper!=null){
           if(wrapper.isLoading()){
               if(listener!=null){
                   listener.onAdLoading(wrapper);
               }
               return;
           }
           else if(wrapper.isAvailable()){
               if(listener!=null){
                   listener.onAdAvailable(wrapper);
               }
               return;
           }else{
               interstitialAds.remove(placeId);
           }
       }
       // The wrapper starts with no ad; onAdLoaded sets it.
       wrapper=new AdWrapper<InterstitialAd>(null);
       wrapper.setPlaceId(placeId);
       // states: 1 loaded, 2 loading, 3 load failed
       wrapper.setState(2);
       wrapper.setSource("admob");
        // The placement is read after prepare, both for the wrapper and for the unit id passed to
        // the SDK.
        getConfig().prepare(placeId);
       wrapper.setPlacement(getConfig().getPlacement(placeId));
       // The entry is stored before the request starts, so a loadAd or show call arriving during
       // the request sees the loading state and does not start another.
       interstitialAds.put(placeId,wrapper);
        AdRequest request = new AdRequest.Builder().build();
        // The wrapper variable is reassigned above, so the callbacks capture this effectively final
        // copy.
        AdWrapper<InterstitialAd> finalWrapper = wrapper;

        InterstitialAd.load(activity, getConfig().getPlacement(placeId).getUnitId(), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The failed wrapper is left in the map, where the next loadAd or show call finds
                // it and drops it.
                finalWrapper.setState(3);
                applyResponseInfo(finalWrapper, loadAdError.getResponseInfo());
                if (listener != null) {
                    listener.onAdLoadFailed(finalWrapper, loadAdError.getCode(), loadAdError.getMessage());
                }
            }

            @Override
            public void onAdLoaded( InterstitialAd interstitialAd) {

                applyResponseInfo(finalWrapper, interstitialAd.getResponseInfo());
                // The ad, load time and expiry are set before the state becomes loaded, so a
                // listener reacting to onAdLoaded sees a complete wrapper. The expiry comes from
                // the config timeout read when the ad arrives.
                finalWrapper.setAd(interstitialAd);
                finalWrapper.setLoadTime(System.currentTimeMillis());
                finalWrapper.setExpireTime(getConfig().getTimeout());
                finalWrapper.setState(1);
                if (listener != null) {
                    listener.onAdLoaded(finalWrapper);
                }
            }
        });

    }

    /**
     * Same flow as loadInterstitialAd for app open ads, plus a debug log of the place and unit ids
     * before the request.
     */
    private void loadAppOpenAd(Activity activity,String placeId, AdEventListener listener){
        AdWrapper<AppOpenAd> wrapper=appOpenAds.get(placeId);
        if(wrapper!=null){
            if(wrapper.isLoading()){
                if(listener!=null){
                    listener.onAdLoading(wrapper);
                }
                return;
            }
            else if(wrapper.isAvailable()){
                if(listener!=null){
                    listener.onAdAvailable(wrapper);
                }
                return;
            }else{
                appOpenAds.remove(placeId);
            }
        }
        wrapper=new AdWrapper<AppOpenAd>(null);
        wrapper.setPlaceId(placeId);
        wrapper.setState(2);
        wrapper.setSource("admob");
        getConfig().prepare(placeId);
        wrapper.setPlacement(getConfig().getPlacement(placeId));
        appOpenAds.put(placeId,wrapper);
        AdWrapper<AppOpenAd> finalWrapper = wrapper;
        Log.d("ADAPI_AdMobLoader","loadAppOpenAd plaice id:"+finalWrapper.getPlaceId()+",unit id="+finalWrapper.getUnitId());
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, getConfig().getPlacement(placeId).getUnitId(), request, 1, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                finalWrapper.setState(3);
                applyResponseInfo(finalWrapper, e.getResponseInfo());
                if (listener != null) {
                    listener.onAdLoadFailed(finalWrapper, e.getCode(), e.getMessage());
                }
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                applyResponseInfo(finalWrapper, appOpenAd.getResponseInfo());
                finalWrapper.setAd(appOpenAd);
                finalWrapper.setLoadTime(System.currentTimeMillis());
                finalWrapper.setExpireTime(getConfig().getTimeout());
                finalWrapper.setState(1);
                if (listener != null) {
                    listener.onAdLoaded(finalWrapper);
                }
            }
        });
    }

    /**
     * Same reuse rule as the other load methods. Unlike them, a dropped native entry has its
     * holder destroyed before removal, which releases the SDK ad it wraps.
     */
    private void loadNativeAd(Activity activity, String placeId, AdEventListener listener) {
        AdWrapper<NativeAdHolder> wrapper=nativeAds.get(placeId);
        if(wrapper!=null){
            if(wrapper.isLoading()){
                if(listener!=null){
                    listener.onAdLoading(wrapper);
                }
                return;
            }
            else if(wrapper.isAvailable()){
                if(listener!=null){
                    listener.onAdAvailable(wrapper);
                }
                return;
            }else{
                // release the stale native ad before dropping it
                if(wrapper.getAd()!=null){
                    wrapper.getAd().destroy();
                }
                nativeAds.remove(placeId);
            }
        }
        // The holder made here is replaced in onNativeAdLoaded by one that wraps the loaded
        // NativeAd. Until then the wrapper is loading, and getNativeAd does not return it.
        NativeAdHolder holder=new NativeAdHolder("admob");
        wrapper=new AdWrapper<NativeAdHolder>(holder);
        wrapper.setPlaceId(placeId);
        wrapper.setSource("admob");
        wrapper.setState(2);
        getConfig().prepare(placeId);
        wrapper.setPlacement(getConfig().getPlacement(placeId));
        nativeAds.put(placeId,wrapper);
        AdWrapper<NativeAdHolder> finalWrapper = wrapper;

        // Success comes through forNativeAd to onNativeAdLoaded. Failure, clicks and impressions
        // come through the AdListener, whose onAdLoaded override adds nothing to the superclass.
        new AdLoader.Builder(activity, getConfig().getPlacement(placeId).getUnitId())
                .forNativeAd(nativeAd -> onNativeAdLoaded(finalWrapper, listener, nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // A click updates the wrapper at once but reaches a listener only after
                        // getNativeAd has set one on the holder.
                        finalWrapper.markClicked();
                        NativeAdHolder adHolder = finalWrapper.getAd();
                        if (adHolder != null && adHolder.getListener() != null) {
                            adHolder.getListener().onAdClicked(finalWrapper);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        finalWrapper.setState(3);
                        applyResponseInfo(finalWrapper, loadAdError.getResponseInfo());
                        if (listener != null) {
                            listener.onAdLoadFailed(finalWrapper, loadAdError.getCode(), loadAdError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // For native ads the showing mark comes from the impression, since this
                        // class makes no show call for them.
                        finalWrapper.markShowing();
                        NativeAdHolder adHolder = finalWrapper.getAd();
                        if (adHolder != null && adHolder.getListener() != null) {
                            adHolder.getListener().onAdShown(finalWrapper);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }


    /**
     * Same flow as loadInterstitialAd. The placement is read once after prepare and used for both
     * the wrapper and the unit id.
     */
    private void loadRewardedAd(Activity activity,String placeId, AdEventListener  listener) {

        AdWrapper<RewardedAd> wrapper=rewardedAds.get(placeId);
        if(wrapper!=null){
            if(wrapper.isLoading()){
                if(listener!=null){
                    listener.onAdLoading(wrapper);
                }
                return;
            }
            else if(wrapper.isAvailable()){
                if(listener!=null){
                    listener.onAdAvailable(wrapper);
                }
                return;
            }else{
                rewardedAds.remove(placeId);
            }
        }
        wrapper=new AdWrapper<RewardedAd>(null);
        wrapper.setPlaceId(placeId);
        wrapper.setState(2);
        wrapper.setSource("admob");
        getConfig().prepare(placeId);
        AdPlacement placement=getConfig().getPlacement(placeId);
        wrapper.setPlacement(placement);
        rewardedAds.put(placeId,wrapper);
        AdWrapper<RewardedAd> finalWrapper = wrapper;

        AdRequest request = new AdRequest.Builder().build();

        RewardedAd.load(activity, placement.getUnitId(), request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                finalWrapper.setState(3);
                applyResponseInfo(finalWrapper, loadAdError.getResponseInfo());
                if (listener != null) {
                    listener.onAdLoadFailed(finalWrapper, loadAdError.getCode(), loadAdError.getMessage());
                }
            }

            @Override
            public void onAdLoaded(RewardedAd  rewardedAd) {
                applyResponseInfo(finalWrapper, rewardedAd.getResponseInfo());
                finalWrapper.setAd(rewardedAd);
                finalWrapper.setLoadTime(System.currentTimeMillis());
                finalWrapper.setExpireTime(getConfig().getTimeout());
                finalWrapper.setState(1);
                if (listener != null) {
                    listener.onAdLoaded(finalWrapper);
                }


            }
        });
    }



    /**
     * Same flow as loadRewardedAd for rewarded interstitial ads.
     */
    private void loadRewardedInterstitialAd(Activity activity, String placeId, AdEventListener listener) {
        AdWrapper<RewardedInterstitialAd> wrapper=rewardedInterstitialAds.get(placeId);
        if(wrapper!=null){
            if(wrapper.isLoading()){
                if(listener!=null){
                    listener.onAdLoading(wrapper);
                }
                return;
            }
            else if(wrapper.isAvailable()){
                if(listener!=null){
                    listener.onAdAvailable(wrapper);
                }
                return;
            }else{
                rewardedInterstitialAds.remove(placeId);
            }
        }
        wrapper=new AdWrapper<RewardedInterstitialAd>(null);
        wrapper.setPlaceId(placeId);
        wrapper.setState(2);
        wrapper.setSource("admob");
        getConfig().prepare(placeId);
        AdPlacement placement=getConfig().getPlacement(placeId);
        wrapper.setPlacement(placement);
        rewardedInterstitialAds.put(placeId,wrapper);

        AdWrapper<RewardedInterstitialAd> finalWrapper = wrapper;

        AdRequest request = new AdRequest.Builder().build();

        RewardedInterstitialAd.load(activity, placement.getUnitId(), request, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                finalWrapper.setState(3);
                applyResponseInfo(finalWrapper, loadAdError.getResponseInfo());
                if (listener != null) {
                    listener.onAdLoadFailed(finalWrapper, loadAdError.getCode(), loadAdError.getMessage());
                }
            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                applyResponseInfo(finalWrapper, rewardedInterstitialAd.getResponseInfo());
                finalWrapper.setAd(rewardedInterstitialAd);
                finalWrapper.setLoadTime(System.currentTimeMillis());
                finalWrapper.setExpireTime(getConfig().getTimeout());
                finalWrapper.setState(1);
                if (listener != null) {
                    listener.onAdLoaded(finalWrapper);
                }
            }
        });
    }





    /**
     * Called from the forNativeAd callback of the AdLoader. The state becomes loaded before bind
     * and before the listener is told, so a listener checking the wrapper inside onAdLoaded sees
     * the loaded state.
     */
    private void onNativeAdLoaded(AdWrapper<NativeAdHolder>  wrapper,AdEventListener listener,NativeAd nativeAd){
            wrapper.setAd(new NativeAdHolder(nativeAd));
            wrapper.setLoadTime(System.currentTimeMillis());
            wrapper.setExpireTime(getConfig().getTimeout());
            wrapper.setState(1);

        wrapper.getAd().bind(wrapper);

            // The response info is applied after bind, so adapter names are set before the
            // listener is called but after the holder is linked.
            applyResponseInfo(wrapper,nativeAd.getResponseInfo());

            if(listener!=null){
                listener.onAdLoaded(wrapper);
            }
    }

    /**
     * Checks run in order: no entry, still loading, not available, then show. Each failure path
     * reports to the listener and returns without showing.
     */
    private void showAppOpenAd(Activity activity,  String placeId, AdEventListener adEventListener) {
        AdWrapper<AppOpenAd> wrapper=appOpenAds.get(placeId);

        Failure failure=getFailure(placeId);
        if(failure==null){
            failure=new Failure(AdErrorCodes.NO_AD,AdErrorCodes.message(AdErrorCodes.NO_AD));
        }

        if(wrapper==null){
            if(adEventListener!=null){
                adEventListener.onAdShowFailed(createWrapper(placeId),failure.code(),failure.message());
            }

            return;
        }
        if(wrapper.isLoading()){
            if(adEventListener!=null){
                adEventListener.onAdShowFailed(wrapper,failure.code(),failure.message());
            }
            return;
        }

        // An unavailable entry is dropped. An expired one is also recorded through reportFailure
        // and reported with 1019; any other case reports the stored or NO_AD reason.
        if(!wrapper.isAvailable()){
            appOpenAds.remove(placeId);
            if(wrapper.isExpired()){
                reportFailure(placeId,1019,AdErrorCodes.message(1019));
                if(adEventListener!=null){
                    adEventListener.onAdShowFailed(wrapper,1019,AdErrorCodes.message(1019));
                }
            }
            else{
                if(adEventListener!=null){
                    adEventListener.onAdShowFailed(wrapper,failure.code(),failure.message());
                }
            }
            return;
        }

        // The callbacks are set before show so that no SDK event is missed. Each one marks the
        // wrapper and forwards to the listener.
        wrapper.getAd().setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                wrapper.markClicked();

                if(adEventListener!=null){
                    adEventListener.onAdClicked(wrapper);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                wrapper.markClosed();
                if(adEventListener!=null){
                    adEventListener.onAdClosed(wrapper);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show also marks the wrapper closed, so it ends in the same state as a
                // dismissed ad.
                wrapper.markClosed();
                if(adEventListener!=null){
                    adEventListener.onAdShowFailed(wrapper,adError.getCode(),adError.getMessage());
                }
                Log.d("ADAPI_AdMobLoader", "showAppOpenAd "+adError.getMessage()+":"+adError.getCode());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if(adEventListener!=null){
                    adEventListener.onAdShown(wrapper);
                }
            }
        });

           wrapper.getAd().setOnPaidEventListener(adValue -> {
               reportAppOpenRevenue(adEventListener, wrapper, adValue);
            });
           // The entry is removed before show, so the wrapper lives on only through these
           // callbacks, and a new loadAd starts a fresh request even while this ad is on screen.
           appOpenAds.remove(placeId);
           wrapper.markShowing();
           wrapper.getAd().show(activity);
    }

    /**
     * Same checks, failure reporting and removal before show as showAppOpenAd.
     */
    private void showInterstitialAd(Activity activity, String placeId, AdEventListener listener) {

        AdWrapper<InterstitialAd> wrapper=interstitialAds.get(placeId);

        Failure failure=getFailure(placeId);
        if(failure==null){
            failure=new Failure(AdErrorCodes.NO_AD,AdErrorCodes.message(AdErrorCodes.NO_AD));
        }

        if(wrapper==null){
            if(listener!=null){
                listener.onAdShowFailed(createWrapper(placeId),failure.code(),failure.message());
            }

            return;
        }
        if(wrapper.isLoading()){
            if(listener!=null){
                listener.onAdShowFailed(wrapper,failure.code(),failure.message());
            }
            return;
        }

        if(!wrapper.isAvailable()){
            interstitialAds.remove(placeId);
            if(wrapper.isExpired()){
                reportFailure(placeId,1019,AdErrorCodes.message(1019));
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,1019,AdErrorCodes.message(1019));
                }
            }
            else{
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,failure.code(),failure.message());
                }
            }
            return;
        }

        wrapper.getAd().setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                wrapper.markClicked();
                if(listener!=null){
                    listener.onAdClicked(wrapper);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                wrapper.markClosed();
                if(listener!=null){
                    listener.onAdClosed(wrapper);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                wrapper.markClosed();
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,adError.getCode(),adError.getMessage());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Here showing is marked when the SDK reports the ad on screen, not before show.
                wrapper.markShowing();
                if(listener!=null){
                    listener.onAdShown(wrapper);
                }
            }
        });

        wrapper.getAd().setOnPaidEventListener(adValue -> {
            reportInterstitialRevenue(listener, wrapper, adValue);
        });
        interstitialAds.remove(placeId);
        wrapper.getAd().show(activity);
    }

    /**
     * Same flow as showInterstitialAd, plus a reward callback passed to show.
     */
    private void showRewardedAd(Activity activity, String placeId, AdEventListener listener) {

        AdWrapper<RewardedAd> wrapper=rewardedAds.get(placeId);

        Failure failure=getFailure(placeId);
        if(failure==null){
            failure=new Failure(AdErrorCodes.NO_AD,AdErrorCodes.message(AdErrorCodes.NO_AD));
        }

        if(wrapper==null){
            if(listener!=null){
                listener.onAdShowFailed(createWrapper(placeId),failure.code(),failure.message());
            }

            return;
        }
        if(wrapper.isLoading()){
            if(listener!=null){
                listener.onAdShowFailed(wrapper,failure.code(),failure.message());
            }
            return;
        }

        if(!wrapper.isAvailable()){
            rewardedAds.remove(placeId);
            if(wrapper.isExpired()){
                reportFailure(placeId,1019,AdErrorCodes.message(1019));
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,1019,AdErrorCodes.message(1019));
                }
            }
            else{
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,failure.code(),failure.message());
                }
            }
            return;
        }

        wrapper.getAd().setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                wrapper.markClicked();
                if(listener!=null){
                    listener.onAdClicked(wrapper);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                wrapper.markClosed();
                if(listener!=null){
                    listener.onAdClosed(wrapper);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                wrapper.markClosed();
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,adError.getCode(),adError.getMessage());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                wrapper.markShowing();
                if(listener!=null){
                    listener.onAdShown(wrapper);
                }
            }
        });

        wrapper.getAd().setOnPaidEventListener(adValue -> {
            reportRewardedRevenue(listener, wrapper, adValue);
        });
        rewardedAds.remove(placeId);
        wrapper.getAd().show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
               // The reward only marks the wrapper, and no listener is told of it here. The mark
               // is set only when the SDK reports that the reward was earned.
               wrapper.markRewarded();
            }
        });

    }

    /**
     * Same checks, callbacks, removal and reward marking as showRewardedAd.
     */
    private void showRewardedInterstitialAd(Activity activity, String placeId, AdEventListener listener) {

        AdWrapper<RewardedInterstitialAd> wrapper=rewardedInterstitialAds.get(placeId);
        Failure failure=getFailure(placeId);
        if(failure==null){
            failure=new Failure(AdErrorCodes.NO_AD,AdErrorCodes.message(AdErrorCodes.NO_AD));
        }

        if(wrapper==null){
            if(listener!=null){
                listener.onAdShowFailed(createWrapper(placeId),failure.code(),failure.message());
            }

            return;
        }
        if(wrapper.isLoading()){
            if(listener!=null){
                listener.onAdShowFailed(wrapper,failure.code(),failure.message());
            }
            return;
        }

        if(!wrapper.isAvailable()){
            rewardedInterstitialAds.remove(placeId);
            if(wrapper.isExpired()){
                reportFailure(placeId,1019,AdErrorCodes.message(1019));
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,1019,AdErrorCodes.message(1019));
                }
            }
            else{
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,failure.code(),failure.message());
                }
            }
            return;
        }

        wrapper.getAd().setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                wrapper.markClicked();
                if(listener!=null){
                    listener.onAdClicked(wrapper);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                wrapper.markClosed();
                if(listener!=null){
                    listener.onAdClosed(wrapper);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                wrapper.markClosed();
                if(listener!=null){
                    listener.onAdShowFailed(wrapper,adError.getCode(),adError.getMessage());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                wrapper.markShowing();
                if(listener!=null){
                    listener.onAdShown(wrapper);
                }
            }
        });

        rewardedInterstitialAds.remove(placeId);
        wrapper.getAd().show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                wrapper.markRewarded();
            }
        });

    }



    /**
     * Divides the SDK value in micros by 1,000; for example, 2,500,000 micros gives 2500.0. The
     * three helpers below apply the same conversion for their formats.
     */
    private static void reportAppOpenRevenue(AdEventListener listener,AdWrapper wrapper, AdValue adValue) {
        float revenue = adValue.getValueMicros() / 1_000f;
        if (listener != null) {
            listener.onAdRevenue(wrapper, revenue);
        }
    }

    private static void reportInterstitialRevenue(AdEventListener listener, AdWrapper wrapper, AdValue adValue) {
        float revenue =adValue.getValueMicros() / 1_000f;
        if (listener != null) {
            listener.onAdRevenue(wrapper, revenue);
        }
    }

    private static void reportNativeRevenue(AdEventListener listener, AdWrapper wrapper, AdValue adValue) {
        float revenue = adValue.getValueMicros() / 1_000f;
        if (listener != null) {
            listener.onAdRevenue(wrapper, revenue);
        }
    }

    private static void reportRewardedRevenue(AdEventListener listener,  AdWrapper wrapper,AdValue adValue) {
        float revenue = adValue.getValueMicros() / 1_000f;
        if (listener != null) {
            listener.onAdRevenue(wrapper, revenue);
        }
    }



    /**
     * Copies the adapter class name and ad source name of the adapter that served the response
     * onto the wrapper. Load errors pass their response info too; when no adapter loaded,
     * getLoadedAdapterResponseInfo returns null and the wrapper is left unchanged.
     */
    private void applyResponseInfo(BaseAdWrapper wrapper, ResponseInfo responseInfo) {
        if(wrapper==null||responseInfo==null){
            return;
        }
        AdapterResponseInfo adapterResponseInfo=responseInfo.getLoadedAdapterResponseInfo();
        if(adapterResponseInfo==null){
            return;
        }
        wrapper.setAdapterClassName(adapterResponseInfo.getAdapterClassName());
        wrapper.setAdapterName(adapterResponseInfo.getAdSourceName());
    }


    private void onInitialized(InitializationStatus initializationStatus) {
        // The flag is set whatever the status reports for each adapter.
        setInitialized(true);

    }
}
