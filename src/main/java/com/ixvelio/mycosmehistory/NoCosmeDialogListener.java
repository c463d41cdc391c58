package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

/**
 * 未保存の商品に明細を追加しようとしたときの確認ダイアログのリスナー。
 * 商品を保存してから明細入力画面を開く。
 */
class NoCosmeDialogListener implements DialogInterface.OnClickListener {

	final BookInputActivity activity;

	NoCosmeDialogListener(BookInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 保存済みのJAN・商品IDなら保存ボタンと同じく断る
		if (activity.checkDuplicate()) return;
		// 保存できた場合だけ、保存したIDで明細入力画面を開く
		long savedId = activity.saveBook();
		if (0L < savedId) {
			activity.cosmeId = savedId;
			activity.meisaiAdapter.setCosmeId(savedId);
			activity.openNewMeisai();
		}
	}
}
