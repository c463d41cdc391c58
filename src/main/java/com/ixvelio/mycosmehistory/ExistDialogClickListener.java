package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * WEB検索の登録済み確認ダイアログのリスナクラス
 */
class ExistDialogClickListener implements DialogInterface.OnClickListener {
	final WebSearchActivity activity;

	ExistDialogClickListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0:更新する 1:削除する 2:何もしない
		switch (which) {
		case 0:
			ProductLoader loader = new ProductLoader(activity.dbHelper);
			BookItem item = loader.findById(activity.pendingBookId);
			if (item != null) {
				activity.openBookInput(item);
			}
			break;
		case 1:
			activity.showDeleteDialog(activity.pendingBookId);
			break;
		}
	}
}
