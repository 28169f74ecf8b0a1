/*
 * Runs a rewards screen where the user spins a three-digit number for credits, watches rewarded
 * videos and reaches check-in, phone-binding, install and purchase screens. A spin tap calls
 * startSpin, the ScrollNumberView animation ends in onSpinStop, which submits the score to
 * AccountManager, and the server reply comes back through onTaskResult. Closing the credit dialog
 * (onClosed) shows a placement ad, and its outcome both sets a carry-over added to the next spin
 * and feeds AdStats, whose thresholds can start a persisted CooldownTimer that blocks spinning.
 * All async results are turned into numbered messages on one Handler, so UI work runs on the
 * thread that built the view. Idle, the pending flags, the retry counters and the persisted
 * pending credit and pending custom data are shared across these paths.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertHelper;
import app.ui.DialogHelper;
import app.ui.FiveStarDialog;

import tracking.FeatureFlags;
import tracking.TouchTracker;

import report.ScoreUpdater;

import ads.AdCallback;
import ads.AdManager;
import ads.AdUnits;

import admodel.AdResult;

import account.AccountManager;
import account.PrefsManager;
import account.PurchaseCallback;
import account.ReferrerTracker;

import me.freecall.indiacall.R;

import java.util.Random;

/**
 * Registered with AccountManager as a PurchaseCallback in onCreateView and removed in onDestroy,
 * so account events reach onTaskResult only while the view exists; it also listens to its views,
 * to the scroll animation and to AddCreditDialog closing.
 */
public class ScoreFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, ScrollNumberView.AnimationObserver, PurchaseCallback, AddCreditDialog.CheckinDialogListener
{
	/**
	 * Reward amount captured when a video ad is requested, so the success dialog and the stored
	 * pending credit after a failure both use the same figure.
	 */
	protected int watchVideoCredit;

	// ── State and views ──
	protected int spinResult = 0;
	/**
	 * True when no spin or placement ad is in progress; onClick ignores every tap while it is
	 * false.
	 */
	protected boolean idle = true;
	/**
	 * Counts calls to pickSpinScore in this fragment instance; only the first call can get the
	 * fallback first-spin score.
	 */
	protected int spinCount = 0;
	/**
	 * Created in onCreateView with no Looper argument, so it runs messages on the thread that
	 * inflated the view; all message codes 1 to 24 are decoded in handleMessage.
	 */
	protected Handler handler = null;
	protected View rootView = null;
	protected Context context;
	protected LinearLayout scrollContainer, checkInContainer, watchVideoContainer, setPhoneContainer, installAppContainer;
	protected ScrollNumberView scrollNumber;
	protected RelativeLayout remainCountContainer;
	protected TextView myCreditText, remainingCountText, watchVideoCreditText, checkinRegionText;
	protected Random random;

	// ── Child objects ──
	protected ScoreUpdater spinResultReporter;
	/**
	 * Persisted lockout timer; while its remaining time is above zero, startSpin returns at once
	 * and the remaining-count label shows a countdown.
	 */
	protected CooldownTimer cooldown;
	/**
	 * Click and timing statistics for placement ads; its thresholds decide which warning dialog
	 * and cooldown follow an ad.
	 */
	protected AdStats adStats;
	/**
	 * Local copy of the spins left; onSpinStop lowers it before submitting, and onRandomResult
	 * raises it again if the server rejects the spin.
	 */
	protected int remainingRandTimes;

	// ── Delay scoring ──


	protected int[] delayTable;
	/**
	 * Index into delayTable from computeBucket, or -1 when the table has no usable entry for the
	 * ad outcome.
	 */
	protected int bucketIndex;
	protected int bucketDelay;
	/**
	 * Whole seconds the last placement ad ran, truncated; 12,900 ms gives 12.
	 */
	protected int elapsedSeconds;

	// ── Other ──
	protected boolean resumed = false;
	protected Dialog adDialog = null;
	protected int lastClickedId = 0;
	/**
	 * Delay from the last placement ad's bucket, added once to the next valid spin score and then
	 * cleared.
	 */
	protected int carryOver = 0;
	/**
	 * Counts completed placement ads in this fragment instance; the fifth one may trigger the
	 * rating prompt.
	 */
	protected int placementAdDoneCount = 0;
	protected Dialog loadingDialog = null;

	// ── Time bucket boundaries ──
	private static final long BUCKET_A_END = 10_000;
	/**
	 * Bucket boundaries in milliseconds, compared against AdResult.getElapsed; a display of
	 * exactly 10,000 ms still falls in the first band.
	 */
	private static final long BUCKET_B_END = 20_000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Every view lookup and listener below must run before the Handler exists, because
		// setButtonsClickable and the refresh helpers touch these fields directly.
		rootView = inflater.inflate(R.layout.fragment_score, container, false);
		this.context = this.getActivity();

		scrollNumber = rootView.findViewById(R.id.scrollNumber);
		scrollNumber.setAnimationObserver(this);
		scrollContainer = rootView.findViewById(R.id.scrollNumberCotainer);
		scrollContainer.setOnClickListener(this);
		// The spin area has both a click listener (starts the spin) and a touch listener (records
		// tap coordinates); onTouch returns false so the click still fires.
		scrollContainer.setOnTouchListener(this);
		checkInContainer = rootView.findViewById(R.id.check_in_container);
		checkInContainer.setOnClickListener(this);
		checkinRegionText = rootView.findViewById(R.id.checkin_credits_region);
		watchVideoContainer = rootView.findViewById(R.id.watch_video_container);
		watchVideoContainer.setOnClickListener(this);

		setPhoneContainer = rootView.findViewById(R.id.set_phone_container);
		setPhoneContainer.setOnClickListener(this);
		installAppContainer = rootView.findViewById(R.id.install_app_container);
		installAppContainer.setOnClickListener(this);
		// Hidden first, then updateInstallAppVisibility shows it only if the feature flag is on.
		installAppContainer.setVisibility(View.GONE);
		View scoreCreditContainer = rootView.findViewById(R.id.scoreCreditCotainer);
		scoreCreditContainer.setClickable(true);
		scoreCreditContainer.setOnClickListener(this);

		updateInstallAppVisibility();
		setButtonsClickable(idle);

		adStats = new AdStats();
		// Loads the persisted shown and click counts before any ad result can be recorded.
		adStats.load();

		random = new Random();

		watchVideoCreditText = rootView.findViewById(R.id.watch_video_credit);
		refreshWatchVideoCredit();

		myCreditText = rootView.findViewById(R.id.text_my_credit);
		refreshMyCredit();

		cooldown = new CooldownTimer();
		// Restores any cooldown started in an earlier session, so refreshRemainCount below can
		// already show a countdown.
		cooldown.load();

		remainCountContainer = rootView.findViewById(R.id.remain_count_container);
		remainingRandTimes = AccountManager.getInstance().getRandRemaining();
		remainingCountText = rootView.findViewById(R.id.remaining_count);
		refreshRemainCount();
		refreshSetPhoneVisibility();
		refreshCheckinRange();

		spinResultReporter = new ScoreUpdater();

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Delayed messages can fire after the fragment is detached; skipping them avoids
				// getString and dialog calls without an activity.
				if (getActivity() == null)
					return;

				switch (msg.what)
				{
				// Spin score was zero or out of range: only a failure toast, and the buttons come
				// back.
				case 1:
					Toast.makeText(context, getString(R.string.add_credit_failed), Toast.LENGTH_LONG).show();
					setButtonsClickable(idle);
					break;

				// Server rejected the spin; the score is still reported as a failed attempt with
				// the ad loaded.
				case 2:
					Toast.makeText(context, getString(R.string.add_credit_failed), Toast.LENGTH_LONG).show();
					pendingState = -1;
					setButtonsClickable(idle);
					refreshRemainCount();
					spinResultReporter.setScore(spinResult).setAdLoaded(true).setSuccess(false).report();
					break;

				// Server accepted the spin; the buttons stay disabled because the credit dialog's
				// close leads to the placement ad, whose result re-enables them.
				case 3:
					showSpinCreditDialog();
					refreshRemainCount();
					pendingState = -1;
					spinResultReporter.setScore(spinResult).setAdLoaded(true).setSuccess(true).report();
					break;

				// Placement ad failed; onAdResult already set idle, so this only re-enables the
				// buttons.
				case 4:
					pendingState = -1;
					setButtonsClickable(idle);
					break;

				// Placement ad completed; counts it toward the rating prompt before re-enabling
				// the buttons.
				case 5:
					onPlacementAdDone();
					pendingState = -1;
					setButtonsClickable(idle);
					break;

				case 6:
					afterAddCredit();
					pendingState = -1;
					break;

				case 7:
					onAddRewardFailed();
					pendingState = -1;
					break;

				// Valid score but no placement ad was ready; the spin is reported as unloaded and
				// a new placement ad load starts so the next spin can use it.
				case 8:
					Toast.makeText(context, getString(R.string.load_ad_failed), Toast.LENGTH_LONG).show();
					setButtonsClickable(idle);
					spinResultReporter.setScore(spinResult).setAdLoaded(false).setSuccess(false).report();
					AdManager.getInstance().loadAd(getActivity(), AdUnits.PLACEMENT, null);
					break;

				case 9:
					refreshCreditView();
					break;

				case 10:
					AccountManager.getInstance().requestSurveyCredits(pendingData);
					break;

				case 11:
					refreshMyCredit();
					break;

				// One-second countdown loop: each tick recomputes the remaining time and re-queues
				// itself until it reaches zero, so at most one chain runs if callers start it only
				// when idle.
				case 12:
					cooldown.tick();
					refreshRemainCount();
					if (cooldown.getRemaining() > 0)
					{
						handler.sendEmptyMessageDelayed(12, 1000);
					}
					break;

				case 13:
					showAdTooHighDialog();
					break;

				case 14:
					showWatchAdTooShortDialog();
					break;

				case 15:
					showAdBreakingDialog();
					break;

				case 16:
					retryRestoreReward();
					break;

				case 17:
					restoreRewardedCredit();
					break;

				case 18:
					scheduleRestoreCheck();
					break;

				case 19:
					refreshCheckinRange();
					break;

				// Polls the server for the status of the current rewarded-video order; the reply
				// arrives as EVENT_ORDER_STATUS and is handled in onCustomDataResult.
				case 20:
					AccountManager.getInstance().sendOrder(AccountManager.getInstance().getCustomData());
					break;

				case 21:
					onRewardAdResult(true);
					break;

				case 22:
					onRewardAdResult(false);
					break;

				// Retries an order whose confirmation failed in an earlier session.
				case 23:
					submitPendingOrder();
					break;

				case 24:
					onRestoreRewardSuccess();
					break;

				default:
					break;
				}
			}
		};
		// Resumes the countdown for a cooldown restored from preferences.
		if (cooldown.getRemaining() > 0)
		{
			handler.sendEmptyMessageDelayed(12, 1000);
		}
		AccountManager.getInstance().addCallback(this);
		// A stored pending custom-data order means a reward was never confirmed; it is resent one
		// second after the view is created.
		if (!PrefsManager.getInstance().getPendingCustomData().isEmpty())
		{
			handler.sendEmptyMessageDelayed(23, 1000);
		}
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// Statistics are saved here as well as every five ads, so counts between saves are not
		// lost when the fragment ends.
		super.onDestroy();
		adStats.save();
		scrollNumber.release();
		AccountManager.getInstance().removeCallback(this);
		// Passing null removes every queued message, stopping the countdown, survey retries,
		// restore retries and order polling after destruction.
		handler.removeCallbacksAndMessages(null);
		if (loadingDialog != null)
		{
			DialogHelper.dismissDialog(loadingDialog);
			loadingDialog = null;
		}
	}

	/**
	 * Only the spin, check-in and video areas are toggled; the other containers stay clickable,
	 * but onClick still ignores them while idle is false.
	 */
	protected void setButtonsClickable(boolean enabled)
	{
		scrollContainer.setClickable(enabled);
		checkInContainer.setClickable(enabled);
		watchVideoContainer.setClickable(enabled);
	}

	@Override
	public void onTaskResult(int eventId, int code, Bundle data)
	{
		if (eventId == AccountManager.EVENT_CREDIT_CHANGE)
		{
			int eventType = data.getInt("event_type");
			if (eventType == 1)
				onRandomResult(code);
			else if (eventType == 5)
				onAdResult(code);
			else if (eventType == 6)
			{
				onVideoResult(code);
			}
			else if (eventType == 12)
				restoreResult(code);
		}
		else if (eventId == AccountManager.EVENT_REFRESHED)
		{
			if (code == 0)
			{
				remainingRandTimes = AccountManager.getInstance().getRandRemaining();
				// The refresh runs through the handler's thread because it touches views; posting
				// a Runnable bypasses handleMessage, so the detached-activity check there does not
				// apply.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						refreshRemainCount();
						refreshWatchVideoCredit();
					}
				});
			}
		}
		else if (eventId == AccountManager.EVENT_LOGGED_IN)
		{
			if (code == 0)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						refreshSetPhoneVisibility();
						refreshMyCredit();
					}
				});
			}
		}
		else if (eventId == AccountManager.EVENT_CREDITS_UPDATED)
		{
			if (code == 0)
				handler.sendEmptyMessage(9);
		}
		else if (eventId == AccountManager.EVENT_SURVEY)
			onSurveyCredits(code, data);
		else if (eventId == AccountManager.EVENT_SESSION)
		{
			if (code == 0)
			{
				handler.sendEmptyMessage(19);
			}
		}
		else if (eventId == AccountManager.EVENT_ORDER_STATUS)
		{
			onCustomDataResult(code, data);
		}
	}

	@Override
	public void onAnimationFinished()
	{
	}

	@Override
	public void onSpinStop()
	{
		// Only scores 1 to 999 count; a zero score or a carry-over that wraps to zero (920 plus 80
		// gives 1000 % 1000 = 0) fails here.
		boolean validScore = spinResult > 0 && spinResult < 1000;
		// The spin is only submitted if a placement ad is ready, since a successful spin leads to
		// showing that ad when the credit dialog closes.
		boolean adReady = AdManager.getInstance().isAdReady(AdUnits.PLACEMENT);
		if (validScore && adReady)
		{
			// Decremented before the server answers so the counter updates at once; onRandomResult
			// adds it back on failure.
			if (remainingRandTimes > 0)
				remainingRandTimes--;
			pendingState = 1;
			AccountManager.getInstance().submitScore(1, spinResult);
		}
		else
		{
			// Invalid scores take message 1; a valid score without an ad takes message 8, which
			// also reloads the ad.
			if (!validScore)
				handler.sendEmptyMessage(1);
			else if (!adReady)
				handler.sendEmptyMessage(8);
			idle = true;
		}
	}

	@Override
	public boolean isSuccessCode(int eventId, int callerTag)
	{
		// Only untagged requests (caller tag 0) reach onTaskResult.
		return callerTag == 0;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshMyCredit();
		if (!resumed)
		{
			resumed = true;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			refreshMyCredit();
			refreshSetPhoneVisibility();
		}
	}

	@Override
	public void onClosed()
	{
		adStats.markAdStart();
		requestAd();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Every tap is ignored while a spin or placement ad is running, including the containers
		// that stay clickable.
		if (idle)
		{
			if (id == R.id.scrollNumberCotainer)
			{
				lastClickedId = R.id.scrollNumberCotainer;
				startSpin();
			}
			else if (id == R.id.check_in_container)
			{
				lastClickedId = R.id.check_in_container;
				Intent it = new Intent();
				it.setClass(context, DailyCheckinActivity.class);
				context.startActivity(it);
			}
			else if (id == R.id.watch_video_container)
			{
				lastClickedId = R.id.watch_video_container;
				// Order of checks: a reached daily limit blocks the video, then an unrestored
				// pending credit is retried before any new video is offered.
				if (AccountManager.getInstance().isBalanceLimitReached())
					showBalanceLimitDialog();
				else if (PrefsManager.getInstance().getPendingCredit() > 0)
					promptRestoreCredit();
				else
					requestWatchVideoAd();
			}
			else if (id == R.id.set_phone_container)
			{
				lastClickedId = R.id.set_phone_container;
				openSetPhone();
			}
			else if (id == R.id.install_app_container)
			{
				startActivity(new Intent().setClass(context, InstallRecommandActivity.class));
			}
			else if (id == R.id.scoreCreditCotainer)
			{
				openBuyCredits();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code openSetPhone uses for the phone-binding screen.
		if (requestCode == 100)
		{
			onSetPhoneResult(data);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		// Records only finger-up events on the spin area while idle, using raw screen coordinates.
		if (event.getAction() == MotionEvent.ACTION_UP && idle && id == R.id.scrollNumberCotainer)
		{
			TouchTracker.getInstance().recordTap((int) event.getRawX(), (int) event.getRawY());
		}
		return false;
	}

	/**
	 * Result of submitScore(12, pending): success clears and announces the restored credit
	 * (message 17), failure re-queues a retry after 30 seconds (message 18).
	 */
	protected void restoreResult(int code)
	{
		if (code == 0)
		{
			handler.sendEmptyMessage(17);
		}
		else
		{
			handler.sendEmptyMessage(18);
		}
	}

	/**
	 * Maps the ad's display time and outcome to an index into the delay table.
	 */
	protected int computeBucket(long elapsedMs, boolean clicked, boolean rewardOrPurchase, int type)
	{
		// Types 8 and 16 take their long-band from the reward flag, every other type from the
		// click flag; both paths then split by elapsed time. For example, an unclicked ad of type
		// 1 shown 15,000 ms gives 1, a clicked one shown 25,000 ms gives 4, and an unrewarded type
		// 8 shown 8,000 ms gives 0.
		boolean m = (type == 8 || type == 16);
		if (m)
		{
			if (rewardOrPurchase)
			{
				return elapsedMs <= BUCKET_B_END ? 3 : 4;
			}
			else
			{
				if (elapsedMs <= BUCKET_A_END)
				{
					return 0;
				}
				else if (elapsedMs <= BUCKET_B_END)
				{
					return 1;
				}
				else
				{
					return 2;
				}
			}
		}
		else
		{
			if (clicked)
			{
				return elapsedMs <= BUCKET_B_END ? 3 : 4;
			}
			else
			{
				if (elapsedMs <= BUCKET_A_END)
				{
					return 0;
				}
				else if (elapsedMs <= BUCKET_B_END)
				{
					return 1;
				}
				else
				{
					return 2;
				}
			}
		}
	}

	// ============================================================
	//  Ad auto-show on callback
	// ============================================================

	protected void requestAd()
	{
		// Loads and shows a placement ad; onAdCompleted first applies the ad's delay bucket and
		// then grades the user's ad habits, sending at most one warning message.
		AdManager.getInstance().loadAd(getActivity(), AdUnits.PLACEMENT, new AdCallback()
		{
			@Override
			public void onAdCompleted(AdResult result)
			{
				applyAdResult(result);
				adStats.recordAdResult(result);
				// Checks run from the strictest down: a high click rate leads to the 24-hour block
				// with ad state cleared, a medium rate or six clicks in a row to the default
				// cooldown, and three quick ads in a row to a two-minute cooldown.
				if (adStats.isHighQuality())
					handler.sendEmptyMessage(15);
				else if (adStats.isMediumQuality() || adStats.hasConsecutiveClicks())
					handler.sendEmptyMessage(13);
				else if (adStats.hasRapidStreak())
					handler.sendEmptyMessage(14);
			}

			@Override
			public void onAdFailed(AdResult result, int code, String msg)
			{
				super.onAdFailed(result, code, msg);
				// A failed load goes through onAdResult with the failure code, which sets idle and
				// normally re-enables the buttons via message 4.
				onAdResult(code);
			}
		});

	}

	// ============================================================
	//  Spin (start spinning)
	// ============================================================

	protected void startSpin()
	{
		// A cooldown blocks spinning silently; the countdown label already shows why.
		if (cooldown.getRemaining() > 0)
		{
			return;
		}

		if (remainingRandTimes <= 0)
		{
			showChanceOutDialog();
			return;
		}

		if (AccountManager.getInstance().isBalanceLimitReached())
		{
			showBalanceLimitDialog();
			return;
		}

		// From here until the placement ad finishes or any failure path runs, taps are ignored and
		// the three main buttons are disabled.
		idle = false;
		setButtonsClickable(false);

		spinResult = pickSpinScore();
		// Fetched at spin time so applyAdResult uses the table that was current for this spin.
		delayTable = AccountManager.getInstance().getDelayTable();

		if (spinResult > 0 && spinResult < 1000)
		{
			// Add the delay carried over from the last ad
			spinResult = (spinResult + carryOver) % 1000;
			carryOver = 0;
			scrollNumber.reset();
			// Splits the score into hundreds, tens and units for the three reels; 347 becomes {3,
			// 4, 7}.
			scrollNumber.setNumbers(new int[] { spinResult / 100, (spinResult % 100) / 10, spinResult % 10, });
			scrollNumber.startScroll();
		}
		else
		{
			// Scores of zero or 1000 and above spin to 000 and are recorded locally; onSpinStop
			// then reports the spin as failed.
			int s = PrefsManager.getInstance().getLastScore();
			AccountManager.getInstance().recordScore(0, s);
			scrollNumber.reset();
			scrollNumber.setNumbers(new int[] { 0, 0, 0 });
			scrollNumber.startScroll();
		}
	}

	protected int pickSpinScore()
	{
		// A non-zero base value is used as is; only a zero base on this instance's first call gets
		// the fallback range of 150 to 159 for a new user or 100 to 109 otherwise.
		int score = AccountManager.getInstance().getBaseRandom();
		if (score == 0 && spinCount < 1)
		{
			// First spin as new user gives higher score
			if (((MainActivity) getActivity()).isNewUser())
				score = 150 + this.random.nextInt(10);
			else
				score = 100 + this.random.nextInt(10);
		}
		spinCount++;
		return score;
	}

	// ============================================================
	//  Ad result handling → determine delay bucket
	// ============================================================

	protected void applyAdResult(AdResult adResult)
	{
		bucketIndex = computeBucket(adResult.getElapsed(), adResult.isClicked(), adResult.isRewarded(),
				adResult.getAdType());
		elapsedSeconds = (int) (adResult.getElapsed() / 1000);

		// A null table or an index past its end gives bucket -1 with no delay.
		if (delayTable != null && bucketIndex < delayTable.length)
			bucketDelay = delayTable[bucketIndex];
		else
		{
			bucketIndex = -1;
			bucketDelay = 0;
		}
		// Bucket 0 keeps its index even with zero delay, but a higher bucket with zero delay is
		// marked -1.
		if (bucketIndex > 0 && bucketDelay == 0)
			bucketIndex = -1;
		carryOver = bucketDelay;

		// A completed ad always counts as success here, which sets idle and queues message 5.
		onAdResult(0);
	}

	protected void onAdResult(int code)
	{
		idle = true;
		if (code == 0)
			handler.sendEmptyMessage(5);
		else
			handler.sendEmptyMessage(4);
	}

	protected void onRandomResult(int code)
	{
		if (code == 0)
		{
			PrefsManager.getInstance().recordSpin();
			AccountManager.getInstance().recordScore(0, PrefsManager.getInstance().getLastScore());
			handler.sendEmptyMessage(3);
		}
		else
		{
			idle = true;
			handler.sendEmptyMessage(2);
			remainingRandTimes++;
		}
	}

	protected void onVideoResult(int code)
	{
		if (code == 0)
			handler.sendEmptyMessage(6);
		else
			handler.sendEmptyMessage(7);
	}

	// ============================================================
	//  Survey credits callback
	// ============================================================

	protected String pendingData = "";
	protected int surveyFailCount = 0;

	protected void onSurveyCredits(int code, Bundle data)
	{
		// Non-zero codes are ignored, so only a successful reply with zero credits triggers the
		// retries; a third zero result schedules nothing more.
		if (code == 0)
		{
			int credits = data.getInt("survey_credits");
			if (credits > 0)
				handler.sendEmptyMessage(11);
			else
			{
				// Retry after 15s, then once more after 1m
				surveyFailCount++;
				if (surveyFailCount == 1)
					handler.sendEmptyMessageDelayed(10, 15000);
				else if (surveyFailCount == 2)
					handler.sendEmptyMessageDelayed(10, 60000);
			}
		}
	}

	protected void refreshCreditView()
	{
		refreshMyCredit();
	}

	// ============================================================
	//  Rating prompt after repeated successful ads
	// ============================================================

	protected void onPlacementAdDone()
	{
		placementAdDoneCount++;
		// Fires only on exactly the fifth completed ad, and only if the persisted prompt count is
		// still zero, so the rating dialog appears at most once.
		if (placementAdDoneCount == 5)
		{
			ReferrerTracker tracker = ReferrerTracker.getInstance();
			int clickReferrer = tracker.getStarPromptCount();
			if (clickReferrer == 0)
			{
				tracker.setStarPromptCount(clickReferrer + 1);
				new FiveStarDialog(context).show();
			}
		}
	}

	// ============================================================
	//  UI helpers
	// ============================================================

	protected void showChanceOutDialog()
	{
		Activity a = getActivity();
		if (a == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setMessage(getString(R.string.rand_chance_out));
		builder.setPositiveButton(getString(R.string.btn_i_know), null);
		builder.create().show();
	}

	protected void showBalanceLimitDialog()
	{
		Activity a = getActivity();
		if (a == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		// The daily limit from AccountManager fills the format argument of the message.
		builder.setMessage(String.format(getString(R.string.today_balance_limit),
				AccountManager.getInstance().getDailyLimit()));
		builder.setPositiveButton(getString(R.string.btn_i_know), null);
		builder.create().show();
	}

	protected void showSpinCreditDialog()
	{
		Activity activity = getActivity();
		if (activity == null)
			return;
		AddCreditDialog d = new AddCreditDialog(activity);
		d.setCredits(spinResult);
		// Only the spin dialog registers this fragment as close listener, so closing it leads to
		// onClosed and the placement ad; the video credit dialog below does not.
		d.setCloseListener(this);
		d.show();
		refreshMyCredit();
	}

	protected void showCreditDialog()
	{
		Activity activity = getActivity();
		if (activity == null)
			return;
		AddCreditDialog d = new AddCreditDialog(activity);
		d.setCredits(watchVideoCredit);
		d.show();
	}

	protected void showAdTooHighDialog()
	{
		Activity activity = getActivity();
		if (activity == null)
			return;
		// Starts the cooldown before showing the message; the button then starts the one-second
		// countdown loop.
		cooldown.startDefault();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getString(R.string.click_ad_too_high));
		builder.setPositiveButton(getString(R.string.btn_i_know), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handler.sendEmptyMessage(12);
			}
		});
		builder.create().show();
	}

	protected void showAdBreakingDialog()
	{
		// Cleared before the activity check, so the ad state is reset even if the dialog cannot be
		// shown.
		AccountManager.getInstance().clearAdState();
		Activity activity = getActivity();
		if (activity == null)
			return;
		// 24 × 60 × 60 × 1000 = 86,400,000 ms, a one-day block on spinning.
		cooldown.startTimer(24 * 60 * 60 * 1000);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getString(R.string.ad_breaking_bottom_line));
		builder.setPositiveButton(getString(R.string.btn_i_know), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handler.sendEmptyMessage(12);
			}
		});
		builder.create().show();
	}

	protected void updateInstallAppVisibility()
	{
		if (installAppContainer == null)
			return;
		if (FeatureFlags.getInstance().isEnabled())
		{
			installAppContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			installAppContainer.setVisibility(View.GONE);
		}
	}

	// ============================================================
	//  Ad quality statistics
	// ============================================================

	protected class AdStats
	{
		/**
		 * shownCount value at the last save; a save happens once shownCount is at least five ahead
		 * of it.
		 */
		protected int savedShownCount = 0;
		protected int clickCount = 0;
		protected int shownCount = 0;
		protected int consecutiveClicks = 0;
		/**
		 * Recomputed only in recordAdResult, so after load it stays 0 and the rate thresholds
		 * cannot pass until one ad is recorded.
		 */
		protected double clickRate = 0;
		protected long lastAdTime = 0;
		protected long rapidStreak = 0;

		public void load()
		{
			shownCount = savedShownCount = PrefsManager.getInstance().getInt("adscs", 0);
			clickCount = PrefsManager.getInstance().getInt("adccs", 0);
		}

		public boolean isHighQuality()
		{
			// Needs at least 15 clicks and a 40% rate; 15 clicks over 30 ads gives 0.5 and passes.
			return clickCount >= 15 && clickRate >= 0.4;
		}

		public boolean isMediumQuality()
		{
			// Needs at least 6 clicks and a 15% rate; 6 clicks over 40 ads gives exactly 0.15 and
			// passes.
			return clickCount >= 6 && clickRate >= 0.15;
		}

		public boolean hasConsecutiveClicks()
		{
			return consecutiveClicks >= 6;
		}

		public boolean hasRapidStreak()
		{
			return rapidStreak >= 3;
		}

		public void recordAdResult(AdResult adResult)
		{
			shownCount++;
			if (adResult.isClicked())
			{
				consecutiveClicks++;
				clickCount++;
			}
			else
			{
				consecutiveClicks = 0;
			}
			// Multiplying by 1.0 forces floating-point division; integer division would give 0 for
			// any rate below 1.
			clickRate = clickCount * 1.0 / shownCount;

			// Count ads that finish within 5s of being started
			long now = System.currentTimeMillis();
			// An ad finishing more than 5 seconds after markAdStart, or with no start recorded,
			// resets the streak; a quicker finish extends it, and three in a row trigger message
			// 14.
			if (lastAdTime == 0 || now - lastAdTime > 5000)
				rapidStreak = 0;
			else
				rapidStreak++;

			if (shownCount - savedShownCount >= 5)
			{
				savedShownCount = shownCount;
				save();
			}
		}

		public void markAdStart()
		{
			lastAdTime = System.currentTimeMillis();
		}

		public void save()
		{
			PrefsManager.getInstance().putInt("adscs", shownCount);
			PrefsManager.getInstance().putInt("adccs", clickCount);
		}
	}

	// ============================================================
	//  Cooldown timer
	// ============================================================

	protected class CooldownTimer
	{
		/**
		 * One day in milliseconds, used by showAdTooHighDialog.
		 */
		protected int defaultDuration = 24 * 60 * 60 * 1000;
		protected long startTime = 0;
		protected long remaining = 0;
		protected long duration = 0;

		public void startDefault()
		{
			startTimer(defaultDuration);
		}

		public void startTimer(int millis)
		{
			startTime = System.currentTimeMillis();
			// remaining and duration start equal; both values are written to preferences so load
			// can rebuild the timer after a restart.
			remaining = duration = millis;
			PrefsManager.getInstance().putLong("addt", startTime).putLong("addv", duration).apply();
		}

		protected int remainingSince(long t)
		{
			// Elapsed time is clamped to 0 to duration, so a clock set backwards gives the full
			// duration and a long-past start gives 0. With duration 120,000 and a start 30 seconds
			// ago, 90,000 is returned.
			long elapsed = System.currentTimeMillis() - t;
			if (elapsed < 0)
				elapsed = 0;
			if (elapsed > duration)
				elapsed = duration;
			return (int) (duration - elapsed);
		}

		public long getRemaining()
		{
			return remaining;
		}

		public String formatRemaining()
		{
			// Shows minutes and seconds only; 90,000 ms gives "01:30", and a full day gives
			// "1440:00".
			long sec = (remaining) / 1000;
			return String.format("%02d:%02d", sec / 60, sec % 60);
		}

		public void load()
		{
			startTime = PrefsManager.getInstance().getLong("addt", 0);
			duration = PrefsManager.getInstance().getLong("addv", 0);
			// A zero start time means no cooldown was ever stored.
			if (startTime == 0)
				remaining = 0;
			else
				remaining = remainingSince(startTime);
		}

		public void tick()
		{
			// Recomputes from the stored start time rather than subtracting a second, so late or
			// skipped ticks do not drift; once remaining hits zero it stays there.
			if (startTime > 0 && remaining > 0)
			{
				remaining = remainingSince(startTime);
			}
		}
	}

	// ============================================================
	//  Text refresh
	// ============================================================

	public void refreshCheckinRange()
	{
		int[] range = PrefsManager.getInstance().getCheckinRange();
		// Defaults of 100 to 1500 apply when no range is stored; otherwise the smallest and
		// largest entries are shown, so {300, 100, 800} shows 100 to 800.
		int low = 100, high = 1500;
		if (range != null && range.length > 0)
		{
			low = range[0];
			high = range[0];
			for (int v : range)
			{
				if (v < low)
					low = v;
				if (v > high)
					high = v;
			}
		}
		String r = String.format(context.getString(R.string.checkin_credits_region), low, high);
		checkinRegionText.setText(r);
	}

	protected void refreshRemainCount()
	{
		String r;
		// During a cooldown the container is disabled and shows the countdown; otherwise it is
		// enabled and shows the spins left.
		if (cooldown.getRemaining() > 0)
		{
			if (remainCountContainer.isEnabled())
				remainCountContainer.setEnabled(false);
			r = cooldown.formatRemaining();
		}
		else
		{
			if (!remainCountContainer.isEnabled())
				remainCountContainer.setEnabled(true);
			r = String.format(context.getString(R.string.remaining_rand_times), remainingRandTimes);
		}
		remainingCountText.setText(r);
	}

	protected void refreshMyCredit()
	{
		int credit = AccountManager.getInstance().getCredits();
		String r = String.format(context.getString(R.string.my_credit_text), credit);
		myCreditText.setText(r);
	}

	protected void refreshWatchVideoCredit()
	{
		int credit = AccountManager.getInstance().getWatchVideoCredit();
		String r = String.format(getString(R.string.watch_video_credit), credit);
		watchVideoCreditText.setText(r);
	}

	/**
	 * Set to 1 while a spin score is submitted, 6 while a video reward is being confirmed, and
	 * back to -1 when a handler path finishes.
	 */
	protected int pendingState = -1;
	/**
	 * Number of order-status polls sent for the current video reward; also sets the next poll's
	 * delay in seconds.
	 */
	protected int retryCount = 0;

	// ============================================================
	//  Rewarded video
	// ============================================================

	protected void requestWatchVideoAd()
	{
		String customData = AccountManager.getInstance().getCustomData();
		watchVideoCredit = AccountManager.getInstance().getWatchVideoCredit();
		String point = "WatchVideoRewarded";
		boolean loaded = AdManager.getInstance().isAdReady(point);
		// A video is shown only with a non-empty order id, a ready ad and a reward between 1 and
		// 1999; the placement name is the account's ad unit id with "_1" appended.
		if (!customData.isEmpty() && loaded && watchVideoCredit > 0 && watchVideoCredit < 2000)
		{
			String placement = AccountManager.getInstance().getAdUnitId() + "_1";
			AdManager.getInstance().showRewarded(getActivity(), point, new AdCallback() {
				@Override
				public void onAdCompleted(AdResult result)
				{
					onVideoAdCompleted(result);
				}
			}, customData, placement);
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.watch_video_no_ad), Toast.LENGTH_SHORT).show();
			// A missing ad starts a load for next time; an empty order id with no reward pending
			// clears the pending order state.
			if (!loaded)
				AdManager.getInstance().loadAd(getActivity(), point, null);
			if (customData.isEmpty() && !AccountManager.getInstance().hasRewardPending())
				AccountManager.getInstance().clearPendingOrder();
		}
	}

	protected void onVideoAdCompleted(AdResult result)
	{
		boolean credited = result.isRewarded();
		if (credited)
		{
			// A rewarded finish starts confirmation: a single loading dialog is shown and the
			// first status poll goes out after one second.
			pendingState = 6;
			if (loadingDialog != null)
			{
				DialogHelper.dismissDialog(loadingDialog);
				loadingDialog = null;
			}
			loadingDialog = DialogHelper.showLoadingDialog(context);
			retryCount = 1;
			handler.sendEmptyMessageDelayed(20, retryCount * 1000);
		}
		else
		{
			showVideoNotDoneDialog();
		}
	}

	protected void showVideoNotDoneDialog()
	{
		Activity activity = getActivity();
		if (activity == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getString(R.string.video_ad_not_done));
		builder.setPositiveButton(getString(R.string.btn_i_know), null);
		builder.create().show();
	}

	protected void showWatchAdTooShortDialog()
	{
		Activity activity = getActivity();
		if (activity == null)
			return;
		cooldown.startTimer(2 * 60 * 1000);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getString(R.string.watch_ad_too_short));
		builder.setPositiveButton(getString(R.string.btn_i_know), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handler.sendEmptyMessage(12);
			}
		});
		builder.create().show();
	}

	protected void onAddRewardFailed()
	{
		// Saves the reward amount so the next watch-video tap, or the retry five seconds from now,
		// can restore it; removeMessages keeps only one retry queued.
		PrefsManager.getInstance().setPendingCredit(watchVideoCredit).apply();
		String alert = getString(R.string.add_rewarded_credit_failed);
		AlertHelper.showAlert(context, alert);
		handler.removeMessages(16);
		handler.sendEmptyMessageDelayed(16, 5 * 1000);
	}

	protected void promptRestoreCredit()
	{
		String alert = getString(R.string.need_restore_rewarded_credit);
		AlertHelper.showAlert(context, alert);
		// The alert and the restore attempt run together; the result comes back through
		// restoreResult.
		retryRestoreReward();
	}

	/** Schedule a restore check if pending credit exists. */
	protected void scheduleRestoreCheck()
	{
		int pending = PrefsManager.getInstance().getPendingCredit();
		if (pending > 0)
		{
			handler.removeMessages(16);
			handler.sendEmptyMessageDelayed(16, 30 * 1000);
		}
	}

	/** Attempt to restore a pending rewarded credit. */
	protected void retryRestoreReward()
	{
		int pending = PrefsManager.getInstance().getPendingCredit();
		if (pending > 0)
		{
			handler.removeMessages(16);
			// Event type 12 is how the restore result is recognised in onTaskResult.
			AccountManager.getInstance().submitScore(12, pending);
		}
	}

	/** Callback indicating pending rewarded credits were restored. */
	protected void restoreRewardedCredit()
	{
		int pending = PrefsManager.getInstance().getPendingCredit();
		if (pending > 0)
		{
			// Cleared before the alert so a second success cannot announce the same credit twice.
			PrefsManager.getInstance().setPendingCredit(0).apply();
			String alert = String.format(getString(R.string.restore_rewarded_credit_succ), pending);
			AlertHelper.showAlert(context, alert);
		}
		refreshMyCredit();
	}

	protected void afterAddCredit()
	{
		showCreditDialog();
		refreshMyCredit();
	}

	protected void onSetPhoneResult(Intent data)
	{
		refreshMyCredit();
		refreshSetPhoneVisibility();
	}

	/** Handles the final result of crediting a watched rewarded video. */
	protected void onRewardAdResult(boolean rewardOk)
	{
		if (loadingDialog != null)
		{
			DialogHelper.dismissDialog(loadingDialog);
			loadingDialog = null;
		}
		if (rewardOk)
		{
			showCreditDialog();
			refreshMyCredit();
		}
		else
		{
			// On failure the order id is kept in preferences so onCreateView can resend it next
			// time via message 23.
			PrefsManager.getInstance().setPendingCustomData(AccountManager.getInstance().getCustomData()).apply();
			String alert = getString(R.string.add_rewarded_credit_failed);
			AlertHelper.showAlert(context, alert);
		}
		pendingState = -1;
		// Runs on both outcomes, ending the current order whether credited or deferred.
		AccountManager.getInstance().clearPendingOrder();
	}

	protected void submitPendingOrder()
	{
		String customData = PrefsManager.getInstance().getPendingCustomData();
		if (!customData.isEmpty())
		{
			AccountManager.getInstance().sendOrder(customData);
		}
	}

	/** Callback event for ad completion processing. */
	protected void onCustomDataResult(int code, Bundle data)
	{
		String cd = data.getString("custom_data");
		// Replies with an empty order id are ignored.
		if (cd.isEmpty())
			return;
		String pcd = PrefsManager.getInstance().getPendingCustomData();
		// A reply for the live order drives polling; one for the stored pending order only clears
		// it on a final status. Status -1 is a definite failure, 1 success and 0 not yet
		// processed.
		if (cd.equals(AccountManager.getInstance().getCustomData()))
		{
			boolean ok = false, failed = false;

			if (code == 0)
			{
				int status = data.getInt("successed");
				if (status == -1)
					failed = true;
				else if (status == 0)
				{
					// Not processed yet: poll again, up to three retries
					if (retryCount >= 3)
						failed = true;
					else
						handler.sendEmptyMessageDelayed(20, (++retryCount) * 1000);
				}
				else if (status == 1)
					ok = true;
			}
			else
				failed = true;

			if (failed)
			{
				retryCount = 0;
				handler.sendEmptyMessage(22);
			}
			else if (ok)
			{
				retryCount = 0;
				handler.sendEmptyMessage(21);
			}
		}
		else if (cd.equals(pcd))
		{
			if (code == 0)
			{
				int status = data.getInt("successed");
				if (status == -1)
				{
					// A definite failure drops the stored order silently; status 0 leaves it for
					// the next start.
					PrefsManager.getInstance().setPendingCustomData("").apply();
				}
				else if (status == 1)
				{
					PrefsManager.getInstance().setPendingCustomData("").apply();
					handler.sendEmptyMessage(24);
				}
			}
		}
	}
	/** A pending custom-data credit was restored successfully. */
	protected void onRestoreRewardSuccess()
	{
		PrefsManager.getInstance().setPendingCredit(0).apply();

		// The message has no format arguments, so String.format only returns the text.
		String alert = String.format(getString(R.string.recheck_rewarded_credit_succ));
		AlertHelper.showAlert(context, alert);
		refreshMyCredit();
	}

	protected void openBuyCredits()
	{
		Intent it = new Intent();
		it.setClass(context, BuyCreditsActivity.class);
		startActivity(it);
	}

	protected void openSetPhone()
	{
		Intent it = new Intent();
		// Type 3 opens the login screen for binding a phone; the reply returns through
		// onActivityResult with request code 100.
		it.putExtra("type", 3);
		it.setClass(getActivity(), LoginActivity.class);
		startActivityForResult(it, 100);
	}

	public void refreshSetPhoneVisibility()
	{
		String p = AccountManager.getInstance().getPhoneNumber();
		// The set-phone entry is shown only while the account has no phone number.
		if (p == null || p.length() <= 0)
		{
			setPhoneContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			setPhoneContainer.setVisibility(View.GONE);
		}
	}
}
