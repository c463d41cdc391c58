package com.ixvelio.mycosmehistory;

import android.view.View;

class SortOptionClickListener implements View.OnClickListener {
	final SortOptionActivity activity;
	
	SortOptionClickListener(SortOptionActivity activity){
		this.activity = activity;
	}

	// 정렬방법 클릭
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sort_ok:
			// Result codes: 1 when the order is saved, -2 when saving fails, -1 on cancel. -1
			// equals Activity.RESULT_OK, so callers must compare the numbers.
			if (this.activity.saveSortOrder() > 0L) {
				// 정렬키 선택
				this.activity.setResult(1);
			} else {
				this.activity.setResult(-2);
			}
			this.activity.finish();
			break;
		case R.id.btn_sort_cancel:
			// キャンセル
			this.activity.setResult(-1);
			this.activity.finish();
			break;
		}
	}
}
