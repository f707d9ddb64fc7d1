// Stands in for the MediaBrix SDK: one service that starts, fetches an offer for a zone and shows it to a viewer who watches it to its end.
package com.mediabrix.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MediabrixAPI {
	private static final MediabrixAPI instance = new MediabrixAPI();

	private final Set<String> m_readyZones = Collections.synchronizedSet(new HashSet<String>());
	private IAdEventsListener m_listener;
	private boolean m_paused;
	private boolean m_destroyed;

	public static MediabrixAPI getInstance() {
		return instance;
	}

	public void initialize(Context context, String baseUrl, String appId, final IAdEventsListener listener) {
		m_listener = listener;
		m_destroyed = false;
		post(() -> listener.onStarted(null));
	}

	// The fetch answers later; a service paused or destroyed by then has no offer.
	public void load(Context context, final String zone) {
		post(() -> {
			if (TextUtils.isEmpty(zone) || m_paused || m_destroyed) {
				m_listener.onAdUnavailable(zone);
			} else {
				m_readyZones.add(zone);
				m_listener.onAdReady(zone);
			}
		});
	}

	public void show(Activity activity, String zone) {
		if (m_readyZones.remove(zone)) {
			m_listener.onAdShown(zone);
			m_listener.onAdRewardConfirmation(zone);
		}
		m_listener.onAdClosed(zone);
	}

	public void onResume(Activity activity) {
		m_paused = false;
	}

	public void onPause(Activity activity) {
		m_paused = true;
	}

	public void onDestroy(Activity activity) {
		m_destroyed = true;
		m_readyZones.clear();
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
