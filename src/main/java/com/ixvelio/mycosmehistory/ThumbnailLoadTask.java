/*
 * Loads a row thumbnail off the UI thread. doInBackground returns the bitmap for the first URL,
 * either taken from the shared ImageCache or downloaded and then cached. onPostExecute places that
 * bitmap into the row's ImageView and hides the progress bar.
 */
package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像を非同期で取得するためのスレッドクラス
 */
public class ThumbnailLoadTask extends AsyncTask
{
	private SearchResultAdapter adapter = null;
	private ProgressBar progressBar = null;
	private ImageView thumb = null;


	/**
	 * 画像補助データを設定する
	 * 
	 * @param listAdapter リストアダプター
	 * @param thumb サムネイル設定場所
	 * @param progressBar プログレスバー
	 */
	public ThumbnailLoadTask(SearchResultAdapter listAdapter, ImageView thumb, ProgressBar progressBar) {
		this.adapter = listAdapter;
		this.progressBar = progressBar;
		this.thumb = thumb;
	}


	/**
	 * 画像を読み込む
	 * @param urlStrs 画像URL
	 * @return 読み込んだ画像
	 */
	public Bitmap loadBitmap(String... urlStrs) {
		Bitmap bmp = null;
		// Loads through the same adapter run one at a time, since each holds the adapter's lock
		// for the whole cache check and download.
		synchronized(adapter) {
			try {
				String urlStr = urlStrs[0];

				// メモリキャッシュをチェック
				bmp = ImageCache.getCachedBitmap(urlStrs[0]);

				// メモリキャッシュに無い場合はURLから読み込み、キャッシュに登録する
				if (bmp == null) {
					try {
						URL url = new URL(urlStr);
						HttpURLConnection con = (HttpURLConnection)url.openConnection();
						con.setDoInput(true);
						con.connect();
						InputStream input = con.getInputStream();
						bmp = BitmapFactory.decodeStream(input);

						ImageCache.cacheBitmap(urlStrs[0], bmp);

					} catch (OutOfMemoryError e) {
						// Download and decode errors, including running out of memory, are printed
						// and leave bmp null.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.d("ListViewTest", "画像読み込み完了");
			} catch (Exception e) {
				bmp = null;
				Log.d("ListViewTest", "画像読み込みタスクで例外発生：" + e.toString());
			}
		}

		return bmp;
	}


	/**
	 * 呼び出し元の ImageView に Bitmap をセットする。
	 */
	protected void showBitmap(Bitmap bmp) {
		// 画像の取得に失敗した場合は null になる。
		if (bmp != null) {
			// A null result from a failed load leaves the row unchanged.
			Log.d("ListViewTest", "ビューに画像をセット");
			thumb.setImageBitmap(bmp);
			thumb.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}


	@Override
	public Object doInBackground(Object... params) {
		// execute was given a String array, which arrives as params itself, so the cast to
		// String[] holds.
		return (loadBitmap((String[]) params));
	}


	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}


}
