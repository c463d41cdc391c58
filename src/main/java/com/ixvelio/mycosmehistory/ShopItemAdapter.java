/*
 * Feeds shop search results to a list view. Callers add each result map with addItem, paired with
 * a registered flag, and getView draws one row from it. Rows keep a ShopItemHolder in the view
 * tag, so a recycled view skips the lookups. Each thumbnail is fetched by an ImageLoadTask keyed
 * on the URL stored in the thumbnail's tag, with a progress bar shown until it loads.
 * applyColorScheme looks up a theme by name and redraws, and from then on every row is recolored.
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ShopItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	// 🔧 쉽사검색 호스트
	public CosmeDatabaseHelper dbHelper = null;
	
	// 현황정보
	private ArrayList items;

	// コンテナカラー変更クラス
	private String colorName;
	/**
	 * Stays null until applyColorScheme finds a theme; applyTheme is only called when it is set.
	 */
	private ColorTheme theme = null;
	/**
	 * Used only by applyColorScheme to turn colorName into theme.
	 */
	private ThemeRepository themeRepository;
	
	/**
	 * ★ 생성자
	 * 
	 * @param context
	 * @param dbHelper
	 * @param inflater
	 */
	public ShopItemAdapter(Context context, CosmeDatabaseHelper dbHelper, LayoutInflater inflater) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.inflater = inflater;
		// 구입후보아이템기억
		items = new ArrayList();
		
		// テーマ管理クラスのインスタンス作成
		this.themeRepository = new ThemeRepository();
	}
	
	/**
	 * ★ 데이터 클리어
	 */
	public void clearItems() {
		// Does not call notifyDataSetChanged, so the caller must refresh the list.
		this.items.clear();
	}
	
	/**
	 * ★ コンテナーのカラー変更
	 */
	public void applyTheme(View view) {
		// Requires theme to be non-null.
		Resources res = view.getResources();
		LinearLayout item = (LinearLayout) view.findViewById(R.id.view_item_shop);
		item.setBackgroundResource(this.theme.itemBackground);
		
		// itemTextColor is a color resource id, resolved once and applied to all four text views
		// below.
		int color = res.getColor(this.theme.itemTextColor);
		
		TextView text = (TextView) view.findViewById(R.id.bookName);
		text.setTextColor(color);
		text = (TextView) view.findViewById(R.id.sort_number);
		text.setTextColor(color);
		text = (TextView) view.findViewById(R.id.etcInfo);
		text.setTextColor(color);
		text = (TextView) view.findViewById(R.id.etcExp);
		text.setTextColor(color);
	}
	
	/**
	 * ★ 관련정보 세트
	 * @param colorName 
	 */
	public void applyColorScheme(String colorName) {
		this.colorName = colorName;
		// テーマを取得
		if (this.themeRepository != null) {
			this.theme = this.themeRepository.findTheme(this.colorName);
		}
		// Redraws the visible rows so the new theme shows at once.
		notifyDataSetChanged();
	}

	/**
	 * ★ 보유등록후보아이템
	 * 
	 * @param values
	 * @param isInDb
	 */
	public void addItem(LinkedHashMap values, Boolean isInDb) {
		// Like clearItems, this does not notify the list view.
		this.items.add(new ItemData(values, isInDb));
	}

	/**
	 * ★ 등록후보아이템수
	 */
	public int getCount() {
		return this.items.size();
	}

	/**
	 * ★ 아이템 취득
	 */
	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is cleared and refilled.
		return position;
	}

	/**
	 * ★ ViewAdapter
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// ➕ Holder作成
		ShopItemHolder holder;
		ItemData bd = (ItemData)this.getItem(position);
		
		if (view == null) {
			holder = new ShopItemHolder();
			// ➕ Viewを作成
			view = inflater.inflate(R.layout.view_item_shop_search, null);
			
			// ➕ インフレートしたvalを紐付け
			holder.waitBar = (ProgressBar) view.findViewById(R.id.WaitBar);
			holder.thumb = (ImageView) view.findViewById(R.id.ImageThumb);
			holder.name = (TextView) view.findViewById(R.id.bookName);
			holder.info = (TextView) view.findViewById(R.id.etcInfo);
			holder.expText = (TextView) view.findViewById(R.id.etcExp);
			holder.sortNumber = (TextView) view.findViewById(R.id.sort_number);
			holder.status = (ImageView) view.findViewById(R.id.status);
			holder.shopButton = (ImageButton) view.findViewById(R.id.btn_shop_shop);
			// ➕ Holderをセット
			view.setTag(holder);
		} else {
			// ➕ Holderを再利用
			holder = (ShopItemHolder) view.getTag();
		}
		
		// ➕ 순번표시
		String number = String.valueOf(position + 1);
		holder.sortNumber.setText(number);
		LinkedHashMap values = bd.getValues();
		StringBuilder sbMaker = new StringBuilder();

		// ➕ 가격표시
		String priceStr = (String)values.get("price"); 
		// An empty price skips the label; a non-integer string throws NumberFormatException out of
		// getView. For "1980", an English locale formats it as "1,980".
		if (priceStr.length() > 0) {
			int price = Integer.parseInt(priceStr);
			String displayPrice = NumberFormat.getNumberInstance().format(price);
			sbMaker.append(view.getResources().getString(R.string.txt_shopsearch_price));
			sbMaker.append(displayPrice);
		}
		// ➕ 샵명
		sbMaker.append("　");
		// The full-width space is appended even without a price, so the shop name then starts with
		// it.
		sbMaker.append(values.get("shop_name"));
		
		// ➕ 値段＋ショップ名
		holder.name.setText(sbMaker.toString());

		// ➕📚 상세설명
		sbMaker.setLength(0);
		// item_name must be present or toString throws; a missing catchcopy or caption is appended
		// as "null".
		sbMaker.append(values.get("item_name").toString())
			.append("\n")
			.append(values.get("catchcopy"))
			.append("\n")
			.append(values.get("caption"));
		holder.expText.setText(sbMaker.toString());

		// ➕ 在庫状態
		if (bd.isInDb()) {
			holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.GONE);
		}

		// ➕📚 프로그래스바 표시
		holder.waitBar.setVisibility(View.VISIBLE);
		// Each row resets to the placeholder and a visible progress bar, because a recycled view
		// may still show the previous row's picture.
		holder.thumb.setVisibility(View.GONE);
		holder.thumb.setImageDrawable(this.context.getResources().getDrawable(R.drawable.noimage));
		try {
			String url = (String)values.get("img_url");
			// ImageLoadTask compares this tag when it finishes, so a view recycled for another URL
			// ignores the late bitmap.
			holder.thumb.setTag(url);
			// A null URL throws here and falls into the catch, which shows the placeholder just
			// like an empty URL.
			if (url.equals("")) {
				// 📝 프로그래스바 제거
				holder.waitBar.setVisibility(View.GONE);
				holder.thumb.setVisibility(View.VISIBLE);
			} else {
				ImageLoadTask task = new ImageLoadTask(this, holder.thumb, holder.waitBar);
				// A new task starts on every getView call, even when the same row is redrawn.
				task.execute(new String[]{url});
			}
		} catch (Exception e) {
			// 📝 프로그래스바 제거
			holder.waitBar.setVisibility(View.GONE);
			holder.thumb.setVisibility(View.VISIBLE);
		}
		
		// ➕ ショップボタンにアイテムをセット
		holder.shopButton.setTag(bd);

		if (this.theme != null) {
			// ➕再設定
			applyTheme(view);
		}
		// ➕ progrss bar에도
		holder.waitBar.setTag(bd);

		return view;
	}
}
