/*
 * When the dialog button is pressed, starts another barcode scan if the barcode_repeat_mode
 * preference is "0"; an unset preference reads as an empty string and starts no scan.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

class MainRepeatListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	
	MainRepeatListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 設定が 0：連続スキャンON であれば
		if (MainActivity.prefs.getString("barcode_repeat_mode", "").equals("0")) {
			// 連続スキャンON
			activity.startBarcodeScan();
		}
	}
}
