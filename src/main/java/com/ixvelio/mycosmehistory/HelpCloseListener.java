/*
 * Closes the help screen when its close button is clicked and reports RESULT_OK to the caller;
 * clicks on any other view id are ignored.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.view.View;

/**
 * ヘルプアクティビティのリスナクラス
 */
class HelpCloseListener implements View.OnClickListener {
	
	HelpActivity activity;


	HelpCloseListener(HelpActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 戻るボタン押下時
		case R.id.btn_help_close:
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;

		}
	}


}
