/*
 * Takes the series entry chosen in a list dialog, splits it at a full-width space and puts the
 * second part into the series search field.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * シリーズ選択ダイアログクリック処理
 */
class SeriesSelectListener implements DialogInterface.OnClickListener {
	final SysSearchActivity activity;

	SeriesSelectListener(SysSearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		String[] parts = activity.seriesItems[which].split("　");
		// An entry without the separator is ignored, and the field stays as it was.
		if (parts.length >= 2) {
			EditText et = (EditText) activity.findViewById(R.id.txt_syssearch_series);
			et.setText(parts[1]);
		}
	}
}
