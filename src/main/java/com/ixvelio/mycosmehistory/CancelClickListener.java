/*
 * Closes the shop search screen with a canceled result when its cancel button is clicked; clicks
 * from other view ids do nothing.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final ShopSearchActivity activity;
	
	CancelClickListener(ShopSearchActivity activity){
		this.activity = activity;
	}

	// 취소 버튼
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shopsearch_cancel:
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			break;
		}
	}
}
