/*
 * Handles the barcode search screen's buttons: the search button starts a search from the first
 * page, and the cancel button closes the screen with RESULT_OK.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.view.View;

/**
 * JANコード検索アクティビティのリスナクラス
 */
class JancodeButtonListener implements View.OnClickListener {

	JancodeSearchActivity activity;


	JancodeButtonListener(JancodeSearchActivity activity){
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// JANコード検索ボタン
		case R.id.btn_jancode_search_start:
			// The page is reset before searching so a new search does not continue from a later
			// page.
			activity.page = 1;
			// 楽天市場検索と同じ処理を行う
			activity.startSearch(v);
			break;

		// 終了ボタン
		case R.id.btn_jancode_search_cancel:
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		}
	}


}
