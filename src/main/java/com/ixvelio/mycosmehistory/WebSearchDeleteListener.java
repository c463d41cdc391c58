package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * WEB検索の削除確認ダイアログのリスナクラス
 */
class WebSearchDeleteListener implements DialogInterface.OnClickListener {
	final WebSearchActivity activity;

	WebSearchDeleteListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.adapter.dbHelper.bookTable.deleteBook(activity.deleteBookId);
		ProductItem item = (ProductItem)activity.adapter.getItem(activity.selectedPosition);
		item.setStatus(Boolean.FALSE);
		activity.adapter.notifyDataSetChanged();			// 画面に反映させる
	}
}
