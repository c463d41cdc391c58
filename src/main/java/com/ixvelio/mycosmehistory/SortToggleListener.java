package com.ixvelio.mycosmehistory;

import android.view.View;
import android.widget.AdapterView;

public class SortToggleListener implements AdapterView.OnItemClickListener {
	// 어댑터(정렬순)
	private SortListAdapter adapter = null;
	
	// 생성자
	public SortToggleListener(SortListAdapter adapter) {
		this.adapter = adapter;
	}
	
	// 항목이 클릭됐을 때 이벤트
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// 정렬방향 전환
		SortItem sortdata = (SortItem)adapter.getItem(position);
		// Toggles 0 and 1; any other value becomes 0. The item is changed in place inside the
		// adapter's list.
		if (sortdata.getDirection() == 0) {
			sortdata.setDirection(1);
		} else {
			sortdata.setDirection(0);
		}

		// 변경된 것을 통지해서 다시 그려진다
		adapter.notifyDataSetChanged();
	}
}
