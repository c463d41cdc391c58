/*
 * Dialog button handler that closes the dialog, whichever button was pressed.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/*
 * ダイアログを閉じるリスナ
 */
class DismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;																									///< アクティビティ
	
	DismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
