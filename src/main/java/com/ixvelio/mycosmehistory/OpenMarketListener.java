/*
 * Opens the store page for the given package id by appending it to the evaluate_http string
 * resource and sending an ACTION_VIEW intent for the resulting URI.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * メイン画面のリスナクラス
 */
class OpenMarketListener implements DialogInterface.OnClickListener {

	final MainActivity activity;																									///< アクティビティ
	/**
	 * Package id appended to the base address from the resource.
	 */
	private final String appId;																										///< パッケージID

	OpenMarketListener(MainActivity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	/*
	 * マーケットを開く処理
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(this.activity.getResources().getString(R.string.evaluate_http) + appId);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

}
