/*
 * Exports the cosmetics database to a folder on a background thread. Each table is written as a
 * tab-separated text file, then book images and history thumbnails are decoded from their blobs
 * and saved as PNG files in an image subfolder. runBackup drives the steps in a fixed order on the
 * worker thread, and each step opens and closes its own readable database handle from the shared
 * helper. progressCount is shared by the two image steps, so the dialog's bar keeps climbing
 * across both toward the maximum that countImages sets beforehand. Progress and the final result
 * return to the main thread through the AsyncTask callbacks, which update the ProgressDialog,
 * report the outcome and call unlockOrientation.
 */
package com.ixvelio.mycosmehistory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

// エクスポート処理
public class BackupTask extends AsyncTask
{
	/**
	 * Fields are separated by a tab even though the files get the .csv extension, and every field,
	 * including the last in a row, is followed by one separator.
	 */
	private final String separator = "\t";				// 項目セパレータ
	private final String csvExtension = ".csv";
	private final String imageDirName = "image";
	private final String dot = ".";
	private final String pngExtension = "png";
	private final String bswExtension = "bsw";
	private final String thumbSuffix = "-1";
	
	private ProgressDialog progressDialog = null;
	private Context context = null;
	private OrientationLocker callback;				// 画面回転制御用のコールバックI／F
	
	private CosmeDatabaseHelper dbHelper = null;
	
	/**
	 * Shared counter advanced once per row by backupImages and then by backupThumbnails, so
	 * thumbnail progress continues from where the book images stopped.
	 */
	private int progressCount = 0;						// 進捗カウント

	/**
	 * Newlines inside column values become this control character so that every record stays on a
	 * single line of the export.
	 */
	private char replacementChar = (char)1;		// 改行文字の置き換え文字

	
	// コンストラクタ
	public BackupTask(Context context, CosmeDatabaseHelper dbHelper, ProgressDialog progDialog, OrientationLocker locker)
	{
		this.context = context;	
		this.progressDialog = progDialog;
		this.dbHelper = dbHelper;					// インスタンスをセット
		this.callback = locker;
	}
	
	
	// 画像の総数を数えて進捗の最大値に設定する
	private boolean countImages()
	{
		// Sets the dialog maximum to the number of book rows, with or without an image, plus
		// history rows whose img is not null; for example, 3 books and 2 thumbnails give 5, and a
		// total of 0 is raised to 1. Returns false when the database cannot be opened or the query
		// fails.
		SQLiteDatabase db = null;
		try
		{
			db = this.dbHelper.getReadableDatabase();
		}
		catch (Exception e)
		{
			// インスタンス生成時に例外処理
			return false;
		}
		
		boolean result = true;
		try
		{
			// SQL作成
			String sqlStr = "SELECT sum(ct) FROM ( "
					 + "SELECT COUNT(*) ct FROM " + BookTable.TABLE_NAME
					 + " UNION ALL "
					 + " SELECT COUNT(*) ct FROM " + HistoryTable.TABLE_NAME + " WHERE img is not null ) X";
		
			// SQL実行
			Cursor c = db.rawQuery(sqlStr, null);
			// The outer aggregate query always yields exactly one row, so moving to the first row
			// is enough.
			c.moveToFirst();

			// 画像データを取り出し
			int imgCount = c.getInt(0);
							
			// 進捗総数の設定
			int prgMax =  imgCount == 0 ? 1 : imgCount;
			this.progressDialog.setMax(prgMax);
		
			c.close();
		}
		catch (Exception e)
		{
			// 例外処理
			result = false;
			MainThreadToast.post(this.context,
					"エラー(backupImage2):\n" + e.toString());
		}
		finally
		{
			db.close();
		}
		return result;
	}
	
	
	// バックアップフォルダを作成する (フォルダがなければ)
	private boolean ensureDirectory(String dirStr)
	{
		boolean result = true;
		
		// Returns true when the path already exists or was created, and an existing plain file at
		// that path also counts as present.
		File imageDirFile = new File(dirStr);

		// フォルダがない場合
		try
		{
			if (!imageDirFile.exists())
			{
				// Only the last folder level is created; false when it could not be made.
				result = imageDirFile.mkdir();			// 無ければ作る
			}
		}
		catch (SecurityException e)
		{
			result = false;
		}
		return result;
	}
	
	
	// CSV出力処理
	private boolean backupTableCsv(String pathStr, String tableNm)
	{
		boolean result = true;
		// pathStr is joined without adding a separator, so it must end with one; for example,
		// folder "/x/bak/" and table name T give "/x/bak/T.csv".
		String csvFileNm = pathStr + tableNm + this.csvExtension;
		
		SQLiteDatabase db = null;
		try
		{
			db = this.dbHelper.getReadableDatabase();
		}
		catch (Exception e)
		{
			// インスタンス生成時に例外処理
			return false;
		}
		
		FileOutputStream fos = null;
		Cursor c = null;
		try
		{
			// The false argument truncates any earlier export of the same table instead of
			// appending to it.
			fos = new FileOutputStream(csvFileNm, false);	// 引数２は追記モードかどうか
		}
		catch (Exception e)
		{
			db.close();
			return false;
		}
		
		try
		{
			// Column names come from a query, so the header and the SELECT follow the table's
			// current schema. The img blob column is dropped from both, and a table without img is
			// left unchanged by the remove.
			List colNms = queryColumnNames(db, tableNm);
			
			// 画像を除外して保存する
			colNms.remove("img");
		
			// BufferedWriterを使う（UTF-8指定のため）
			OutputStreamWriter oow = new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter bw = new BufferedWriter(oow);
		
			// ヘッダーレコード（カラム名）を書き込む
			Iterator itrColNms = colNms.iterator();
			while (itrColNms.hasNext())
			{
				// With columns _id and name, the header row is _id, tab, name, tab, then the
				// newline written below.
				bw.write((String)itrColNms.next() + this.separator);
			}
			bw.write("\n");					// 1行の終端記号
			
			// SELECT文作成
			String sqlStr = "SELECT ";
			// Builds the column list in the same order as the header, for example "SELECT _id,name
			// FROM T ORDER BY _id", so each value lands under its own header.
			for (int i = 0; i< colNms.size(); i++)
			{
				sqlStr += colNms.get(i);
				if (i < colNms.size() - 1)
				{
					sqlStr += ",";
				}
			}
			sqlStr += " FROM " + tableNm + " ORDER BY _id";
			
			// クエリを実行
			c = db.rawQuery(sqlStr, null);
			
			String colVal = "";		// カラム値
			
			// カーソル取得
			while (c.moveToNext())
			{
				// 全カラムを取得
				for (int i = 0; i < c.getColumnCount(); i++)
				{
					// Every value is read as text through getString, and a NULL becomes an empty
					// field through escapeNewlines.
					colVal = c.getString(i);
					colVal = this.escapeNewlines(colVal);	// 改行文字を置き換え文字に置換する
					
					// 値とセパレータを書き込む
					bw.write(colVal + this.separator);
				}
				// 改行を書き込み
				bw.write("\n");
			}
			
			// カーソルを閉じる
			c.close();
			bw.flush();
			bw.close();
		}
		catch (Exception e)
		{
			result = false;
			MainThreadToast.post(this.context,
					"エラー(backupCsv):\n" + e.toString());
		}
		finally
		{
			// 例外の時もカーソルとファイルを閉じる (成功時は閉じ済みで、二度目は何もしない)
			if (c != null)
			{
				c.close();
			}
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
				result = false;
			}
			db.close();
		}
		return result;
	}
	
	
	// カラム名を取得する（一件もレコードが無くても取得可能）
	private static List queryColumnNames(SQLiteDatabase db, String tableNm)
	{
		Cursor c = null;
		List colNms = null;
		try
		{
			c = db.rawQuery("SELECT * FROM " + tableNm + " LIMIT 1", null);
			
			if (c != null)
			{
				// Copied into an ArrayList because the list from Arrays.asList is fixed-size and
				// the caller removes "img" from it.
				colNms = new ArrayList(Arrays.asList(c.getColumnNames()));
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return colNms;
	}
	
	
	
	// 画像をバックアップする
	private boolean backupImages(String dirStr)
	{
		boolean result = true;
	
		// 引数で指定されたフォルダの内容を削除する
		result = this.deleteFilesIn(dirStr);
		
		if (!result)
		{
			// 削除に失敗
			return result;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// "1" selects the bsw form, while "0", a missing setting or any other value keeps plain
		// PNG files.
		String imgKind = pref.getString("ini_value_backup_ext", "0");
		boolean useBsw = false;
		String ext = this.pngExtension;
		
		switch (imgKind)
		{
		case "1" :
			useBsw = true;
			ext = this.bswExtension;
			break;
		case "0" :
			useBsw = false;
		}
		
		SQLiteDatabase db = null;
		try
		{
			db = this.dbHelper.getReadableDatabase();
		}
		catch (Exception e)
		{
			// インスタンス生成時に例外処理
			return false;
		}
		
		try
		{
			// SQL作成
			String sqlStr = "SELECT _id, img FROM " + BookTable.TABLE_NAME + " ORDER BY _id";
		
			// SQL実行
			Cursor c = db.rawQuery(sqlStr, null);
			
			// 取得できた場合に画像を作成する
			while (c.moveToNext() && result)
			{
				// Counted for every book row, even rows without a usable image, which matches
				// countImages counting every book row.
				this.progressCount++;
				this.publishProgress(new Integer[] {this.progressCount});		// 進捗状況を表示する
				
				long id = c.getLong(0);
		
				// 画像データを取り出す
				byte[] imageData = c.getBlob(1);
				// Blobs of zero or one byte are skipped without writing a file.
				if (imageData != null && imageData.length > 1)
				{
					BitmapFactory.Options op = new BitmapFactory.Options();
					Bitmap bmp = null;
					
					// イメージデータをBitmapに変換
					bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, op);
					
					// ファイル出力
					String strFilePath = dirStr + id + this.dot + this.pngExtension;
					try
					{
						FileOutputStream fos = new FileOutputStream(strFilePath);
						// If decoding failed, bmp is null and compress throws, which the catch
						// below turns into a false result that ends the loop.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
						
						// 独自形式の場合は独自形式のファイルに移す
						if (useBsw)
						{
							// In bsw mode the PNG is rewritten as "12.bsw" with one header byte in
							// front, and the PNG file is then deleted.
							this.moveFile(strFilePath, dirStr + id + this.dot + ext);
						}
					}
					catch (Exception e)
					{
						result = false;
						MainThreadToast.post(context,
								"エラー (backupImage):\n" + e.toString());
					}
					
					// 追加イメージをメディアライブラリに登録
					try
					{
						File mediaFile = new File(strFilePath);
						// Starts an asynchronous media scan of the written path, and a failure to
						// start it also makes this step fail and ends the loop.
						MediaScannerConnection.scanFile(
								this.context,
								new String[] {mediaFile.getPath()},
								new String[] {"image/" + this.pngExtension},
								new ImageScanListener(this)
								);
					}
					catch (Exception e)
					{
						result = false;
						MainThreadToast.post(this.context,
								"Broadcast エラー\n" + e.toString());
					}
				}
			}
		
			c.close();
			
		}
		catch (Exception e)
		{
			// 例外処理
			result = false;
			MainThreadToast.post(this.context,
					"エラー(backupImage2):\n" + e.toString());
		}
		finally
		{
			db.close();
		}
		
		return result;
	}
	
	/**
	 * Errors here only produce a toast and nothing is returned, so the caller still counts the
	 * image as written.
	 */
	private void moveFile(String inputPath, String outputPath)
	{
		// 先頭に1バイトを付加してコピーし、元ファイルを削除する
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(inputPath);
			File outputFile = new File(outputPath);
			if(!outputFile.exists())
			{
				outputFile.createNewFile();
			}
			out = new FileOutputStream(outputFile);
	
			// 先頭に1バイトを書き込む
			byte header[] = new byte[]{0x30};
			out.write(header, 0, 1);
			
			// Copies in 1024-byte chunks, writing only the count that read reports, because the
			// last read can fill less than the buffer and -1 marks end of file.
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer, 0, 1024)) != -1)
			{
				out.write(buffer, 0, read);
			}
			
			out.flush();
			out.close();
	
			in.close();
	
			// delete the original file
			new File(inputPath).delete();
		}
		
		catch (Exception e)
		{
			MainThreadToast.post(this.context,
					"FileOutput エラー\n" + e.toString());
		}
		finally
		{
			// 失敗した時もストリームを閉じる (失敗は上で知らせ済み、成功時は閉じ済み)
			try
			{
				if (out != null) out.close();
				if (in != null) in.close();
			}
			catch (Exception e)
			{
			}
		}
	}	
	
	
	// サムネイルをバックアップする
	private boolean backupThumbnails(String dirStr)
	{
		// Follows the same steps as backupImages for history rows with a non-null img, with two
		// differences: the folder is not cleared, so the book images written just before stay in
		// place, and file names gain the "-1" suffix, so id 12 becomes "12-1.png" or "12-1.bsw".
		boolean result = true;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String imgKind = pref.getString("ini_value_backup_ext", "0");
		boolean useBsw = false;
		String ext = this.pngExtension;
		
		switch (imgKind)
		{
		case "1" :
			useBsw = true;
			ext = this.bswExtension;
			break;
		case "0" :
			useBsw = false;
		}
		
		SQLiteDatabase db = null;
		try
		{
			db = this.dbHelper.getReadableDatabase();
		}
		catch (Exception e)
		{
			// インスタンス生成時に例外処理
			return false;
		}
		
		try
		{
			// SQL作成
			String sqlStr = "SELECT _id, img FROM " + HistoryTable.TABLE_NAME + " WHERE img is not null ORDER BY _id";
		
			// SQL実行
			Cursor c = db.rawQuery(sqlStr, null);
			
			// 取得できた場合に画像を作成する
			while (c.moveToNext() && result)
			{
				this.progressCount++;
				this.publishProgress(new Integer[] {this.progressCount});		// 進捗状況を表示する
				
				long id = c.getLong(0);
		
				// 画像データを取り出す
				byte[] imageData = c.getBlob(1);
				if (imageData != null && imageData.length > 1)
				{
					BitmapFactory.Options op = new BitmapFactory.Options();
					Bitmap bmp = null;
					
					// イメージデータをBitmapに変換
					bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, op);
					
					// ファイル保存
					String strFilePath = dirStr + id + this.thumbSuffix + this.dot + this.pngExtension;
					
					try
					{
						FileOutputStream fos = new FileOutputStream(strFilePath);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();

						// 独自形式の場合は独自形式のファイルに移す
						if (useBsw)
						{
							this.moveFile(strFilePath, dirStr + id + this.thumbSuffix + this.dot + ext);
						}
					}
					catch (Exception e)
					{
						result = false;
						MainThreadToast.post(context,
								"エラー (backupImage):\n" + e.toString());
					}
					
					// サムネイル画像をメディアライブラリに登録
					
					try
					{
						File thumbFile = new File(strFilePath);
						MediaScannerConnection.scanFile(
								this.context,
								new String[] {thumbFile.getPath()},
								new String[] {"image/" + this.pngExtension},
								new ImageScanListener(this));
					}
					catch (Exception e)
					{
						// Unlike backupImages, a failed media scan here only shows a toast and
						// leaves result true.
						MainThreadToast.post(this.context,
								"Broadcast エラー\n" + e.toString());
					}
				}
			}
			
			// カーソルを閉じる
			c.close();
		}
		catch (Exception e)
		{
			// 例外処理
			result = false;
			MainThreadToast.post(this.context,
					"エラー(backupImage2):\n" + e.toString());
		}
		finally
		{
			db.close();
		}
		
		return result;
	}
	
	
	// 改行文字を置換する
	private String escapeNewlines(String src)
	{
		// replaceAll takes a regex, but "\n" matches itself. Only "\n" is replaced. A NULL
		// column value is written as an empty field.
		if (src == null)
		{
			return "";
		}
		return src.replaceAll("\n", String.valueOf(this.replacementChar));
	}
	
	
	// 引数フォルダ内の全ファイルを削除する
	private boolean deleteFilesIn(String dirPath)
	{
		boolean result = true;
		
		File delDir = new File(dirPath);
		// Only direct entries are deleted, and dirPath must end with a separator because entry
		// names are appended to it.
		File[] fileList = delDir.listFiles();
		
		for (int i = 0; i < fileList.length; i++)
		{
			File f = fileList[i];
			String delPath = dirPath + f.getName();
			
			// ファイル１つが削除失敗
			if (!new File(delPath).delete())
			{
				result = false;
				break;
			}
		}
		return result;
	}
	
	// メインの処理
	public Integer runBackup(String... paths)
	{
		// Locks on the Context, so this backup cannot overlap other code that synchronizes on the
		// same object.
		synchronized (this.context)	// 同期
		{
			try
			{
				// The root folder must end with a separator, since file and subfolder names are
				// appended to it directly.
				String pathStr = paths[0];
				
				// 進捗を0で表示する
				publishProgress(new Integer[] {0});
				
				boolean result = false;
				// Steps run in order, and a false result stops the rest. Step 5 does not assign
				// result, so it never stops the run. Step 6 switches pathStr to the image
				// subfolder, which step 7 reuses. The method returns 0 when every step succeeded
				// and null after an early stop or an exception.
				for (int i = 0; i <= 7; i++)
				{
					// For i = 3 no case matches, so the check below tests the result of step 2
					// again.
					switch (i)
					{
					case 0:
						// ディレクトリがない場合は作成する
						result = this.ensureDirectory(pathStr);
						break;
					case 1:
						result = this.backupTableCsv(pathStr, BookTable.TABLE_NAME);
						break;
					case 2:
						result = this.backupTableCsv(pathStr, FolderTable.TABLE_NAME);
						break;
					case 4:
						result = this.backupTableCsv(pathStr, HistoryTable.TABLE_NAME);
						break;
					case 5:
						// 画像枚数の設定
						this.countImages();
						break;
					case 6:
						// For example, "/x/bak/" becomes "/x/bak/image/".
						pathStr = pathStr + this.imageDirName + File.separator;	// イメージ用フォルダパス
						this.ensureDirectory(pathStr);
						// 画像のバックアップ
						result = this.backupImages(pathStr);
						break;
					case 7:
						// イメージフォルダの存在確認
						this.ensureDirectory(pathStr);
						// サムネイル画像のバックアップ
						result = this.backupThumbnails(pathStr);
						break;
					}
					
					if (!result)
					{
						break;
					}
				}
				Log.d("ListViewTest", "完了");
				// Autoboxes 0 on success, and null makes onBackupDone show the failure dialog.
				return result ? 0 : null;
			}
			catch (Exception e)
			{
				Log.d("ListViewTest", "タスクで例外発生：" + e.toString());
				return null;
			}
		}
	}
	
	
	//////////////////////////////////
	// バックアップ処理の終了を通知する（メインスレッド）
	protected void onBackupDone(Integer result)
	{
		// A null result means a step failed or runBackup threw. Any other value counts as success.
		this.progressDialog.dismiss();
		
		if (result != null)
		{
			String msgText = this.context.getResources().getString(R.string.msg_backup_result_success);
			
			Toast.makeText(this.context, msgText, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// エラーの場合
			new AlertDialog.Builder(this.context)
			.setIcon(R.drawable.caution)
			.setTitle(R.string.title_backup)
			.setMessage(R.string.msg_backup_result_fail)
			.setCancelable(false)
			.setPositiveButton(R.string.msg_ok, null)
			.show();
		}
		
		// 画面回転のロック解除
		this.callback.unlockOrientation();
	}
	
	
	// 進捗グラフ更新（メインスレッド）
	protected void updateProgress(Integer... counts)
	{
		// counts[0] is the cumulative count published by runBackup or by the two image steps.
		this.progressDialog.setProgress(counts[0]);	// 進捗状態を表示
	}
	
	@Override
	protected void onProgressUpdate(Object[] progress)
	{
		// The cast works because every publishProgress call in this class passes an Integer[]
		// array.
		this.updateProgress((Integer[])progress);
	}
	
	
	// メインの処理
	@Override
	public Object doInBackground(Object... params)
	{
		// The cast needs execute to receive a String[] whose first element is the backup folder.
		return runBackup((String[])params);
	}
	
	// 終了処理
	@Override
	protected void onPostExecute(Object result)
	{
	   // runBackup returns only 0 or null, so this cast to Integer always holds.
	   this.onBackupDone((Integer)result);
	}

	@Override
	protected void onPreExecute()
	{
		// Runs on the main thread before doInBackground, and onBackupDone later calls
		// unlockOrientation on the same callback.
		callback.matchDeviceRotation();
	}

}
