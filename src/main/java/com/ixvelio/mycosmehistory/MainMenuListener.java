/*
 * Acts on the entry chosen in the main screen's item menu for activity.selectedBook, branching on
 * its kind, 0 for a folder and 1 for a book. Folders can be renamed, deleted or cut. Books can be
 * re-edited, searched again by barcode, cut, or used to start series-based lists and searches.
 */
package com.ixvelio.mycosmehistory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

class MainMenuListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;																									///< アクティビティ
	
	MainMenuListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the chosen menu entry, from 0 to 5; any other index does nothing.
		switch (which){
		case 0:
			// フォルダはリネーム、帳簿は再編集
			if (activity.selectedBook.getKind() == 0) {
				activity.showRenameFolderDialog();
			} else {
				activity.onItemSelected(activity.selectedBook);
			}
			break;

		case 1:
			// フォルダは削除、帳簿は再検索
			if (activity.selectedBook.getKind() == 0) {
				activity.showDeleteFolderDialog();
			} else {
				activity.onJanSearchDialog(activity.selectedBook.getId());
			}
			break;

		case 2:
			// 切り取り
			int count = activity.folderAdapter.addItemToClipboard(activity.selectedBook);
			// count is the number of items cut; the paste button appears only when something was
			// cut.
			if (count > 0) {		// 0件なら処理なし
				Button btnUPaste = (Button) activity.findViewById(R.id.btn_u_paste);
				btnUPaste.setVisibility(View.VISIBLE);
				// Toastで表示
				String str = count + " " + activity.getResources().getString(R.string.msg_pop_cut_count);
				Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
			}
			break;

		case 3:
			// 同じシリーズの帳簿
			if (activity.selectedBook.getKind() == 1) {
				String series = activity.selectedBook.getInfo().seriesName;
				activity.startProductListFromCategory(series);
			}
			break;

		case 4:
			// シリーズ単位で検索
			if (activity.selectedBook.getKind() == 1) {
				String series = activity.selectedBook.getInfo().seriesName;
				activity.startSeriesSearch(series, "");
			}
			break;

		case 5:
			// メーカー×シリーズ単位で検索
			if (activity.selectedBook.getKind() == 1) {
				BookInfo info = activity.selectedBook.getInfo();
				String series = info.seriesName;
				String maker = info.makerName;
				// Series and maker are passed together here, whereas entry 4 passes an empty
				// maker.
				activity.startSeriesSearch(series, maker);
			}
			break;
		}
	}
}
