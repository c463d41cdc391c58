package com.ixvelio.mycosmehistory;

import android.media.MediaScannerConnection;
import android.net.Uri;

// メディアライブラリのスキャン完了リスナ
/**
 * Given to scanFile for each backed-up book image and history thumbnail. Scan completion is ignored.
 */
class ImageScanListener implements MediaScannerConnection.OnScanCompletedListener
{
	final BackupTask backupTask;

	ImageScanListener(BackupTask task)
	{
		this.backupTask = task;
	}


	/**
	 * Nothing is done when a scan completes.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri)
	{
	}
}
