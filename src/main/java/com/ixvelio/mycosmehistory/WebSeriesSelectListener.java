package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * WEB検索のシリーズ選択ダイアログクリック処理
 */
class WebSeriesSelectListener implements DialogInterface.OnClickListener {
	final WebSearchActivity activity;

	WebSeriesSelectListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// 「件数種類　名前」の名前の部分だけを入れる
		String[] parts = activity.seriesNames[which].split("　");
		if (parts.length >= 2) {
			EditText et = (EditText) activity.findViewById(R.id.txt_websearch_series);
			et.setText(parts[1]);
		}
	}
}
