/*
 * Loads one history row's image on a background thread and shows it on a list row's ImageButton.
 * The row id is taken from the button's tag at construction. loadBitmap first asks ImageCache by
 * that id; otherwise it reads the img blob from the history table, decodes it through BitmapHelper
 * and caches the result. Loads hold the adapter's lock, so tasks sharing one adapter do their
 * lookups one at a time. On the main thread, showBitmap applies the result only if the button
 * still belongs to the same record.
 */
package com.ixvelio.mycosmehistory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

// 非同期で画像イメージをDBから読み込む。（AsyncTaskの処理）
public class BitmapLoadTask extends AsyncTask
{
	private final MeisaiListAdapter lock;								// 同期用オブジェクト
	private CosmeDatabaseHelper dbHelper = null;
	private String tag;
	
	private ImageButton imageButton;
	private ProgressBar progressBar;
	
	private BitmapHelper decoder;

	public BitmapLoadTask(MeisaiListAdapter lock, CosmeDatabaseHelper dbHelper, ImageButton imgButton, ProgressBar progBar)
	{
		// 引数の保存
		this.lock = lock;
		this.dbHelper = dbHelper;
		this.progressBar = progBar;
		this.imageButton = imgButton;
		
		// タグを取り出し
		tag = this.imageButton.getTag().toString();		// 読み込み対象のタグ =DBレコードのID
		
		this.decoder = new BitmapHelper();
	}
	
	////////////////////////////////////
	// DBから画像データを読み込む
	private Bitmap loadBitmapFromDb(long id)
	{
		// Returns null when the database cannot be opened, no row has that id, the blob is empty
		// or the query throws. Once the database has opened, it is closed on every path.
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getReadableDatabase();
		}
		catch (Exception e)
		{
			// インスタンス生成時に例外処理
			return null;
		}
		
		// 検索SQL
		String sqlStr = "SELECT img FROM " + dbHelper.historyTable.TABLE_NAME + " WHERE _id=" + id;
		
		Bitmap retBmp = null;
		Cursor c = null;

		try
		{
			// SELECT実行
			c = db.rawQuery(sqlStr, null);
			
			// 取得できた場合に画像を作成する
			if (c.moveToNext())
			{
				// 画像データを取り出す
				byte[] imageData = c.getBlob(0);
				if (imageData != null && imageData.length > 0)
				{
					// イメージデータをBitmapに変換
					retBmp = this.decoder.decodeBytes(imageData, 128, 0);
				}
			}
			
			// カーソルを閉じる
			c.close();
		}
		catch (Exception e)
		{
			// 例外処理
			return retBmp;
		}
		finally
		{
			// 例外の時もカーソルを閉じる
			if (c != null)
			{
				c.close();
			}
			// DBを閉じる
			db.close();
		}
		
		return retBmp;
	}
	

	/////////////////////////////////////////////////
	// 実際に画像を読み込んでBitmapを返す
	public Bitmap loadBitmap(String... params)
	{
		synchronized (this.lock)	// 同期
		{
			try
			{
				// キャッシュ画像を取得
				Bitmap cacheBitmp = ImageCache.getCachedBitmap(params[0]);
				Bitmap retBmp = null;
				
				// 既にキャッシュされている場合
				if (cacheBitmp != null)
				{
					retBmp = cacheBitmp;
				}
				else
				{
					// キャッシュのキーが画像IDにセットされているはずなので画像IDを取得する
					long id = Long.parseLong(params[0]);
					
					try
					{
						// DBから画像読み込み
						retBmp = this.loadBitmapFromDb(id);
							
						// キャッシュに画像を登録
						ImageCache.cacheBitmap(params[0], retBmp);
			
					}
					catch (OutOfMemoryError oome)
					{
						// メモリ不足をキャッチ
						oome.printStackTrace();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			
				Log.d("ListViewTest", "画像読み込み完了");
				return retBmp;
			}
			catch (Exception e)
			{
				Log.d("ListViewTest", "画像読み込みタスクで例外発生：" + e.toString());
				return null;
			}
		}
	}
	
	
	//////////////////////////////////
	// 読み込んだ画像をセットする（メインスレッド）
	protected void showBitmap(Bitmap bmp)
	{
		// タグが読み込み対象と違う場合 (行が別のレコードに使い回された)。getView の最後でタグは HistoryItem になる
		if (!this.tag.equals(String.valueOf(((HistoryItem)this.imageButton.getTag()).getId())))
		{
			return;
		}
		
		if (bmp != null)
		{
			Log.d("ListViewTest", "ビューに画像をセット");
			
			this.imageButton.setImageBitmap(bmp);
			this.imageButton.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
		}
		else
		{
			// A null bitmap hides the button as well as the spinner, so the row shows no image.
			this.imageButton.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
		}
	}
	
	// メインの処理
	@Override
	public Object doInBackground(Object... params)
	{
		return loadBitmap((String[])params);
	}
		
	// 終了処理
	@Override
	protected void onPostExecute(Object bmp)
	{
	   showBitmap((Bitmap)bmp);
	}	
}
