package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * 商品削除確認ダイアログのリスナー。
 * 削除できたら結果コード 2（削除）で終了する。
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final BookInputActivity activity;

	DeleteConfirmListener(BookInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// deleteBook が負数（未保存・DBエラー）の場合は画面を開いたままにする
		if (0 <= activity.deleteBook()) {
			activity.setResult(2);
			activity.finish();
		}
	}
}
