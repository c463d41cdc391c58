/*
 * Starts a database backup when the confirm dialog's button is pressed: it shows a running
 * message, then runs BackupTask in the background with the target folder.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

import java.io.File;

/**
 * メイン画面のリスナクラス
 */
class BackupListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	
	BackupListener(MainActivity activity) {
		this.activity = activity;
	}

	/*
	 * バックアップを実行する
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		// 実行中ダイアログを表示する
		activity.onConfirmDialog(R.string.msg_backup_executing);

		OrientationLocker locker = new OrientationLocker(activity);

		// 非同期タスクを実行する
		BackupTask task = new BackupTask(
				activity, activity.dbHelper, activity.progressDialog, locker);
		// The folder is passed with a trailing separator, or as an empty string when no SD card is
		// mounted.
		String backupPath = (activity.isSdCardMounted()) ? (activity.getBackupPath() + File.separator) : "";
		task.execute(new String[]{backupPath});
	}

}
