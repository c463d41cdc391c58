/*
 * Positive-button handler of the delete confirmation: it starts a DeleteTask over the adapter's
 * whole item list, and the task deletes only the rows marked as selected.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * コスメデータ削除処理
 * 
 */
class DeleteClickListener implements DialogInterface.OnClickListener {
	final SysSearchActivity activity;

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 *            SysSearchActivity
	 */
	DeleteClickListener(SysSearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * 削除処理の実行
	 */
	public void onClick(DialogInterface dialog, int which) {
		Activity act = activity.adapter.getActivity();
		ArrayList items = activity.adapter.getItems();
		try {
			DeleteTask task = new DeleteTask(activity, act, activity.adapter, items);
			// An exception while creating or starting the task is ignored, so nothing is reported.
			task.execute(new String[] { "start" });
		} catch (Exception ee) {

		}

	}
};
