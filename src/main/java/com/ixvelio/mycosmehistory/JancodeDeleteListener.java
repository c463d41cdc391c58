/*
 * Confirms a delete on the barcode search screen. It removes the book whose id the activity stored
 * in deleteBookId, clears the registered flag of the result row at selectedPosition, and refreshes
 * the list.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * JANコード検索アクティビティダイアログのリスナクラス
 */
class JancodeDeleteListener implements DialogInterface.OnClickListener {

	JancodeSearchActivity activity;


	JancodeDeleteListener(JancodeSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both activity fields must be set before this dialog is shown.
		activity.resultAdapter.dbHelper.bookTable.deleteBook(activity.deleteBookId);
		ProductItem item = (ProductItem)activity.resultAdapter.getItem(activity.selectedPosition);
		item.setStatus(false);
		activity.resultAdapter.notifyDataSetChanged();			// 画面に反映させる
	}


}
