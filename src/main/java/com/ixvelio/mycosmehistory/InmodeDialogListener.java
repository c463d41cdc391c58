/*
 * Copies the input mode picked in a dialog into the book input screen's mode text field.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.widget.EditText;

class InmodeDialogListener implements DialogInterface.OnClickListener {
	final BookInputActivity activity;
	
	InmodeDialogListener(BookInputActivity activity){
		this.activity = activity;
	}

	// 選択された入力モードをセット
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the clicked index, so the dialog's list must match inmodeNames.
		String inmode = this.activity.inmodeNames[which];
		EditText et = (EditText)this.activity.findViewById(R.id.txt_book_inmode);
		et.setText(inmode);
	}
}
