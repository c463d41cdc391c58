/*
 * Creates a new folder with the typed name inside the folder currently shown, then reloads the
 * list.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * メイン画面のリスナクラス
 */
class MainSaveListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	private final EditText input;																									///< 保存名前

	MainSaveListener(MainActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		String str = input.getText().toString();
		// Blank or whitespace-only names are ignored, but a name with surrounding spaces is saved
		// untrimmed, so " A " is stored as is.
		if (str.trim().length() > 0) {
			long parent = activity.folderAdapter.getCurrentFolderId();
			long ret = activity.folderAdapter.dbHelper.folderTable.insertFolder(parent, str);
			// 作成に成功したのち、リストを再表示
			if (ret >= 0) {
				activity.folderAdapter.reloadCurrent();
			}
		}
	}
}
