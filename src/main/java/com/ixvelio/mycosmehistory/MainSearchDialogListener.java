/*
 * Acts on the choice made after a scan finds a product that is already registered; every option
 * works on activity.lastExistingBookId.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

class MainSearchDialogListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	
	MainSearchDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * 各種ボタンのクリック処理
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the list index: 0 opens the existing book, 1 opens the barcode search dialog
		// for it, and 2 scans again only when barcode_repeat_mode is "0".
		switch (which) {
		// 既存商品の情報を確認する
		case 0:
			ProductLoader loader = new ProductLoader(activity.dbHelper);
			BookItem item = loader.findById(activity.lastExistingBookId);
			if (item != null) {
				activity.onItemSelected(item);
			}
			break;
		// JANコード検索画面に遷移する
		case 1:
			activity.onJanSearchDialog(activity.lastExistingBookId);
			break;
		// 連続スキャン
		case 2:
			// 設定が 0：連続スキャンON であれば
			if (MainActivity.prefs.getString("barcode_repeat_mode", "").equals("0")) {
				// 連続スキャンON
				activity.startBarcodeScan();
			}
			break;
		}
	}
}
