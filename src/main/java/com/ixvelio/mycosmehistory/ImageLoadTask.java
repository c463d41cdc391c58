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
 * ★ Loads a thumbnail in the background
 *
 */
public class ImageLoadTask extends AsyncTask {
	private ShopItemAdapter adapter = null;

	private String url;
	private ImageView image;
	private ProgressBar progress;

	/**
	 * ★ 생성자
	 * 
	 * @param adapter
	 * @param iv
	 * @param pb
	 */
	public ImageLoadTask(ShopItemAdapter adapter, ImageView iv, ProgressBar pb) {
		// The ImageView's tag must already hold the URL; a null tag throws.
		this.adapter = adapter;
		this.progress = pb;
		this.image = iv;
		// tagの(url)をビットマップのフェーズ１の結果と紐づける
		url = this.image.getTag().toString();
	}

	/**
	 * ★ 비트맵 생성
	 */
	public Bitmap loadBitmap(String... params) {

		// Holding the adapter's lock makes cache lookup, download and cache store one step; tasks
		// sharing an adapter never download at once.
		synchronized (this.adapter) {
			Bitmap bitmap = null;
			try {
				// (url)取得
				String url = params[0];

				// 初回キャッシュチェック
				bitmap = ImageCache.getCachedBitmap(params[0]);
				if (bitmap == null) {
					// キャッシュが無いときは取りに行く
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(
								url).openConnection();
						conn.setDoInput(true);
						conn.connect();

						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);

						// ⭕ キャッシュ登録
						ImageCache.cacheBitmap(params[0], bitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// ログ
				Log.d("ListViewTest", "画像読み込み完了");

			} catch (Exception e) {
				Log.d("ListViewTest", "画像読み込みタスクで例外発生：" + e.toString());
				bitmap = null;
			}

			// On failure this is null; showBitmap then changes nothing, so the progress bar stays
			// visible.
			return bitmap;
		}
	}

	/**
	 * ★ 비트맵 표시
	 * 
	 * @param bitmap
	 */
    protected void showBitmap(Bitmap bitmap) {
		// Only show it if the view still belongs to this URL and loading succeeded
		if (url.equals(this.image.getTag()) && bitmap != null) {
			// ログ
			Log.d("ListViewTest", "ビューに画像をセット");
			// ビットマップ表示
			this.image.setImageBitmap(bitmap);
			this.image.setVisibility(View.VISIBLE);
			// 進行状況バーの非表示
			this.progress.setVisibility(View.GONE);
		}
    }

    // バックグラウンドアクセス
	@Override
	public Object doInBackground(Object... params) {
		// execute must receive a String[], as getView passes; any other array type fails this
		// cast.
		return loadBitmap((String[])params);
	}

	/**
	 * メインスレッド上でデータ取得コールバック
	 * @param result
	 */
    @Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread, so view updates are allowed here.
		showBitmap((Bitmap) result);
	}

}
