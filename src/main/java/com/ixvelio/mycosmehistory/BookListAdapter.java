/*
 * Loads cosmetic records that match a search clause into an in-memory list of BookItem rows and
 * binds them to list row views. loadItems builds the SQL from the caller's clause, an optional
 * memo subquery and the saved sort order, then decodes each thumbnail and fills items. getView
 * reads that list, and for rows whose kind is not 0 it also looks up a folder name. The clause and
 * its arguments are kept so that reload can run the same search again. Mode 0 shows rows plainly,
 * and mode 1 marks selected rows and swaps the activity's buttons. A theme set through
 * applyColorScheme recolours every row bound after it.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * コスメデータ検索結果の一覧表示用アダプター
 */

public class BookListAdapter extends BaseAdapter {
	/**
	 * Raw list of BookItem objects, rebuilt by loadItems. getItems returns this same instance, so
	 * the delete task walks and clears selection flags on the rows shown here.
	 */
	private ArrayList items; // 一覧表示項目
	private LayoutInflater inflater;
	private Context context;
	public CosmeDatabaseHelper database = null;
	private ThemeRepository themeLoader; // テーマ一覧読み込みクラス
	public ItemSelection itemCache = null; // 編集用の編集選択行インデックスのキャッシュクラス
	/**
	 * Never reassigned in this class, so setMode and refreshCache always pass -2 to
	 * itemCache.setItems.
	 */
	private long selectedId = -2; // 選択キャッシュ用のID
	private String colorName; // テーマ取得用のキーワード
	/**
	 * 0 is normal mode and 1 is selection mode. getView draws the select line only when this is 1.
	 */
	private int selectionMode = 0; // 表示モード フラグ


	private ColorTheme theme = null; // テーマ
	private SortPreferences sortHelper; // 並び順設定の読み込み用
	private String searchWhere; // 再読み込み用のWHERE句文字列
	private String[] searchArgs; // 再読み込み用のWHERE句の引数


	public BookListAdapter(Context context_in, CosmeDatabaseHelper database, LayoutInflater inflater_in) {
		context = context_in;
		this.database = database;
		inflater = inflater_in;
		themeLoader = new ThemeRepository();
		items = new ArrayList();
		itemCache = new ItemSelection();
		sortHelper = new SortPreferences(context_in);
	}

	/**
	 * コスメデータ選択モードの表示、非表示切替処理 呼び出し先のActivityで使用
	 * 
	 * @param activity
	 *            Activity
	 * @param normalMode
	 *            boolean true:通常モード
	 */
	private void setMultiSelectVisible(Activity activity, boolean normalMode) {
		// These defaults are for selection mode: the single multi-select button is hidden and the
		// row of selection buttons is shown. normalMode swaps the two.
		int multiSelectButtonVisibility = View.GONE;
		int selectionButtonsVisibility = View.VISIBLE;
		//
		if (normalMode) {
			multiSelectButtonVisibility = View.VISIBLE;
			selectionButtonsVisibility = View.GONE;
		}
		// 通常モード
		Button btnselect = (Button) activity.findViewById(R.id.btn_syssearch_u_multi_select);
		btnselect.setVisibility(multiSelectButtonVisibility);

		// 選択モード
		HorizontalScrollView h = (HorizontalScrollView) activity.findViewById(R.id.buttons_syssearch_multi);
		h.setVisibility(selectionButtonsVisibility);

	}

	/**
	 * コスメデータ検索結果を表示用リストに取得 Activity用のインターフェースとしてpublic
	 * 
	 * @param where
	 *            String
	 * @param mode
	 *            Integer
	 */
	public int loadItems(String where, Integer mode, String args[]) {
		int cnt = 0;
		StringBuilder wstr = new StringBuilder();
		String query = "";

		items.clear();
		// Maps each column name to its cursor index, so every getX call below depends on
		// buildSelectAllQuery returning the columns this map describes.
		LinkedHashMap indexMap = database.bookTable.getColumnIndexMap();
		SQLiteDatabase db = null;
		// 並び順設定の同期
		sortHelper.ensureLoaded();

		// データ取得
		try {
			db = database.getReadableDatabase();
		} catch (Exception ee) {
			// items is already cleared at this point, so a database that cannot be opened leaves
			// an empty list and a count of 0.
			return cnt;
		}
		//
		// クエリの構築
		//
		if (where.length() > 0)
			wstr.append(where);
		// A positive mode adds a subquery that keeps only cosmetics with a history memo containing
		// one argument. "?" plus the mode gives an SQLite numbered parameter: for example, mode 2
		// yields "?2", which binds args[1], so the memo text must sit at that index in args.
		if (mode > 0) {
			if (wstr.length() > 0)
				wstr.append(" and ");
			wstr.append("_id IN ");
			wstr.append("(SELECT cosme_id FROM " + database.historyTable.TABLE_NAME + " WHERE memo LIKE '%' || ?" + mode.toString() + " || '%' GROUP BY cosme_id)");
		}
		// Kept for reload, which reruns this clause with mode 0 and the same arguments.
		searchWhere = wstr.toString(); // 引数用クエリ文字列保持
		searchArgs = args;
		// The sort clause comes from the preferences synced by ensureLoaded above, so a changed
		// sort order takes effect on the next load or reload.
		query = database.bookTable.buildSelectAllQuery() + " WHERE " + wstr.toString() + " ORDER BY " + sortHelper.buildOrderClause();

		//
		// クエリ実行と結果の取得
		Cursor cs = null;
		try {
			cs = db.rawQuery(query, args);
			while (cs.moveToNext()) {
				long uid = cs.getLong((Integer) indexMap.get("_id"));
				long parent_id = cs.getLong((Integer) indexMap.get("parent_id"));
				String title = cs.getString((Integer) indexMap.get("product_name"));
				String latest_date = cs.getString((Integer) indexMap.get("c_dtm"));

				// 画像サムネイルの取得
				Bitmap img = null;
				byte[] dbImg = cs.getBlob((Integer) indexMap.get("img"));

				// A null or zero-length blob leaves the thumbnail null, and getView then shows the
				// noimage drawable.
				if (dbImg == null) {
					img = null;
				} else if (dbImg.length == 0) {
					img = null;
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();

					// decodeByteArray returns null for bytes it cannot decode, which falls back to
					// the same placeholder.
					img = BitmapFactory.decodeByteArray(dbImg, 0, dbImg.length, options);
				}
				cnt++;
				BookInfo info = new BookInfo();
				info.thumbnail = img; // サムネイル
				info.productName = cs.getString((Integer) indexMap.get("product_name")); // 商品名
				info.productKana = cs.getString((Integer) indexMap.get("product_kana")); // 商品名(よみ)
				info.jan = cs.getString((Integer) indexMap.get("jan")); // JANコード
				info.makerName = cs.getString((Integer) indexMap.get("maker_name")); // メーカ
				info.makerKana = cs.getString((Integer) indexMap.get("maker_kana")); // メーカ(よみ)
				info.seriesName = cs.getString((Integer) indexMap.get("series_name")); // シリーズ名
				info.seriesKana = cs.getString((Integer) indexMap.get("series_kana")); // シリーズ名(よみ)
				info.releaseDate = cs.getString((Integer) indexMap.get("release_date")); // 発売日
				info.caption = cs.getString((Integer) indexMap.get("caption")); // キャプション
				info.affiliateUrl = cs.getString((Integer) indexMap.get("aff_url"));
				info.inmode = cs.getString((Integer) indexMap.get("inmode")); // 入手経路
				info.buyDate = cs.getString((Integer) indexMap.get("bdate")); // 購入日
				info.rate = cs.getFloat((Integer) indexMap.get("rate")); // 評価
				// Kind 1 marks a cosmetic row. getView fills in the details only for a kind other
				// than 0, and DeleteTask deletes rows of that kind from the cosmetics table.
				BookItem item = new BookItem(1, uid, parent_id, title, 0, latest_date, 0, info);
				items.add(item);
			}
			cs.close();
			notifyDataSetChanged();
		} catch (Exception ee) {
			// Any failure during the query or the reads is shown as a toast. Rows added before the
			// failure stay in items and are included in cnt.
			Toast.makeText(context, ee.toString(), Toast.LENGTH_LONG).show();
		} finally {
			// The database is closed on success and on failure alike.
			db.close();
		}
		return cnt;
	}

	/**
	 * リストデータ取得 Activity用のインターフェースとしてpublic
	 * 
	 */
	public ArrayList getItems() {
		return items;
	}

	/**
	 * 表示モードのセット 0:通常モード 1:選択モード
	 * 
	 * @param mode
	 *            Integer
	 */
	public void setMode(int mode) {
		//
		if (mode == 1) {
			// 選択モード
			itemCache.setItems(selectedId, items);
		}
		selectionMode = mode;
		// Only mode 0 counts as normal for the buttons. Any other value shows the selection
		// buttons.
		setMultiSelectVisible(getActivity(), mode == 0);
		notifyDataSetChanged();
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
		// The position is used as the id, so ids follow list order and are not record ids.
		return position;
	}

	/**
	 * Reads fields of theme, so it needs a theme to be set. getView calls it only after checking
	 * for null.
	 */
	public void applyTheme(View v) {
		Resources res = v.getResources();
		// LinearLayout
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.view_item_main);
		layout.setBackgroundResource(theme.itemBackground);
		// 選択ライン
		int colorR = res.getColor(theme.selectLineColor);
		TextView tx = (TextView) v.findViewById(R.id.select_line_main);
		tx.setBackgroundColor(colorR);
		// テキストカラー
		colorR = res.getColor(theme.itemTextColor);
		// These five text views take the item text colour. The select line gets its own background
		// and text colours.
		int[] t_num = new int[] { R.id.bookName, R.id.etcInfo, R.id.includeFile,R.id.datetimeText,R.id.bdateText};
		for (int i : t_num) {
			tx = (TextView) v.findViewById(i);
			tx.setTextColor(colorR);
		}
		// 選択ラインテキスト
		colorR = res.getColor(theme.selectLineTextColor);
		tx = (TextView) v.findViewById(R.id.select_line_main);
		tx.setTextColor(colorR);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookItemHolder holder;
		//
		BookItem item = (BookItem) getItem(position);

		// A new row is inflated and its holder is filled only once. Recycled views reuse the
		// holder stored in their tag.
		if (view == null) {
			holder = new BookItemHolder();
			view = inflater.inflate(R.layout.view_item_main, null);
			//
			holder.thumbnail = (ImageView) view.findViewById(R.id.small_img);
			holder.title = (TextView) view.findViewById(R.id.bookName);
			holder.info = (TextView) view.findViewById(R.id.etcInfo);
			holder.fileInfo = (TextView) view.findViewById(R.id.includeFile);
			holder.rating = (RatingBar) view.findViewById(R.id.mainRating);
			holder.bookDate = (TextView)view.findViewById(R.id.bdateText);
			holder.dateTime = (TextView) view.findViewById(R.id.datetimeText);
			holder.detailButton = (Button) view.findViewById(R.id.btn_detail);
			view.setTag(holder);
		} else {
			holder = (BookItemHolder) view.getTag();
		}
		TextView tv = (TextView) view.findViewById(R.id.select_line_main);
		// The select line shows only in selection mode and only for selected rows. Every other
		// case hides it.
		if (this.selectionMode == 1) {
			if (item.isSelected()) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		} else {
			tv.setVisibility(View.GONE);
		}
		holder.thumbnail.setPadding(0, holder.thumbnail.getPaddingTop(), holder.thumbnail.getPaddingRight(), holder.thumbnail.getPaddingBottom());
		holder.title.setText(item.getName());
		holder.detailButton.setVisibility(View.GONE); // 詳細ボタン非表示
		// 付属データ
		if (item.getKind() != 0) {
			BookInfo info = item.getInfo();
			// メーカ
			StringBuilder strInfo = new StringBuilder();
			if (info.makerName == null || info.makerName.equals("")) {
				strInfo.append("");
			} else {
				strInfo.append(info.makerName);
			}
			// Two ideographic spaces separate maker from series, and a missing value adds nothing.
			// For example, maker "A" with no series gives "A", two spaces, a newline, then the
			// bracketed folder name.
			strInfo.append("\u3000\u3000");
			// シリーズ
			if (info.seriesName == null || info.seriesName.equals("")) {
				strInfo.append("");
			} else {
				strInfo.append(info.seriesName);
			}
			strInfo.append("\n");

			// The parent id is looked up as a folder name in the database on every bind.
			strInfo.append("　[ " + database.folderTable.getName(item.getParentId()) + " ]");
			holder.info.setText(strInfo.toString());
			// 入手経路、購入日、評価のセット
			holder.fileInfo.setText(info.inmode);
			holder.bookDate.setText(info.buyDate);
			holder.rating.setVisibility(View.VISIBLE);
			holder.rating.setRating(info.rate);
			// サムネイル
			Bitmap img = info.thumbnail;
			if (img == null) {
				holder.thumbnail.setImageResource(R.drawable.noimage);
			} else {
				holder.thumbnail.setImageBitmap(img);
			}
		}
		holder.dateTime.setText(item.getText());
		//
		if (this.theme != null) {
			applyTheme(view);
		}

		return view;
	}

	/**
	 * テーマのセット
	 * 
	 * @param colorName
	 *            String
	 */
	public void applyColorScheme(String colorName) {
		this.colorName = colorName;
		if (themeLoader != null) {
			// The theme is picked by colour name; while it is null, rows keep the layout's default
			// colors.
			theme = themeLoader.findTheme(colorName);
		}
		// Redraws so that every visible row is bound again and picks up the new theme.
		notifyDataSetChanged();
	}

	public Activity getActivity() {
		// Assumes the adapter was built with an Activity as its context. setMode depends on this
		// cast.
		return (Activity) context;
	}

	/**
	 * 選択されているItemが存在しているか否かを返す。
	 * 
	 * @return Boolean
	 */
	public Boolean hasChecked() {
		// Stops at the first selected row, while countChecked walks the whole list.
		boolean found = false;
		//
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			BookItem item = (BookItem) iter.next();
			if (item.isSelected()) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * チェックがついているItemをカウントする。
	 * 
	 * @return Integer
	 */
	public int countChecked() {
		// DeleteTask uses this count as the progress dialog's maximum before deleting.
		int cnt = 0;
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			BookItem item = (BookItem) iter.next();
			if (item.isSelected()) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * 選択後のTable内に保持しているリストを返す。
	 * 
	 * @return ArrayList
	 */
	public ArrayList getCachedItems() {
		return itemCache.getItems();
	}

	/**
	 * 選択状態のキャッシュを現在の一覧で更新する
	 * 
	 * @return Integer
	 */
	public int refreshCache() {
		// Rebuilds the cache from the current list and returns whatever the cache's setItems
		// returns.
		return itemCache.setItems(selectedId, items);
	}

	/**
	 * 選択モードの呼び出し
	 * 
	 * @return Integer
	 */
	public int getMode() {
		return selectionMode;
	}

	/**
	 * 保持しているWHERE句で再検索してリストを再描画
	 * 
	 * @return Integer
	 */
	public int reload() {
		int ret = 0;
		// Passes mode 0 because any memo subquery is already part of searchWhere. The stored args
		// are reused unchanged, so a "?N" parameter still binds the same value.
		ret = loadItems(searchWhere, 0, searchArgs);
		notifyDataSetChanged();
		return ret;
	}
}
