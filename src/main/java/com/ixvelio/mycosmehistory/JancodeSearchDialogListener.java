/*
 * Acts on the choice made in the dialog about an already registered product; both options use the
 * activity's existingBookId.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * JANコード検索アクティビティダイアログのリスナクラス
 */
class JancodeSearchDialogListener implements DialogInterface.OnClickListener {

	JancodeSearchActivity activity;


	JancodeSearchDialogListener(JancodeSearchActivity activity){
		this.activity = activity;
	}


	/*
	 * 各種ボタンのクリック処理
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the chosen list entry: 0 opens the stored book for editing, 1 asks
		// to delete it, and other indexes do nothing.
		switch (which) {
		// 既存商品の情報を確認する
		case 0:
			ProductLoader loader = new ProductLoader(activity.appDatabase);
			BookItem item = loader.findById(activity.existingBookId);
			// findById returns null when the book cannot be read, in which case nothing opens.
			if (item != null) {
				activity.openBookInput(item);
			}
			break;
		// 削除する
		case 1:
			activity.showDeleteDialog(activity.existingBookId);
			break;
		}
	}


}
