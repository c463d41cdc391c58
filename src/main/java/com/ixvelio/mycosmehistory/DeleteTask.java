/*
 * Deletes the selected list rows off the UI thread while a horizontal progress dialog counts them.
 * onPreExecute fixes the screen orientation and sets the dialog maximum from adapter.countChecked.
 * doInBackground walks the shared list, publishes a running count and deletes each selected row
 * from the folder or cosmetics table according to its kind. When it completes or is cancelled, the
 * activity's selection is reset and its search is run again.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * コスメデータ削除タスク
 */
public class DeleteTask extends AsyncTask {
	final SysSearchActivity activity; // 起動元Activity
	ProgressDialog progressDialog;
	Context context;
	private BookListAdapter adapter;
	private ArrayList items;
	private OrientationLocker screenLock; // ロック

	/**
	 * コンストラクタ 実行時に起動元Activityを渡す
	 * 
	 * @param activity
	 *            SysSearchActivity
	 * @param context_in
	 *            Activity
	 */
	public DeleteTask(SysSearchActivity activity, Context context_in, BookListAdapter adp, ArrayList itms) {
		this.activity = activity;
		context = context_in;
		adapter = adp;
		items = itms;
		screenLock = new OrientationLocker((Activity) context_in);
	}

	/**
	 * 非同期処理
	 */
	protected Long deleteItems(String... funcs) {
		int cnt = 0;
		// 選択されたIDをもとにDB削除
		Iterator<BookItem> itr = items.iterator();
		while (itr.hasNext()) {
			BookItem item = itr.next();
			// Checked before each row, so rows deleted before a cancel stay deleted.
			if (isCancelled()) // cancel()が呼ばれた場合はループ処理を抜ける
				break;
			if (!item.isSelected())
				continue;
			//
			cnt++;
			// The published value counts the selected rows handled so far and matches the maximum
			// from countChecked. For example, 3 selected rows publish 1, 2, then 3.
			publishProgress(new Integer[] { cnt });
			// 選択されていた場合はDB削除
			long uid = item.getId();
			// Type 0 rows are deleted from the folder table; every other type is deleted from the
			// cosmetics table.
			if (item.getKind() == 0) {
				adapter.database.folderTable.deleteFolder(uid);
			} else {
				// コスメ削除
				adapter.database.bookTable.deleteBook(uid);
			}
			item.setSelected(false); // 削除が終わったらフラグを元に戻す
		}

		// Always returns 0, and onDeleteFinished does not use it.
		return 0L;
	}

	/**
	 * プログレスバーの更新処理
	 * 
	 * @param values
	 */
	protected void updateProgress(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute is given a String[], which Java passes through as this varargs array, so the
		// cast succeeds.
		return deleteItems((String[]) params);
	}

	@Override
	protected void onCancelled() {
		// 中止された場合の後処理
		activity.resetSelection();
		activity.refreshSearch();
		progressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(Object result) {
		onDeleteFinished((Long) result);
	}

	@Override
	protected void onPreExecute() {
		// 起動した端末の向きを維持する
		screenLock.matchDeviceRotation();
		// 処理開始
		int cnt = 0;

		// 削除件数をカウント
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getResources().getString(R.string.msg_delete_title));
		progressDialog.setMessage(context.getResources().getString(R.string.msg_delete_execution));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the user cannot dismiss the dialog while deletion runs.
		progressDialog.setCancelable(false);
		cnt = adapter.countChecked();
		progressDialog.setMax(cnt);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((Integer[]) values);
	}

	protected void onDeleteFinished(Long result) {
		activity.resetSelection();
		activity.refreshSearch(); // 再検索
		progressDialog.dismiss();
		screenLock.unlockOrientation(); // ロック解除
	}

}
