/*
 * Click handler whose onClick ignores the clicked view and does nothing.
 */
package com.ixvelio.mycosmehistory;

import android.view.View;

/**
 * 空のリスナクラス
 */
class EmptyClickListener implements View.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	EmptyClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {}
}
