/*
 * Callback for RestoreTask's media-scan requests; it ignores completion, so nothing waits on the
 * scan.
 */
package com.ixvelio.mycosmehistory;

import android.media.MediaScannerConnection;
import android.net.Uri;

	class ScanCompleteListener implements MediaScannerConnection.OnScanCompletedListener {

		final RestoreTask parent;

		ScanCompleteListener(RestoreTask restoreTask)
		{
			parent = restoreTask;
		}

		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			// スキャン完了
		}
	}
