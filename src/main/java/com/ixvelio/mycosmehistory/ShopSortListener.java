/*
 * Reruns the shop search from page 1 when the sort spinner gives a value that differs from the
 * stored "shop_sort" preference. The new value is saved first. A selection that gives the stored
 * value does nothing.
 */
package com.ixvelio.mycosmehistory;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

class ShopSortListener implements AdapterView.OnItemSelectedListener {
	final ShopSearchActivity activity;
	
	ShopSortListener(ShopSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// 🔒 정렬순서가 바뀐 경우에만 처리
		String value = activity.readPref("shop_sort");
		String newVal = activity.getSortParam();
		if (!value.equals(newVal)) {
			// 선택된 정렬 순서를 보존
			activity.savePref("shop_sort", newVal);
			// 📝 검색재실행
			activity.page = 1;
			// startSearch needs the result container, which is looked up here from the activity.
			LinearLayout layout = (LinearLayout)activity.findViewById(R.id.container_shop);
			activity.startSearch(layout);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
