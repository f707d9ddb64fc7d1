// Stands in for the MediaBrix SDK: the events that its service reports, each for a target (zone).
package com.mediabrix.android.api;

public interface IAdEventsListener {
	void onStarted(String target);

	void onAdReady(String target);

	void onAdUnavailable(String target);

	void onAdShown(String target);

	void onAdClicked(String target);

	void onAdClosed(String target);

	void onAdRewardConfirmation(String target);
}
