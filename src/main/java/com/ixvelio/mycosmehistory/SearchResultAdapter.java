/*
 * Backs the search result list by holding ProductItem rows built from result maps and binding each
 * one to a recycled row view. getView fills the text fields from the row's map and shows the
 * status icon for products already registered. It then shows a progress bar and a default image
 * and starts a ThumbnailLoadTask that fetches the image URL and swaps the image in. An optional
 * color theme, set with applyColorScheme, recolors each row.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * @brief 検索結果のアダプタークラス
 */
public class SearchResultAdapter extends BaseAdapter
{
	public CosmeDatabaseHelper dbHelper = null;			///< データベースヘルパ

	private Context context = null;					///< メインコンテキスト
	private LayoutInflater inflater;				///< レイアウト
	private ArrayList items;						///< 検索結果リスト(ArrayList<ProductItem>)
	private ColorTheme theme = null;				///< 行の色 (applyColorScheme で設定)


	/**
	 * コンストラクタ
	 * 
	 * @param context メインコンテキスト
	 * @param dbHelper データベースヘルパ
	 * @param inflater レイアウト
	 */
	public SearchResultAdapter(Context context, CosmeDatabaseHelper dbHelper, LayoutInflater inflater) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.inflater = inflater;
		this.items = new ArrayList<ProductItem>();
	}


	/**
	 * 行の色を設定する (ini_value_color の値)
	 */
	public void applyColorScheme(String colorName) {
		// Looks up the theme by name and redraws the visible rows so the colors apply at once.
		this.theme = new ThemeRepository().findTheme(colorName);
		notifyDataSetChanged();
	}


	/**
	 * 行に色を反映する
	 */
	private void applyTheme(View view) {
		Resources res = view.getResources();
		LinearLayout row = (LinearLayout)view.findViewById(R.id.view_item_web);
		// itemBackground and itemTextColor are resource ids; the background goes on the row layout
		// and the text color on the four text fields.
		row.setBackgroundResource(this.theme.itemBackground);
		int color = res.getColor(this.theme.itemTextColor);
		for (int id : new int[] { R.id.bookName, R.id.sort_number, R.id.etcInfo, R.id.inmode }) {
			((TextView)view.findViewById(id)).setTextColor(color);
		}
	}


	/**
	 * 検索結果リストをクリアする
	 */
	public void clearItems() {
		// No change notification is sent here, so the list view updates only after
		// notifyDataSetChanged.
		items.clear();
	}


	/**
	 * 検索結果リストに要素を追加する
	 * 
	 * @param map 帳簿情報
	 * @param status 帳簿の状態 TRUE:データ存在 FALSE：新規データ
	 * @param bookName 登録済み商品名
	 */
	public void addItem(LinkedHashMap map, Boolean status, String bookName) {
		// status true marks a product that is already registered, which getView shows with the
		// status icon.
		items.add(new ProductItem(map, status, bookName));
	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// アイテム取得
		ProductItem item = (ProductItem)this.getItem(position);

		ProductItemHolder viewHolder;
		// A new row inflates the layout once and caches its child views in a holder stored as the
		// tag; a recycled row reuses that holder instead of looking the views up again.
		if (convertView == null){
			viewHolder = new ProductItemHolder();
			convertView = inflater.inflate(R.layout.view_item_web_search, null);
			viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.WaitBar);
			viewHolder.thumb = (ImageView)convertView.findViewById(R.id.ImageThumb);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.bookName);
			viewHolder.infoText = (TextView)convertView.findViewById(R.id.etcInfo);
			viewHolder.sortNumberText = (TextView)convertView.findViewById(R.id.sort_number);
			viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.status);
			viewHolder.inModeText = (TextView)convertView.findViewById(R.id.inmode);
			viewHolder.shopButton = (ImageButton)convertView.findViewById(R.id.btn_shop);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProductItemHolder)convertView.getTag();
		}

		// No表示
		String no = String.valueOf(position + 1);
		// Numbering starts at 1, so position 0 shows "1".
		viewHolder.sortNumberText.setText(no);

		// 商品名を表示
		LinkedHashMap bookInfo = item.getMap();
		// product_name must be present in the map because toString is called on it; the other
		// fields go through String.valueOf, which turns a missing value into the text null.
		viewHolder.nameText.setText(bookInfo.get("product_name").toString());

		// コメントフィールドにメーカー名・シリーズ名・説明を表示
		String makerName = String.valueOf(bookInfo.get("maker_name"));
		String seriesName = String.valueOf(bookInfo.get("series_name"));
		String msg = String.valueOf(bookInfo.get("caption"));
		// Maker and series share the first line, separated by two full-width spaces, and the
		// caption goes on the second line.
		viewHolder.infoText.setText(makerName + "　　" + seriesName + "\n" + msg);

		// 帳簿情報がある場合はステータスアイコンを表示
		if (item.getStatus()) {
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.statusIcon.setVisibility(View.GONE);
		}

		// 登録済み商品名を表示
		String bookName = item.getBookName();
		viewHolder.inModeText.setText(bookName);

		// サムネイルを表示
		viewHolder.progressBar.setVisibility(View.VISIBLE);
		// The progress bar shows and the image stays hidden until the load task delivers a bitmap.
		viewHolder.thumb.setVisibility(View.GONE);
		viewHolder.shopButton.setTag(item);

		// サムネイルのデフォルトをセット
		viewHolder.thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.noimage));
		
		// 商品画像は別スレッドで設定する。
		try {
			ThumbnailLoadTask task = new ThumbnailLoadTask(this, viewHolder.thumb, viewHolder.progressBar);
			// The row's img_url is passed as the only URL, and the task reads the first element.
			task.execute(new String[]{(String)bookInfo.get("img_url")});
		} catch (Exception e) {
			// If the task cannot be started, the default image is shown in place of the progress
			// bar.
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.thumb.setVisibility(View.VISIBLE);
		}

		// 色の設定があれば行に反映する
		if (this.theme != null) {
			applyTheme(convertView);
		}

		return (convertView);
	}

}
