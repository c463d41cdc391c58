/*
 * Restores a backup directory into the app's SQLite database on a background thread, then updates
 * the progress dialog and folder list on the UI thread. Inside one transaction, restoreAll reloads
 * the folder, book and history tables from tab-separated UTF-8 .csv files and sizes the progress
 * bar from the restored row counts. It then looks up an image file for each book and history row
 * by _id and stores it as PNG bytes in the row's img column. A failed table or image step stops
 * the sequence before the commit, so the database keeps its earlier contents. showResult receives
 * 0 on success and null on failure.
 */
package com.ixvelio.mycosmehistory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RestoreTask extends AsyncTask
{
		/**
		 * Also serves as the toast and dialog target and as the lock held by restoreInBackground.
		 */
		private Context 				context = null;
		private CosmeDatabaseHelper	dbHelper = null;
		private FolderListAdapter	mylistAdapter = null;
		private ProgressDialog 		progressDialog = null;
		private SharedPreferences 	prefs = null;
		private OrientationLocker 	orientationLocker = null;

		private final String tabDelimiter = "\t";
		private final String csvSuffix = ".csv";
		private final String imageFolder = "image";

		private final String dot = ".";
		private final String pngExtension = "png";
		private final String bswExtension = "bsw";
		private final String jpgExtension = "jpg";
		private final String tmpExtension = "tmp";

		private final String imageIndexSuffix = "-1";
		/**
		 * Character code 1 written in place of a newline inside a CSV cell; unescapeNewlines turns
		 * it back into "\n".
		 */
		private char newlineMarker = (char)1;

		/**
		 * One counter shared by both image passes, so it climbs to the total of book plus history
		 * rows that initProgressMax sets as the maximum.
		 */
		private int						progress = 0;

		// 画像デコーダー
		private BitmapHelper imageHelper = null;


		  public RestoreTask(Context argContext, CosmeDatabaseHelper argDbHelper,
					FolderListAdapter listAdapter, ProgressDialog prog,
					OrientationLocker argLocker)
		  {
			  	context = argContext;
			  	progressDialog = prog;
				dbHelper	= argDbHelper;
			  	mylistAdapter = listAdapter;
			  	orientationLocker = argLocker;
			  	prefs = PreferenceManager.getDefaultSharedPreferences(argContext);

		  }

		// 戻り値: 0=復元済み、1=ファイルなし・未復元、-1=エラー
		private int restoreImageFile(SQLiteDatabase db, String tbl, String basePath,
				String extension, long id, boolean uses_tmp, int maxsize)
		{
			// Starts at 1 so a missing or undecodable file reports "not restored" rather than an
			// error, letting the caller try the next extension.
			int result = 1;
			String path = basePath + extension;

			String file_path = "";
			String tmp_path = "";

			try
			{
				// With uses_tmp the file is copied to basePath.tmp through copyFile and the copy
				// is decoded; otherwise the file is decoded in place, and an empty file_path
				// records that no copy exists.
				if (uses_tmp)
				{
					// 一時ファイルにコピーしてから読み込む
					tmp_path = basePath + dot + tmpExtension;
					file_path = path;
				}
				else
				{
					tmp_path = path;
					file_path ="";
				}

				File file = new File(path);

				if (file.exists())
				{
					if (!file_path.equals("")){
						copyFile(file_path, tmp_path);
					}

					Bitmap bmp = null;
					// A maxsize of 0 decodes at full size; any other value goes through
					// BitmapHelper with that limit.
					if (maxsize == 0)
					{
						bmp = BitmapFactory.decodeFile(tmp_path);
					}
					else
					{
						bmp = imageHelper.loadFromPath(tmp_path, maxsize, 0);
					}

					if (bmp != null)
					{
						ContentValues values = new ContentValues();
						values.put("img", toPngBytes(bmp));
						// Any non-negative update count gives 0, including 0 when no row has this
						// _id.
						int ret = db.update(tbl, values, "_id=" + id, null);
						if (ret >= 0)
						{
							result = 0;
						}
					}

					// Only the temporary copy is deleted; without uses_tmp, tmp_path is the backup
					// file itself.
					if (!file_path.equals("")){
						File tmp_file = new File(tmp_path);
						tmp_file.delete();
					}
				}
			}
			catch(Exception e)
			{
				// Exceptions here, including the one copyFile rethrows, give -1, which makes the
				// calling loop abort the whole image pass.
				result = -1;
				MainThreadToast.post(context, "エラー(restoreImage):\n" + e.toString());
			}

			return result;
		}

		/**
		 * Counts book and history rows in one query, because each of those rows advances the
		 * progress bar once; e.g. 3 books and 5 history rows set the maximum to 8, and an empty
		 * database is clamped to 1.
		 */
		private boolean initProgressMax()
		{
			boolean retval = true;
			SQLiteDatabase		db = null;

			try	{
				db = dbHelper.getReadableDatabase();
			}
			catch(Exception ex)
			{
				return false;
			}

			try
			{
				String sql = "SELECT sum(ct) FROM ( SELECT COUNT(*) ct FROM " + BookTable.TABLE_NAME + " UNION ALL SELECT COUNT(*) ct FROM " + HistoryTable.TABLE_NAME + " ) X";
				Cursor c =db.rawQuery(sql, null);
				c.moveToFirst();
				int cnt = c.getInt(0);

				if (cnt == 0) cnt = 1;
				progressDialog.setMax(cnt);

				c.close();
			}
			catch(Exception e)
			{
				retval = false;
				MainThreadToast.post(context, "エラー(restoreImage2):\n" + e.toString());
			}

			return retval;
		}

		/**
		 * Walks book rows in _id order and tries basePath+id with .png, then .bsw through a
		 * temporary copy, then .jpg, stopping at the first that decodes; e.g. id 12 tries 12.png,
		 * 12.bsw, 12.jpg.
		 */
		private boolean restoreImages(SQLiteDatabase db, String basePath) {

			boolean retval = true;
			String tbl = BookTable.TABLE_NAME;
			int result = 0;

			try
			{
				File imgDir = new File(basePath);
				// The listener does nothing, so the restore does not wait for the media scan to
				// finish.
				MediaScannerConnection.scanFile(
						context, new String[] { imgDir.getPath() }, new String[] { "image/png" }, new ScanCompleteListener(this));
			} catch (Exception e) {
				retval = false;
				MainThreadToast.post(context, "Broadcast エラー\n" + e.toString());
			}

			try
			{
				String sql =  "SELECT _id FROM " + tbl + " ORDER BY _id";
				Cursor c = db.rawQuery(sql, null);

				String path = "";

				while(c.moveToNext() && retval)
				{
					progress ++;
					publishProgress(new Integer[] { progress });

					long id = c.getLong(0);
					path = basePath + id;

					result = restoreImageFile(db, tbl, path, dot + pngExtension, id, false, 0);
					if (result == 1)
					{
						result = restoreImageFile(db, tbl, path, dot + bswExtension, id, true, 0);
						if (result == 1)
						{
							result = restoreImageFile(db, tbl, path, dot + jpgExtension, id, false, 0);
							// An image missing under all three extensions is not an error; the row
							// stays as the CSV inserted it.
							if (result == 1) result = 0;
						}
					}

					if (result == -1)
					{
						retval = false;
						break;
					}
				}

				c.close();
			}
			catch(Exception e)
			{
				retval = false;
				MainThreadToast.post(context, "エラー(restoreImage):\n" + e.toString());
			}

			return retval;
		}

		/**
		 * Reads dir+tbl+".csv", whose first line maps column names to positions. Rows are deleted
		 * and reinserted only if that header has _id. Each later line becomes one insert that
		 * copies only the columns present both in the header and in the current schema; e.g.
		 * header "_id\tname" against a schema of _id, name, img leaves img unset.
		 */
		private boolean restoreCsvTable(SQLiteDatabase db, String dir, String tbl)
		{
			boolean retval = true;
			String  csvPath = null;
			FileInputStream inStream = null;
			HashMap<String, Integer> column_table = new HashMap<String, Integer>();
			List<String> column_now = null;

			csvPath = dir + tbl + csvSuffix;

			try
			{
				inStream = new FileInputStream(csvPath);
			}
			catch(Exception e)
			{
				// A missing CSV returns false without a toast, which stops restoreAll before any
				// commit.
				return false;
			}

			try
			{
				// Column names come from cursor metadata, so this works on an empty table too.
				column_now = getColumnNames(db, tbl);

				InputStreamReader inReader = new InputStreamReader(inStream, "UTF-8");
				BufferedReader br = new BufferedReader(inReader);

				String buf;
				int linenum = 0;
				String cellValue;

				while( (buf = br.readLine()) != null && retval)
				{
					// split drops trailing empty strings, so a line ending in empty cells yields a
					// shorter array; the bounds check below leaves those columns unset.
					String [] cells = buf.split(tabDelimiter);

					if (linenum == 0)
					{
						int j = 0;
						for(String colName : cells)
						{
							column_table.put(colName, j);
							j++;
						}

						if (!column_table.containsKey("_id"))
						{
							retval = false;
						}
						else
						{
							// An empty where clause deletes every row; this happens only after the
							// header has passed the _id check.
							db.delete(tbl, "" , null);
				 		}

						linenum++;
							}
					else
					{
						ContentValues values = new ContentValues();
						for (String colName : column_now)
						{
							if (column_table.containsKey(colName))
							{
								int index = (int)column_table.get(colName);

								if (index >= 0 && index < cells.length)
								{
									cellValue = unescapeNewlines(cells[index]);
									values.put(colName, cellValue);
								}
							}
						}

						// insert returns -1 on failure, which ends the loop before the next line
						// is read.
						long ret =  db.insert(tbl , null, values);

						if (ret <= 0) retval = false;

						linenum++;
					}
				}

				br.close();
			}
			catch(Exception e)
			{
				retval = false;
				MainThreadToast.post(context, "エラー(restoreCsv):\n" + e.toString());
			}
			finally
			{
				// 例外の時もファイルを閉じる (読み込みだけなので閉じる失敗は結果に関わらない)
				try
				{
					inStream.close();
				}
				catch(Exception e)
				{
				}
			}

			return retval;
		}

		/**
		 * Order matters: tables are filled before initProgressMax counts their rows, and the image
		 * passes update rows that already exist. Breaking out before step 7 leaves the transaction
		 * unmarked, so endTransaction rolls everything back.
		 */
		private boolean restoreAll(String dir)
		{
			boolean retval = false;
			SQLiteDatabase		db = null;

			try
			{
				db = dbHelper.getWritableDatabase();
			} catch (Exception ex)
			{
				return false;
			}


			// Needed before the image steps, since restoreImageFile uses it whenever maxsize is
			// nonzero.
			imageHelper = new BitmapHelper();


			db.beginTransaction();
			try
			{
				for (int i = 0; i <= 7; i++)
				{
					switch(i)
					{
						case 0:	retval = restoreCsvTable(db, dir, FolderTable.TABLE_NAME); break;
						case 1:	retval = restoreCsvTable(db, dir, BookTable.TABLE_NAME); break;

						case 3:	retval = restoreCsvTable(db, dir, HistoryTable.TABLE_NAME); break;
						case 4:
							initProgressMax();
							break;
						case 5:	retval = restoreImages(db, dir + imageFolder
								+ File.separator); break;
						case 6: retval = restoreDetailImages(db, dir + imageFolder + File.separator); break;
						case 7:	db.setTransactionSuccessful(); break;
					}

					if (!retval) break;
				}
			}
			finally
			{
				// 例外で抜けた時も、コミットされていなければ戻して閉じる
				db.endTransaction();
				db.close();
			}

			return retval;
		}
		//================================================================================
		//
		//	ユーティリティ
		//
		//================================================================================

		// 先頭1バイトを除いてコピーする
		private void copyFile(String srcPath, String destPath) throws IOException {

			InputStream in = null;
			FileOutputStream out = null;
			try{

				in = new FileInputStream(srcPath);
				File outFile = new File(destPath);
				if (!outFile.exists())
					outFile.createNewFile();

					out = new FileOutputStream(outFile);

					byte[] buf = new byte[1024];
				    // A first read of 1024 bytes writes 1023 of them, starting at offset 1; later
				    // chunks are copied whole, and an empty source yields an empty file.
				    int len = in.read(buf, 0, 1024);

				    if(len != -1) {
				        out.write(buf, 1, len - 1);

				        while ((len = in.read(buf, 0, 1024)) != -1) {
				        	out.write(buf, 0, len);
				        }
				    }

				    out.flush();
				    out.close();

				    in.close();

			}catch(Exception e){
				MainThreadToast.post(context, "FileOutput エラー\n" + e.toString());
				// 途中までのコピーを読ませず、呼び出し元でエラー(-1)にする
				throw e;
			}finally{
				if (out != null) out.close();
				if (in != null) in.close();
			}
		}

		/**
		 * Same lookup as restoreImages but for history rows, with a "-1" suffix on the name (id 7
		 * gives 7-1.png) and images limited to the maxsize_meisai_image resource value.
		 */
		private boolean restoreDetailImages(SQLiteDatabase db, String basePath) {

			boolean retval = true;
			String tbl = HistoryTable.TABLE_NAME;
			int result = 0;

			try
			{
				File imgDir = new File(basePath);
				MediaScannerConnection.scanFile(
						context, new String[] { imgDir.getPath() }, new String[] { "image/png" }, new ScanCompleteListener(this));
			} catch (Exception e) {
				retval = false;
				MainThreadToast.post(context, "Broadcast エラー\n" + e.toString());
			}

			try
			{
				// 明細画像の最大サイズ
				int maxsize = Integer.parseInt(context.getResources().getString(R.string.maxsize_meisai_image));

				String sql =  "SELECT _id FROM " + tbl + " ORDER BY _id";
				Cursor c = db.rawQuery(sql, null);

				String path = "";

				while(c.moveToNext() && retval)
				{
					progress ++;
					publishProgress(new Integer[] { progress });

					long id = c.getLong(0);
					path = basePath + id +  imageIndexSuffix;

					result = restoreImageFile(db, tbl, path, dot + pngExtension, id, false, maxsize);
					if (result == 1)
					{
						result = restoreImageFile(db, tbl, path, dot + bswExtension, id, true, maxsize);
						if (result == 1)
						{
							result = restoreImageFile(db, tbl, path, dot + jpgExtension, id, false, maxsize);
							if (result == 1) result = 0;
						}
					}

					if (result == -1)
					{
						retval = false;
						break;
					}

				}

				c.close();
			}
			catch(Exception e)
			{
				retval = false;
				MainThreadToast.post(context, "エラー(restoreImage):\n" + e.toString());
			}

			return retval;
		}

		private String unescapeNewlines(String text)
		{
			// Character code 1 has no regex meaning, so replaceAll matches it literally.
			return text.replaceAll(String.valueOf(newlineMarker), "\n");
		}

		private static List<String> getColumnNames(SQLiteDatabase db, String tbl)
		{
			List<String> result = null;
			Cursor cursor = null;
			try
	        {
	            String sql = "SELECT * FROM " + tbl + " LIMIT 1";
	            cursor = db.rawQuery(sql, null);
	            if (null != cursor)
	            {
	                result = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
	            }
	        }
	        finally
	        {
	            if (null != cursor)
	            {
	                cursor.close();
	            }
	        }
	        return result;
		}

		/**
		 * The whole restore runs while holding context's monitor. values[0] must end with a path
		 * separator, because file paths are built by plain concatenation, e.g. dir + "image" +
		 * File.separator + id + ".png".
		 */
		public Integer restoreInBackground(String... values)
		{
			Integer retval = null;
			// nullは失敗、0は成功

			synchronized(context)
			{
			try {

				String dir = values[0];

				// Resets the bar to 0 before any row is counted.
				publishProgress(new Integer[] { 0 });
				boolean result = restoreAll(dir);

				Log.d("ListViewTest", "完了");
				if (result) retval = 0;

			} catch (Exception e) {
				Log.d("ListViewTest", "タスクで例外発生：" + e.toString());
			}
			}
			return retval;
		}

		/**
		 * Runs on the UI thread through onPostExecute; it shows a toast for 0 and a non-cancelable
		 * alert for null, reloads the list, then releases the orientation lock taken in
		 * onPreExecute.
		 */
		protected void showResult(Integer result)
		{

			// プログレスバーを閉じる。
			progressDialog.dismiss();

			// 結果を表示
			if (result != null) {
		          String msg = context.getResources().getString(R.string.msg_restore_result_success);
		          Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else {

				new AlertDialog.Builder(context)
				.setIcon(R.drawable.caution)
				.setTitle(R.string.title_restore)
				.setMessage(R.string.msg_restore_result_fail)
				.setCancelable(false)
				.setPositiveButton(R.string.msg_ok, null)
				.show();
			}

			// リストを再表示
			mylistAdapter.openFolder(-1L);
			mylistAdapter.notifyDataSetChanged();

			orientationLocker.unlockOrientation();
		}

		protected void updateProgress(Integer... progress)
		{
			progressDialog.setProgress(progress[0]);
		}

		/**
		 * Every restored image is stored as PNG whatever its source format; PNG ignores the
		 * quality argument.
		 */
		public byte[] toPngBytes(Bitmap bmp)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100,  out);
			return out.toByteArray();
		}

	@Override
	public Object doInBackground(Object... params) {
		// The cast needs the array passed to execute to be a String[] at runtime.
		return restoreInBackground((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		// Paired with unlockOrientation in showResult.
		orientationLocker.matchDeviceRotation();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The cast holds because every publishProgress call here passes an Integer[].
		updateProgress((Integer[])values);
	}
}
