/*
 * On confirm, deletes the book whose id the activity stored in deleteBookId and reloads the
 * current folder so the row disappears.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;

class MainUpdateListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	
	MainUpdateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.folderAdapter.dbHelper.bookTable.deleteBook(activity.deleteBookId);
		activity.folderAdapter.reloadCurrent();
	}
}
