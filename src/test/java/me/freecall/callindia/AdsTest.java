/*
 * Builds ad loaders from placement JSON handed to remoteConfig, drives loads and shows, and
 * records every listener call as a string in order, so a whole sequence is checked with one
 * assertEquals. Other tests start the real activities to check how the splash treats the app-open
 * ad. The last test calls the mediation adapter directly, with reflective proxies standing in for
 * the SDK's callbacks. waitFor runs the main looper between checks while the app's threads work.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.google.android.gms.ads.mediation.*;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import admodel.AdResult;
import ads.AdCallback;
import ads.AdManager;
import ads.AdUnits;
import ads.NativeAdHolder;
import adunits.AdInstance;
import app.ads.admob.AdMobLoader;
import config.AdConfig;
import core.AppConfig;
import me.freecall.callindia.adapi.loader.admobcustomevent.adx.AdxAdapter;
import me.freecall.callindia.ui.MainActivity;
import me.freecall.callindia.ui.StartupActivity;
import me.freecall.indiacall.R;

public class AdsTest extends CreditsTestCase {

    /** Writes down what the loader tells the listener. */
    static class Recorder extends AdCallback {
        /**
         * Events are kept as text, so a list prints as "[loaded, shown, closed]" in the
         * assertions.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set only on close, so waiting for ad != null waits for the end of a show.
         */
        AdInstance ad;

        @Override public void onAdLoading(AdInstance ad) { events.add("loading"); }
        @Override public void onAdAvailable(AdInstance ad) { events.add("available"); }
        @Override public void onAdLoaded(AdInstance ad) { events.add("loaded"); }
        /**
         * The error code is part of the text, so "loadFailed 3" checks both the event and its
         * code.
         */
        @Override public void onAdLoadFailed(AdInstance ad, int code, String m) { events.add("loadFailed " + code); }
        @Override public void onAdShown(AdInstance ad) { events.add("shown"); }
        @Override public void onAdShowFailed(AdInstance ad, int code, String m) { events.add("showFailed " + code); }
        @Override public void onAdClicked(AdInstance ad) { events.add("clicked"); }
        @Override public void onAdClosed(AdInstance ad) { events.add("closed"); this.ad = ad; }
        /**
         * A float of 1.5 prints as "revenue 1.5".
         */
        @Override public void onAdRevenue(AdInstance ad, float revenue) { events.add("revenue " + revenue); }
    }

    /**
     * JUnit makes a new test instance for each method, so each test gets its own created and
     * resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The placements JSON goes under the AdPosCfg key before the AdConfig and the loader are built
     * from the application.
     */
    private AdMobLoader loader(String adPosCfg) throws Exception {
        remoteConfig("{\"AdPosCfg\":" + adPosCfg + "}");
        Context context = RuntimeEnvironment.getApplication();
        return new AdMobLoader(context, new AdConfig(context));
    }

    /** Every ad type loads and shows on the stand-in; reward, click, close, revenue reach the listener. */
    @Test
    public void eachAdTypeLoadsAndShows() throws Exception {
        // Only two placements are listed here, by type and unit id; the loop below also loads
        // three ids that this JSON does not list.
        AdMobLoader loader = loader("{\"placements\":{\"Native\":{\"type\":4,\"unit_id\":\"n/1\"},"
                + "\"RewardedInter\":{\"type\":16,\"unit_id\":\"ri/1\"}}}");
        // Each id gets a fresh Recorder, so its events are compared on their own.
        for (String id : new String[] { "AppOpen", AdUnits.PLACEMENT, "WatchVideoRewarded", "RewardedInter" }) {
            Recorder r = new Recorder();
            loader.loadAd(activity, id, r);
            waitFor(() -> loader.isAdReady(id));
            loader.showAd(activity, id, r);
            // Showing takes the ad, so the id is not ready straight after showAd, before any
            // close.
            assertFalse(loader.isAdReady(id));
            waitFor(() -> r.ad != null);
            // For example AppOpen must give "[loaded, shown, revenue 1.5, closed]", while
            // RewardedInter gives "[loaded, shown, closed]".
            String paid = id.equals("RewardedInter") ? "" : "revenue 1.5, "; // micros / 1000
            assertEquals(id, "[loaded, shown, " + paid + "closed]", r.events.toString());
            // Only ids containing "Rewarded", here WatchVideoRewarded and RewardedInter, must
            // report a reward.
            assertEquals(id, id.contains("Rewarded"), ((AdResult) r.ad).isRewarded());
        }
        Recorder r = new Recorder();
        loader.loadAd(activity, "Native", r);
        waitFor(() -> loader.isAdReady("Native"));
        // A native ad is not shown with showAd: the holder's impression gives "shown" and the
        // revenue, the click gives "clicked", and close gives "closed".
        NativeAdHolder holder = loader.getNativeAd("Native", r);
        holder.getAd().recordImpression(null);
        holder.getAd().performClick(null);
        holder.close();
        assertEquals("[loaded, shown, revenue 1.5, clicked, closed]", r.events.toString());
        assertTrue(((AdResult) r.ad).isClicked());
    }

    /** A load in flight is loading, a loaded ad available, an old one expired, a no-fill failed. */
    @Test
    public void adStates() throws Exception {
        // A placement with an empty unit id, used to get a failed load.
        AdMobLoader loader = loader("{\"placements\":{\"Empty\":{\"type\":2,\"unit_id\":\"\"}}}");
        Recorder r = new Recorder();
        // The second call comes while the first load is still in flight and only reports
        // "loading". The third call comes after the ad is ready and reports "available", giving
        // [loading, loaded, available].
        loader.loadAd(activity, AdUnits.PLACEMENT, r);
        loader.loadAd(activity, AdUnits.PLACEMENT, r);
        waitFor(() -> loader.isAdReady(AdUnits.PLACEMENT));
        loader.loadAd(activity, AdUnits.PLACEMENT, r);
        // A null listener is accepted.
        loader.loadAd(activity, "WatchVideoRewarded", null);
        loader.setRewardVerification("WatchVideoRewarded", "order", "1"); // still loading: no ad to take it yet
        Recorder empty = new Recorder();
        loader.loadAd(activity, "Empty", empty);
        // The test waits for any event, since isAdReady never turns true for this placement.
        waitFor(() -> !empty.events.isEmpty());
        assertFalse(loader.isAdReady("Empty"));
        // Showing an ad that is not ready reports showFailed through the same listener.
        loader.showAd(activity, "Empty", empty);
        assertEquals("[loading, loaded, available]", r.events.toString());
        assertEquals("[loadFailed 3, showFailed 1000]", empty.events.toString());

        AdMobLoader quick = loader("{\"common\":{\"timeout\":1}}"); // loaded ads expire after 1 ms
        Recorder old = new Recorder();
        quick.loadAd(activity, AdUnits.PLACEMENT, old);
        waitFor(() -> !old.events.isEmpty());
        // Waits past the 1 ms lifetime, so the loaded ad counts as expired when it is checked and
        // shown.
        Thread.sleep(5);
        assertFalse(quick.isAdReady(AdUnits.PLACEMENT));
        quick.showAd(activity, AdUnits.PLACEMENT, old);
        assertEquals("[loaded, showFailed 1019]", old.events.toString());
    }

    /** The start asks for consent; the app-open ad, shown on the splash, ends it. */
    @Test
    public void startAsksConsentAndAppOpenAdEndsSplash() throws Exception {
        // Setting up the main screen starts the splash; started picks that intent and builds the
        // StartupActivity from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartupActivity splash = started(main, StartupActivity.class);
        waitFor(splash::isFinishing);
        // The splash finished before its bar reached 100, so the ad ended it early.
        assertTrue(((ProgressBar) splash.findViewById(R.id.StartupProgressBar)).getProgress() < 100);
        assertEquals(ConsentInformation.CONSENT_STATUS_NOT_REQUIRED,
                UserMessagingPlatform.getConsentInformation(main).getConsentStatus());
    }

    /** With the app-open ad off for this start, the splash runs its progress and leaves a loaded ad unshown. */
    @Test
    public void splashShowsNoAdWhenOff() throws Exception {
        // Type 0 turns the AppOpen placement off for this start, which isAdEnabled then reports.
        remoteConfig("{\"AdPosCfg\":{\"placements\":{\"AppOpen\":{\"type\":0}}}}");
        assertFalse(AppConfig.get().isAdEnabled());
        appFetches("{\"AdPosCfg\":{}}"); // on again from the next start
        // The fetched config reaches the ad manager, with AppOpen back to type 1, before the
        // splash is built; the splash still runs its whole progress.
        waitFor(() -> AdManager.getInstance().getConfig().getPlacement("AppOpen").getType() == 1);
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.StartupProgressBar)).getProgress());
        // The ad was loaded during the start but not shown.
        assertTrue(AdManager.getInstance().isAdReady("AppOpen"));
    }

    /** A listener of any interface that writes down its calls; onSuccess hands back a next one. */
    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> type, List<Object> log, Class<?> next) {
        // A dynamic proxy for the one interface logs the name of each method called. onSuccess
        // also logs its argument, the loaded mediation ad, and returns a recorder of the next type
        // that writes to the same log. Every other method returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            log.add(m.getName());
            if (m.getName().equals("onSuccess")) {
                log.add(args[0]);
                return record(next, log, null);
            }
            return null;
        });
    }

    /** In the ads SDK's place: initialise, then load and show an interstitial and a rewarded ad. */
    @Test
    public void adxAdapterLoadsAndShowsThroughMediation() throws Exception {
        AdxAdapter adapter = new AdxAdapter();
        List<Object> log = new ArrayList<>();
        adapter.initialize(activity, record(InitializationCompleteCallback.class, log, null), new ArrayList<>());
        assertEquals("[onInitializationSucceeded]", log.toString());

        Bundle server = new Bundle(); // the custom event's parameter: the ad unit
        // The ad unit travels in the custom event server parameter field.
        server.putString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, "ca-app-pub-1/2");
        log.clear();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, server),
                record(MediationAdLoadCallback.class, log, MediationInterstitialAdCallback.class));
        // Two entries mean "onSuccess" and the ad it received; remove(1) takes the ad out, so the
        // log then holds only method names.
        waitFor(() -> log.size() == 2);
        ((MediationInterstitialAd) log.remove(1)).showAd(activity);
        waitFor(() -> log.contains("onAdClosed"));
        // The show events come from the callback proxy that onSuccess returned.
        assertEquals("[onSuccess, onAdOpened, reportAdImpression, onAdClosed]", log.toString());

        log.clear();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, server),
                record(MediationAdLoadCallback.class, log, MediationRewardedAdCallback.class));
        waitFor(() -> log.size() == 2);
        ((MediationRewardedAd) log.remove(1)).showAd(activity);
        waitFor(() -> log.contains("onAdClosed"));
        // The rewarded show adds video start and complete and the earned reward to the
        // interstitial's sequence.
        assertEquals("[onSuccess, onAdOpened, onVideoStart, reportAdImpression, onVideoComplete, "
                + "onUserEarnedReward, onAdClosed]", log.toString());
    }
}
