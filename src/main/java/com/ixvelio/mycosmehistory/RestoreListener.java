/*
 * Starts restoring the database from a backup when the confirm dialog's button is pressed: it
 * shows a running message, then runs RestoreTask with the helper, folder adapter, progress dialog
 * and locker.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

import java.io.File;

/**
 * メイン画面のリスナクラス
 */
class RestoreListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	
	RestoreListener(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * リストアを実行する
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		// 実行中ダイアログを表示する
		activity.onConfirmDialog(R.string.msg_restore_executing);

		OrientationLocker locker = new OrientationLocker(activity);

		// 非同期タスクを実行する
		RestoreTask task = new RestoreTask(
				activity, activity.dbHelper, activity.folderAdapter, activity.progressDialog, locker);
		// Uses the same folder rule as backups: the backup path plus a separator, or an empty
		// string when no SD card is mounted.
		String backupPath = (activity.isSdCardMounted()) ? (activity.getBackupPath() + File.separator) : "";
		task.execute(new String[]{backupPath});
	}

}
