/*
 * Shows the main screen's interstitial ad as soon as it finishes loading and resets the activity's
 * ad counter; load failures are ignored.
 */
package com.ixvelio.mycosmehistory;

import com.google.android.gms.ads.AdListener;

class AdEventListener extends AdListener {
	final MainActivity activity;								///< アクティビティ

	AdEventListener(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * 広告の読み込み完了時に表示する
	 */
	@Override
	public void onAdLoaded() {
		// The counter is reset only when the ad is actually shown.
		if (this.activity.interstitialAd.isLoaded()) {
			this.activity.interstitialAd.show();
			// カウンタリセット
			this.activity.resetAdCounter();
		}
	}

	/*
	 * 読み込み失敗時は何もしない
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {
	}

}
