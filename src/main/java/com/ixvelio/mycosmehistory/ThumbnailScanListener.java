package com.ixvelio.mycosmehistory;

import android.media.MediaScannerConnection;
import android.net.Uri;

// メディアライブラリのスキャン完了リスナ
class ThumbnailScanListener implements MediaScannerConnection.OnScanCompletedListener
{
	/**
	 * Given to scanFile for each history thumbnail. Scan completion is ignored.
	 */
	final BackupTask backupTask;

	ThumbnailScanListener(BackupTask task)
	{
		this.backupTask = task;
	}


	@Override
	public void onScanCompleted(String path, Uri uri)
	{
	}
}
