package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * メイン画面のリスナクラス
 */
class OpenMarketFallbackListener implements DialogInterface.OnClickListener {

	final MainActivity activity;																									///< アクティビティ
	private final String appId;																										///< パッケージID

	OpenMarketFallbackListener(MainActivity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	/*
	 * マーケットを開く
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// appId is appended directly to the evaluate_http string, the same URI as
		// OpenMarketListener.
		Uri uri = Uri.parse(this.activity.getResources().getString(R.string.evaluate_http) + appId);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(marketIntent);
	}

}
