/*
 * Handles a tap on a search-result row. It looks up the row's ProductItem in the adapter, takes
 * the bitmap shown in the row's thumbnail, and passes both with the position to the callback set
 * through setThumbClickListener, if one is set.
 */
package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * 検索結果一覧のクリックイベントクラス
 */
public class ItemClickListener implements AdapterView.OnItemClickListener
{
	private SearchResultAdapter adapter;			///< 商品一覧
	private ThumbClickCallback listener = null;		///< イベントリスナ


	/**
	 * 初期化
	 * 
	 * @param adapter 商品一覧
	 */
	public ItemClickListener(SearchResultAdapter adapter) {
		this.adapter = adapter;
	}


	/**
	 * イベント設定
	 * 
	 * @param listener イベントリスナ
	 */
	public void setThumbClickListener(ThumbClickCallback listener) {
		this.listener = listener;
	}


	/**
	 * 一覧の項目クリック時の処理
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {

		// Pos位置のデータ取得
		ProductItem item = (ProductItem)adapter.getItem(pos);

		// サムネイル画像を取得
		ImageView iv = (ImageView)view.findViewById(R.id.ImageThumb);
		// The cast needs the thumbnail's current drawable to be a BitmapDrawable, otherwise a
		// ClassCastException is thrown.
		Bitmap bmp = ((BitmapDrawable)iv.getDrawable()).getBitmap();

		if (listener != null) {
			listener.onThumbClick(item, pos, bmp);
		}
	}

}
