package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * WEB検索アクティビティのボタンのリスナクラス
 */
class WebSearchButtonListener implements View.OnClickListener {
	final WebSearchActivity activity;

	WebSearchButtonListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 検索ボタン
		case R.id.btn_websearch_start:
			activity.page = 1;
			activity.startSearch(v, View.GONE);
			break;

		// 終了ボタン (検索前・検索後)
		case R.id.btn_websearch_cancel:
		case R.id.btn_websearch_cancel2:
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;

		// 再検索ボタン: 検索条件の入力に戻る
		case R.id.btn_websearch_restart:
			((LinearLayout)activity.findViewById(R.id.lay_websearch_start)).setVisibility(View.VISIBLE);
			((LinearLayout)activity.findViewById(R.id.lay_websearch_button)).setVisibility(View.VISIBLE);
			((LinearLayout)activity.findViewById(R.id.lay_websearch_restart)).setVisibility(View.GONE);
			break;
		}
	}
}
