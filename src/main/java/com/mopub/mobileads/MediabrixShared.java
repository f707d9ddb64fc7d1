/*
 * Adapts the Mediabrix SDK to interstitial and rewarded ad listeners through one shared singleton.
 * The static initializeSdk reads the app id, base URL and optional zone targets from the extras.
 * The instance then registers itself with the SDK as its event listener in activityOnResume. Load
 * requests are held in pending flags until onStarted reports that the service is up; the fetch
 * then runs on the UI thread. SDK callbacks are matched against the two zone targets and forwarded
 * to the right listener through the Handler captured when that listener was set. Per-ad "reported"
 * flags filter repeated callbacks for one attempt, and the fetching flags stop activityOnPause
 * from pausing the SDK mid-download.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fgl.enhance.Enhance;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.mopub.common.Preconditions;

import java.util.Map;

// Shared Mediabrix SDK state for the interstitial and rewarded video adapters
public class MediabrixShared implements IAdEventsListener {
	/**
	 * Keys looked up in the extras map; ALL_KEYS makes only the first two mandatory.
	 */
	public static final String APP_ID_KEY = "app_id";
	public static final String BASE_URL_KEY = "base_url";
	public static final String AD_TARGET_REWARD_KEY = "rewarded_zone";
    public static final String AD_TARGET_FLEX_KEY = "interstitial_zone";
	public static final String DISABLE_HELPER_OPTIN_KEY = "disable_helper_optin";
	
	/**
	 * Static configuration copied from the extras, so a later initializeSdk call replaces the
	 * values every instance method uses.
	 */
	private static String m_appId;
	private static String m_baseUrl;
	/**
	 * Zone identifiers for the two ad kinds. Every SDK callback compares its target with them to
	 * decide which listener it concerns, and a null or empty zone makes the matching load fail at
	 * once.
	 */
	private static String m_adTargetReward;
	private static String m_adTargetFlex;
	/**
	 * Presence is checked with containsKey, so a key mapped to null passes here but then makes
	 * initializeSdk return false. Example: {app_id: "a", base_url: null} passes the loop, stores a
	 * null base URL and returns false.
	 */
	private final static String[] ALL_KEYS = { APP_ID_KEY, BASE_URL_KEY } ;

	/**
	 * The single rewarded ad kind, passed to every RewardedAdListener callback.
	 */
	public static enum RewardedAdType {
		SUCCESS,
	}

	/**
	 * Creates minus destroys, floored at zero; reaching zero triggers the SDK's onDestroy.
	 */
	private int m_activityCount;
	/**
	 * Set once the device passes the Kindle check; it gates loads and resumes and is what isActive
	 * reports.
	 */
	private boolean m_isInitialized;
	/**
	 * m_serviceRunning lets activityOnResume and activityOnPause act only on a change of state.
	 * m_serviceStarted is set by the SDK's onStarted callback and is never cleared here.
	 */
	boolean m_serviceRunning;
	boolean m_serviceStarted;
	/**
	 * Set when a load is requested before onStarted; onStarted clears it and performs the fetch.
	 */
	boolean m_successLoadPending;
	boolean m_interstitialLoadPending;
	boolean m_fetchingSuccessAd;	// if true, then ad video cannot be paused at this time
	boolean m_fetchingInterstitialAd;	// if true, then ad video cannot be paused at this time
	/**
	 * Each flag is reset when a load or show begins and set when its first result is forwarded, so
	 * repeated SDK callbacks for the same attempt reach the listener only once.
	 */
	boolean m_successShowResultReported;
	boolean m_interstitialShowResultReported;
	boolean m_successLoadResultReported;
	boolean m_interstitialLoadResultReported;
	boolean m_successRewardReported;
	/**
	 * Created in the listener setters. Listener calls are posted through them so they run on the
	 * setter's thread, and nothing is posted while the listener or the handler is null.
	 */
	private Handler m_rewardedHandler;
	private Handler m_interstitialHandler;
	private RewardedAdListener m_rewardedAdListener;
	private InterstitialAdListener m_interstitialAdListener;
	/**
	 * Activity from the latest initializeSdk call, used for the first resume.
	 */
	private Activity m_activity;

    /**
     * Callbacks for the interstitial adapter; availability false is sent both on a load failure
     * and when a show begins.
     */
    public interface InterstitialAdListener {
        void onAdShowing();

        void onAdClosed();

        void onAdAvailabilityChanged(boolean isAvailable);
    }

	/**
	 * Callbacks for the rewarded adapter; didLoad carries the load result.
	 */
	public interface RewardedAdListener {
		void onAdLoading(RewardedAdType adType);
		void onAdDismissed(RewardedAdType adType);
		void onAdAvailabilityChanged(RewardedAdType type, boolean didLoad);

		void onAdShowing(RewardedAdType adType);

		void onRewardGranted(RewardedAdType adType);
	}

	// Singleton instance shared by the adapters.
	private volatile static MediabrixShared instance = new MediabrixShared();

	/**
	 * Synchronized on the class so concurrent adapter calls do not interleave their writes to the
	 * static fields. It throws IllegalStateException when a required key is absent, and it returns
	 * false without initializing when that key is present but null.
	 */
	public static synchronized boolean initializeSdk(
			@NonNull final Activity launchingActivity,
            @NonNull final Map<String, String> extras) {
		Preconditions.checkNotNull(launchingActivity);
		Preconditions.checkNotNull(extras);

		// check if initialized with required parameters
		for (String param : ALL_KEYS) {
			if (!extras.containsKey(param)) {
				throw new IllegalStateException(
						"MediaBrix video initialization failed due to missing " + param + ".");
			}
		}

		// extract initialization parameters
		m_appId = extras.get(APP_ID_KEY);
		m_baseUrl = extras.get(BASE_URL_KEY);
		// The optional zones are only overwritten when supplied, so extras without a zone keep the
		// zone set by an earlier call.
		if (extras.get(AD_TARGET_FLEX_KEY) != null)
            MediabrixShared.m_adTargetFlex = extras.get(AD_TARGET_FLEX_KEY);
		if (extras.get(AD_TARGET_REWARD_KEY) != null)
			m_adTargetReward = extras.get(AD_TARGET_REWARD_KEY);

		boolean sdkReady = false;
		if (m_appId != null && m_baseUrl != null) {
			instance.initializeSdk(launchingActivity);
			sdkReady = true;
		}
		return sdkReady;
	}

	/**
	 * Records the newest activity on every call, but the Kindle check and the first resume run
	 * only until m_isInitialized becomes true. On a disallowed Amazon model it returns with
	 * m_isInitialized still false, so later loads report unavailable and isActive returns false.
	 */
	private void initializeSdk(Activity launchingActivity) {
		m_activity = launchingActivity;
		if (!m_isInitialized) // possible for initialize to be called twice
		{
			// first check if running on certain Kindle models; if so, don't initialize Mediabrix
			try {
				final String mfr = Build.MANUFACTURER;
				if (mfr.equals("Amazon")) {
					String model = Build.MODEL;
					boolean disallow = (model.equals("Kindle Fire") ||
							  model.equals("KFOT") ||
							  model.equals("KFTT") ||
							  model.equals("KFJWA") ||
							  model.equals("KFJWI"));

					if (disallow) {
						logDebug("Disallow Mediabrix on kindle model: '" + model + "'");
					} else {
						logDebug("Allow Mediabrix on kindle model: '" + model + "'");
					}
						
					
					if (disallow)
						return;
				}
			} catch (Exception ex) {
			} // quietly swallow and that will let the initialization proceed
			
			// The flag must be set before activityOnResume, because that method does nothing while
			// uninitialized, and it is what calls the SDK's initialize.
			try {
				logDebug("initialized");
				m_isInitialized = true;
				activityOnResume(m_activity);
			} catch (Exception ex) {
				logError("exception in MediabrixAPI.getInstance().initialize", ex);
			} catch (Error er) {
				logError("error in MediabrixAPI.getInstance().initialize", er);
			}
			
		} // not initialized yet
	}

    //
    // IAdEventsListener callbacks
    //
    public void onAdRewardConfirmation(final String target) {
    	logDebug("onAdRewardConfirmation [target: " + target + "]");
    	// Local copy of the static zone, so the null check and the comparison read the same value.
    	final String at_r = m_adTargetReward;

        // vend discrete event
        logDebug("onAdRewardConfirmation(" + target + ")");
        
        // Only a confirmation for the rewarded zone grants a reward; other targets are only
        // logged.
        if (at_r != null && at_r.equals(target)) {
        	logDebug("grant reward for success video");
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						// Tested on the handler thread, so only the first confirmation after
						// showSuccessAd clears the flag reaches onRewardGranted.
						if (!m_successRewardReported) {
							m_successRewardReported = true;
							m_rewardedAdListener.onRewardGranted(RewardedAdType.SUCCESS);
						}

					}
					});
			}
		}
							
    }

    /**
     * The interstitial zone is tested first, so if both zones hold the same string the rewarded
     * listener never hears this close. The show methods also call this directly when showing
     * fails, in place of the SDK's own callback.
     */
    public void onAdClosed(final String target) {
    	logDebug("onAdClosed [target: " + target + "]");
    	final String at_r = m_adTargetReward;
    	final String at_h = m_adTargetFlex;
        logDebug("onAdClosed(" + target + ")");
        if (at_h != null && at_h.equals(target)) {
            if (m_interstitialAdListener != null && !m_interstitialShowResultReported) {
				// Set on the calling thread before posting, so a second close is ignored even if
				// the first post has not run yet; the rewarded branch tests its flag inside the
				// posted Runnable instead.
				m_interstitialShowResultReported = true;
                if (m_interstitialAdListener != null && m_interstitialHandler != null){
                    m_interstitialHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_interstitialAdListener.onAdClosed();
                        }
                    });
                }
            }
		} else if (at_r != null && at_r.equals(target)) {
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
        		m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_successShowResultReported) {
							m_successShowResultReported = true;
							m_rewardedAdListener.onAdDismissed(RewardedAdType.SUCCESS);
						}
					}
					});
			}
		}
    }

    /**
     * Clearing the fetching flag lets activityOnPause pause the SDK again.
     */
    public void onAdReady(final String target) {
    	logDebug("onAdReady [target: " + target + "]");
    	final String at_r = m_adTargetReward;
    	final String at_h = m_adTargetFlex;
        logDebug("onAdReady(" + target + ")");
        if (at_h != null && at_h.equals(target)) {
            m_fetchingInterstitialAd = false;
            // Shares its flag with onAdUnavailable, so whichever of ready or unavailable arrives
            // first after a fetch is the one forwarded.
            if (m_interstitialAdListener != null && !m_interstitialLoadResultReported) {
				m_interstitialLoadResultReported = true;
                if (m_interstitialAdListener != null && m_interstitialHandler != null) {
					m_interstitialHandler.post(new Runnable() {
					    public void run() {
							m_interstitialAdListener.onAdAvailabilityChanged(true);
						}
					});
				}
			}
		} else if (at_r != null && at_r.equals(target)) {
            m_fetchingSuccessAd = false;
        	if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_successLoadResultReported) {
							m_successLoadResultReported = true;
							m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, true);
						}
					}
					});
        	}
        }
    }

    /**
     * Same routing as onAdReady, reporting false to the matching listener.
     */
    public void onAdUnavailable(final String target) {
    	logDebug("onAdUnavailable [target: " + target + "]");
    	final String at_r = m_adTargetReward;
    	final String at_h = m_adTargetFlex;
        logDebug("onAdUnavailable(" + target + ")");
        if (at_h != null && at_h.equals(target)) {
        	logDebug("no interstitial video available");
            m_fetchingInterstitialAd = false;
            if (m_interstitialAdListener != null && !m_interstitialLoadResultReported) {
				m_interstitialLoadResultReported = true;
                if (m_interstitialAdListener != null && m_interstitialHandler != null){
					m_interstitialHandler.post(new Runnable() {
					    public void run() {
							m_interstitialAdListener.onAdAvailabilityChanged(false);
						}
					});
				}
			}
		} else if (at_r != null && at_r.equals(target)) {
        	logDebug("no success video available");
            m_fetchingSuccessAd = false;
        	if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_successLoadResultReported) {
							m_successLoadResultReported = true;
							m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
						}
					}
					});
        	}
        }
    }

    //
    // Mediabrix service just started.  Start any loads that were waiting on it.
    //
    public void onStarted(final String target) {
    	logDebug("onStarted [target: " + target + "]");
    	// After this is set, later load calls fetch immediately instead of queuing.
    	m_serviceStarted = true;
    	if (m_successLoadPending) {
    		// we called loadSuccessAd before, but the service was not yet started
    		// so the video download was not started either.
    		m_successLoadPending = false;
    		logDebug("fetch pending success video now");
    		doFetchSuccessVideo();
    	}
    	if (m_interstitialLoadPending) {
    		// we called loadInterstitialAd before, but the service was not yet started
    		// so the video download was not started either.
    		m_interstitialLoadPending = false;
    		logDebug("fetch pending interstitial video now");
    		doFetchInterstitialVideo();
    	}

    }
    
    /**
     * These SDK events are only logged; the show methods signal showing to listeners themselves.
     */
    public void onAdShown(final String target) {
    	logDebug("onAdShown [target: " + target + "]");
    }

    public void onAdClicked(final String target) {
    	logDebug("onAdClicked [target: " + target + "]");
    }

    //
    // Interstitial Video Ad Interface
    //

	public void loadInterstitialAd(String key) {
		// Fails fast, with the failure posted rather than delivered synchronously, when the SDK
		// was never initialized (including blocked Kindle models) or no interstitial zone was
		// supplied.
		if (!m_isInitialized || m_adTargetFlex == null || m_adTargetFlex.length() == 0) {
			// If MediaBrix is not available, we return an error
			if (m_interstitialAdListener != null && m_interstitialHandler != null){
				m_interstitialHandler.post(new Runnable() {
					@Override
					public void run() {
						m_interstitialAdListener.onAdAvailabilityChanged(false);
					}
				});
			}
			return;
		}
		// Before onStarted the request is kept as a single flag, so several early calls lead to
		// one fetch.
		if (m_serviceStarted) {
			doFetchInterstitialVideo();
		} else {
			logDebug("service not started yet, wait on service to load interstitial video");
			m_interstitialLoadPending = true;
		}
	}
	
	private void doFetchInterstitialVideo() {
		// With no foreground activity, the method returns without setting a flag or notifying the
		// listener.
		final Activity activity = Enhance.getForegroundActivity();
		if (activity != null) {
			// Set before posting to the UI thread so that a pause arriving meanwhile leaves the
			// SDK running; onAdReady, onAdUnavailable or the catch blocks clear it.
			m_fetchingInterstitialAd = true;
            activity.runOnUiThread(new Runnable() {
				public void run() {
	        		try {
	                    // Reset right before the load, so the next ready or unavailable callback
	                    // gets through.
	                    m_interstitialLoadResultReported = false;
	        			logDebug("load interstitial video");
	        			MediabrixAPI.getInstance().load(activity, m_adTargetFlex);
	        		} catch (Exception ex) {
	        			// Exception and Error are both caught, so an SDK failure becomes an
	        			// unavailable report instead of escaping the UI-thread Runnable.
	        			logError("exception loading interstitial video: " + ex.toString(), ex);
	        			m_fetchingInterstitialAd = false;
	                	if (m_interstitialAdListener != null && m_interstitialHandler != null)
	                	{
	                		m_interstitialHandler.post(new Runnable() {
	                		    public void run() {
	                		    	m_interstitialAdListener.onAdAvailabilityChanged(false);
	        					}
	                		});
	                	}
	        		} catch (Error er) {
	                	logError("error loading interstitial video: " + er.toString(), er);
	                	m_fetchingInterstitialAd = false;
	                	if (m_interstitialAdListener != null && m_interstitialHandler != null)
	                	{
	                		m_interstitialHandler.post(new Runnable() {
	                		    public void run() {
	                		    	m_interstitialAdListener.onAdAvailabilityChanged(false);
	        					}
	                		});
	                	}
	                }
	        	}});
		}
	}

	/**
	 * On a new thread it waits about 100 ms, takes the current foreground activity, tells the
	 * listener the ad is unavailable and showing, then asks the SDK to show the interstitial zone.
	 * A failure or a missing activity goes through onAdClosed, so the listener still receives a
	 * close.
	 */
	public void showInterstitialAd() {
		
		// Show from a background thread after a short pause, then refresh the activity reference
		
		Thread showThread = new Thread() {

			@Override
			public void run() {
				// briefly yield before looking up the foreground activity
				try {
					// An interruption during the sleep is ignored and the show proceeds.
					Thread.sleep(100);
				} catch (Exception e) {
				}
			
				Activity localActivity = Enhance.getForegroundActivity();
				if (localActivity != null) {
					logDebug("show interstitial video");
					// Cleared before the show, so the eventual close is forwarded.
					m_interstitialShowResultReported = false;
					if (m_interstitialAdListener != null && m_interstitialHandler != null){
						m_interstitialHandler.post(new Runnable() {
							public void run() {
								m_interstitialAdListener.onAdAvailabilityChanged(false);
								m_interstitialAdListener.onAdShowing();
							}
						});
					}
					try {
						MediabrixAPI.getInstance().show(localActivity, m_adTargetFlex);
					} catch (Exception ex) {
			        	logError("exception showing interstitial: " + ex.toString(), ex);
			        	onAdClosed(m_adTargetFlex);
			        } catch (Error er) {
			        	logError("error showing interstitial: " + er.toString(), er);
			        	onAdClosed(m_adTargetFlex);
			        }
				} else {
					// Cleared so that the close issued next passes onAdClosed's reported check.
					m_interstitialShowResultReported = false;
					onAdClosed(m_adTargetFlex);
				}
			}
		};
		showThread.start();
	}

	//
	// Success Video Ad Interface
	//
	
	public static String getAppId() {
		// Falls back to a fixed label until initializeSdk stores an app id.
		return m_appId != null ? m_appId : "mediabrix";
	}

	/**
	 * The rewarded id is the app id, with the same fallback.
	 */
	public static String getRewardedAdId() {
		return getAppId();
	}

    /**
     * Runs the same guard and queueing as the two-argument overload.
     */
    public void loadSuccessAd(String successTitle, String showLabel, String dismissLabel,
							  String dismissTitle, String successThumb, boolean disableHelperOptIn) {
		// If the SDK is not initialized or there is no rewarded zone, it posts an unavailable
		// result and returns without queuing.
		if (!m_isInitialized || m_adTargetReward == null || m_adTargetReward.length() == 0) {
			// If MediaBrix is not available, we return an error
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
					}
					});
				 
			}
			return;
		}
		// Before onStarted, repeated calls collapse into one pending fetch.
		if (m_serviceStarted) {
			doFetchSuccessVideo();
		} else {
			logDebug("service not started yet, wait on service to load helper video");
			m_successLoadPending = true;
		}
	}

	public void loadSuccessAd(String key, String adTitle) {
		if (!m_isInitialized || m_adTargetReward == null || m_adTargetReward.length() == 0) {
			// If MediaBrix is not available, we return an error
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
					}
					});
				 
			}
			return;
		}
		if (m_serviceStarted) {
			doFetchSuccessVideo();
		} else {
			logDebug("service not started yet, wait on service to load success video");
			m_successLoadPending = true;
		}
	}
	
	/**
	 * Package-private and shared by onStarted and both load overloads. Unlike the interstitial
	 * fetch, it posts onAdLoading before the SDK load is queued on the UI thread.
	 */
	void doFetchSuccessVideo() {
		final Activity activity = Enhance.getForegroundActivity();
		if (activity != null) {
			m_fetchingSuccessAd = true;
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
        		m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						m_rewardedAdListener.onAdLoading(RewardedAdType.SUCCESS);
					}
					});
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
	        		try {
			                    // Reset on the UI thread just before the load, so the next ready
			                    // or unavailable callback is forwarded.
			                    m_successLoadResultReported = false;
	        			logDebug("load success video");
	        			MediabrixAPI.getInstance().load(activity, m_adTargetReward);
	        		} catch (Exception ex) {
	        			// Any SDK Exception or Error clears the fetching flag and reports the ad
	        			// unavailable.
	        			logError("exception loading success video: " + ex.toString(), ex);
	        			m_fetchingSuccessAd = false;
	                	if (m_rewardedAdListener != null && m_rewardedHandler != null)
	                	{
							m_rewardedHandler.post(new Runnable() {
								@Override
								public void run() {
									m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
								}
								});
	                	}
	        		} catch (Error er) {
	                	logError("error loading success video: " + er.toString(), er);
	                	m_fetchingSuccessAd = false;
	                	if (m_rewardedAdListener != null && m_rewardedHandler != null)
	                	{
							m_rewardedHandler.post(new Runnable() {
								@Override
								public void run() {
									m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
								}
								});

						}
	                }
	        	} });
		}
	}
	
	/**
	 * Same shape as showInterstitialAd, but for the rewarded zone; clearing both the dismissal
	 * flag and the reward flag lets the next close and reward confirmation each reach the listener
	 * once.
	 */
	public void showSuccessAd() {
		
		// Show from a background thread after a short pause, then refresh the activity reference
		
		Thread showThread = new Thread() {

			@Override
			public void run() {
				// briefly yield before looking up the foreground activity
				try {
					// An interruption is ignored, as in the interstitial show.
					Thread.sleep(100);
				} catch (Exception e) {
				}
			
				Activity localActivity = Enhance.getForegroundActivity();
				if (localActivity != null) {
					logDebug("show success video");
					m_successShowResultReported = false;
					m_successRewardReported = false;
					if (m_rewardedAdListener != null && m_rewardedHandler != null) {
						m_rewardedHandler.post(new Runnable() {
							@Override
							public void run() {
								m_rewardedAdListener.onAdShowing(RewardedAdType.SUCCESS);
							}
							});

					}
					try {
						MediabrixAPI.getInstance().show(localActivity, m_adTargetReward);
					} catch (Exception ex) {
						logError("exception showing success video: " + ex.toString(), ex);
						onAdClosed(m_adTargetReward);
					} catch (Error er) {
						logError("error showing success video: " + er.toString(), er);
						onAdClosed(m_adTargetReward);
					}
				} else {
					// Cleared so the close issued next is delivered as a dismissal.
					m_successShowResultReported = false;
					onAdClosed(m_adTargetReward);
				}
			}
		};
		showThread.start();
	}
	
	//
	// Utility methods
	//

	public static void logDebug(String message) {
		// One tag for both adapters, so their output can be filtered together.
		Log.d("MoPub::Mediabrix", message);
	}
	
	public static void logError(String message, Throwable ex) {
		Log.e("MoPub::Mediabrix", message, ex);
	}
	
	
	/** Sets the interstitial callback listener. */
	public void setInterstitialAdListener(
            final InterstitialAdListener interstitialAdListener) {
		// Must be called on a thread with a Looper, because new Handler() binds to it and listener
		// callbacks then run there. Calling again replaces both the listener and the handler.
		m_interstitialAdListener = interstitialAdListener;
		m_interstitialHandler = new Handler(); // bound to the calling thread's looper
	}

	/** Sets the rewarded callback listener. */
	public void setRewardedAdListener(RewardedAdListener rewardedAdListener) {
		m_rewardedAdListener = rewardedAdListener;
		m_rewardedHandler = new Handler(); // bound to the calling thread's looper
	}

    /** Returns the singleton instance. */
	public static MediabrixShared getInstance() {
		// Created eagerly when the class loads and never reassigned, so this returns the same
		// object every time.
		return instance;
	}

    /** Tests for SDK initialization. */
    public static boolean isActive() {
        // The instance is never null, so the result depends only on m_isInitialized.
        return instance != null && instance.m_isInitialized;
    }
    
	// pause, resume, destroy
	
	public void activityOnCreate(Activity a) {
		// Counts whether or not the SDK is initialized.
		m_activityCount++;
		logDebug("onCreate: activity count is " + m_activityCount);
	}
	
	public void activityOnDestroy(final Activity a) {
		// An activity count decides whether any activity is still running; once it
		// reaches zero, Mediabrix onDestroy is called.

		try {
			// The floor at zero keeps unmatched destroys from going negative. Example: two creates
			// then three destroys give 1, 0, 0, so onDestroy runs on the second and third destroy
			// while active.
			if (m_activityCount > 0) m_activityCount--;
			logDebug("onDestroy: activity count is " + m_activityCount);
			
			// Only an initialized SDK is destroyed; the service flags keep their values.
			if (m_activityCount <= 0 && MediabrixShared.isActive()) {
				// no more activities, time to destroy
				logDebug("last activity destroyed, clean up");
				try {
					MediabrixAPI.getInstance().onDestroy(a);
				} catch (Exception ex) {
					logError("exception in MediabrixAPI.getInstance().onDestroy: " + ex.toString(), ex);
				} catch (Error er) {
					logError("error in MediabrixAPI.getInstance().onDestroy: " + er.toString(), er);
				}
			}
		} catch (Exception ex) {
			logError("exception in MediabrixAPI.getInstance().initialize", ex);
		} catch (Error er) {
			logError("error in MediabrixAPI.getInstance().initialize", er);
		}
	}
	
	/**
	 * Resumes and reinitializes the SDK only when initialized and not already running, so repeated
	 * resumes without a pause do nothing. initializeSdk makes the first such call, and this
	 * instance becomes the SDK's event listener.
	 */
	public void activityOnResume(Activity a) {
		logDebug("onResume");
		if (m_isInitialized && !m_serviceRunning) {
			m_serviceRunning = true;
			logDebug("onResume: do resume");
			try {
				MediabrixAPI.getInstance().onResume(a);
				// (re)initialize the Mediabrix service with this instance as the listener
				MediabrixAPI.getInstance().initialize(a,
						m_baseUrl, m_appId, this);
			} catch (Exception ex) {
				logError("exception in MediabrixAPI.getInstance().onResume: " + ex.toString(), ex);
			} catch (Error er) {
				logError("error in MediabrixAPI.getInstance().onResume: " + er.toString(), er);
			}
		}
	}
	
	/**
	 * Pauses only after onStarted and while no fetch is in progress; otherwise m_serviceRunning
	 * stays true and the next resume is skipped. Example: a pause during a rewarded fetch leaves
	 * the SDK running until a later pause comes after onAdReady or onAdUnavailable.
	 */
	public void activityOnPause(Activity a) {
		logDebug("onPause");
		// if currently fetching a video, don't allow Mediabrix to be paused at this time.
		if (m_serviceRunning && m_serviceStarted && !m_fetchingSuccessAd && !m_fetchingInterstitialAd) {
			m_serviceRunning = false;
			logDebug("onPause: do pause");
			try {
				MediabrixAPI.getInstance().onPause(a);
			} catch (Exception ex) {
				logError("exception in MediabrixAPI.getInstance().onPause: " + ex.toString(), ex);
			} catch (Error er) {
				logError("error in MediabrixAPI.getInstance().onPause: " + er.toString(), er);
			}
		}
	}

}
