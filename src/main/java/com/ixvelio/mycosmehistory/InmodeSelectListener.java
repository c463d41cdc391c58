/*
 * Copies the purchase-route entry chosen in a list dialog into the search form's purchase-route
 * field.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 入手経路選択ダイアログクリック処理
 */
class InmodeSelectListener implements DialogInterface.OnClickListener {
	final SysSearchActivity activity;

	InmodeSelectListener(SysSearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// which indexes activity.inmodeItems, so the dialog must list items in that array's order.
		String item = activity.inmodeItems[which];
		EditText et = (EditText) activity.findViewById(R.id.txt_syssearch_inmode);
		et.setText(item);
	}
}
