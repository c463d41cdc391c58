/*
 * Looks up shop offers for one product and returns the one the user picks. The keyword is built
 * from the barcode and product id in the launching Intent. onCreate wires the list, sort spinner
 * and colours, then starts page 1 at once; each startSearch hides the conditions, shows the
 * progress dialog and restarts the single loader. onCreateLoader builds the URL from the page
 * field and the spinner's sort value, and handleResults appends rows, flagging those already in
 * the history table for bookId. onScroll asks for the next page when the end of the list is
 * reached after a full page, and onItemClick sends eight fields back to the caller and finishes.
 */
package com.ixvelio.mycosmehistory;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

// 楽天ショップ検索画面
public class ShopSearchActivity extends android.support.v4.app.FragmentActivity implements
		LoaderManager.LoaderCallbacks,
		AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Built once by showProgress; handleResults dismisses it after every load.
	 */
	private ProgressDialog progressDialog;
	private ItemData selectedItem;

	/**
	 * Constant so it can be the case label in handleResults and onCreateLoader.
	 */
	private final int loaderId = 10;
	/**
	 * Used both as the hits count in the URL and in the paging arithmetic of onScroll, so the two
	 * always agree.
	 */
	private final int pageSize = 30;
	/**
	 * Preference key that keeps the chosen sort value between visits.
	 */
	private final String sortPrefKey = "shop_sort";
	private CosmeDatabaseHelper appDatabase = null;
	private LoaderManager loaderManager = null;
	private ShopItemAdapter resultAdapter;
	/**
	 * Replaced in onCreate by the "id" extra; history lookups are limited to this book.
	 */
	private long bookId = -1;

	private String jancode = "";
	private String productId = "";

	/**
	 * selIndex must lie inside shop_sort_val, so the spinner's entries must be in the same order
	 * as that array.
	 */
	private String getSortValue(int selIndex) {

		String[] vals = getResources().getStringArray(R.array.shop_sort_val);
		return vals[selIndex];
	}

	static SharedPreferences prefs;

	/**
	 * The page sent in the next request; onCreate resets it to 1 and onScroll advances it.
	 */
	int page = 1;
	
	// 検索結果行を追加
	private void addResult(LinkedHashMap map, boolean isInDb) {
		resultAdapter.addItem(map, isInDb);
	}

	// 検索ボタンが押された時
	void startSearch(View v) {

		// 進行表示
		showProgress();
		// キーボードを閉じる
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// When called from onScroll, v is the list view, whose window token serves equally.
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// 検索条件を隠す
		LinearLayout condLayout = (LinearLayout)findViewById(R.id.lay_shopsearch_conditions);
		condLayout.setVisibility(View.GONE);
		// 「一致する商品なし」のメッセージを隠す
		TextView msgText = (TextView)findViewById(R.id.msg_shopsearch_null);
		msgText.setVisibility(View.GONE);

		// 読み込み開始
		loadPage();
	}

	// 設定値を保存
	void savePref(String key, String value) {
		// commit writes the preference synchronously before returning.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// 設定値を取得
	final String readPref(String key) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getString(key, "");
	}

	private void hideConditions() {
		// 検索条件を隠す
		LinearLayout condLayout = (LinearLayout)findViewById(R.id.lay_shopsearch_conditions);
		condLayout.setVisibility(View.GONE);
		// 「一致する商品なし」のメッセージを隠す
		TextView msgText = (TextView)findViewById(R.id.msg_shopsearch_null);
		msgText.setVisibility(View.GONE);
	}

	/**
	 * View参照の解決
	 */
	private void setupList() {

		// データ保持用オブジェクト
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ListView listView = (ListView)findViewById(R.id.search_list);
		resultAdapter = new ShopItemAdapter(this, appDatabase, inflater);
		listView.setAdapter(resultAdapter);

		// Buttonの参照解決とリスナ登録
		int[] buttonIds = {R.id.btn_shopsearch_cancel};
		for (int id : buttonIds) {
			View view = findViewById(id);
			CancelClickListener listener = new CancelClickListener(this);
			view.setOnClickListener(listener);
		}

		// ListViewのリスナ登録
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void setupSortSpinner() {
		// ソート順設定の復帰
		String sortVal = readPref(sortPrefKey);
		// On first use the first sort value is saved as the default.
		if(sortVal.equals("")) {
			String[] vals = getResources().getStringArray(R.array.shop_sort_val);
			sortVal = vals[0];
			savePref(sortPrefKey, sortVal);
		}
		String[] vals = getResources().getStringArray(R.array.shop_sort_val);
		int selIndex = 0;
		// A saved value not found in the array leaves the selection at index 0.
		for(int i = 0; i < vals.length; i++) {
			if(sortVal.equals(vals[i])) {
				selIndex = i;
				break;
			}
		}
		Spinner spnSort = (Spinner)findViewById(R.id.spn_shop_sort_mode);
		spnSort.setSelection(selIndex);
		// リスナ登録
		spnSort.setOnItemSelectedListener(new ShopSortListener(this));
	}

	final String getSortParam() {
		Spinner spnSort = (Spinner)findViewById(R.id.spn_shop_sort_mode);
		// Reads the spinner's current position, so the spinner must be set up before any request
		// is built.
		return getSortValue(spnSort.getSelectedItemPosition());
	}

	private void initDataHolder() {
		appDatabase = new CosmeDatabaseHelper(this);
	}

	private void loadPage() {
		// 検索パラメータの設定
		Bundle args = new Bundle();
		args.putString("page", String.valueOf(page));
		// 新規検索の場合はリストをクリアする
		if(page <= 1) {
			resultAdapter.clearItems();
		}
		// ローダーの読み込み開始
		Loader loader = loaderManager.getLoader(loaderId);
		if(loader != null) {
			loaderManager.destroyLoader(loaderId);
		}
		loaderManager.initLoader(loaderId, args, this);
	}

	// 通信中のメッセージ表示
	private void showProgress() {

		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			String msg = getResources().getString(R.string.msg_searching);
			progressDialog.setMessage(msg);
			
			// ダイアログ外へのタッチを通し、背景は暗くしない
			Window window = progressDialog.getWindow();
			window.setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
		}

		progressDialog.show();
	}

	// サーバからの結果を処理
	public void handleResults(Loader loader, ArrayList resultList) {

		switch(loader.getId()) {
			// 楽天商品検索
			case loaderId : {

				// リストがNullまたは空の場合
				if(resultList == null || resultList.size() <= 0) {
					// Unlike the barcode screen, any non-empty list counts as a result. An empty
					// later page (the total was a multiple of 30) keeps the rows already shown
					// without a message.
					progressDialog.dismiss();
					// The empty-result label and server error toast appear only when nothing has
					// been listed at all.
					if(resultAdapter.getCount() == 0) {
						// 「一致する商品なし」のメッセージを表示
						TextView msgText = (TextView)findViewById(R.id.msg_shopsearch_null);
						msgText.setVisibility(View.VISIBLE);
						// メッセージを表示
						String msg = getResources().getString(R.string.err_shopsearch_server);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				}
				// 一致する商品が取得できた場合
				else {

					// リストに取得した商品情報をセットする
					Iterator iter = resultList.iterator();
					while(iter.hasNext()) {
						LinkedHashMap map = (LinkedHashMap)iter.next();
						// DBに一致するアイテムがあるか確認
						String itemCode = (String)map.get("item_code");
						long id = 0;
						// A missing or empty item_code skips the lookup, so that row is shown as
						// not stored.
						if(itemCode != null && !itemCode.equals("")) {
							id = appDatabase.historyTable.findIdByItemCode(itemCode, bookId);
						}
						boolean isInDb = id != 0;
						addResult(map, isInDb);
					}
					progressDialog.dismiss();
				}
					// 検索条件を表示
					LinearLayout condLayout = (LinearLayout)findViewById(R.id.lay_shopsearch_conditions);
					// The search conditions come back after every load, whether or not it found
					// anything.
					condLayout.setVisibility(View.VISIBLE);
					resultAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void applyColorTheme(String color) {

		ThemeRepository helper = new ThemeRepository();
		ColorTheme cs = helper.findTheme(color);
		Resources res = getResources();

		// Activity背景色
		int colorActivityBack = res.getColor(cs.backgroundColor);
		LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container_shop);
		containerLayout.setBackgroundColor(colorActivityBack);

		// 背景色
		int colorBack = res.getColor(cs.listBackgroundColor);
		LinearLayout layout = (LinearLayout) findViewById(R.id.list_back_shop);
		layout.setBackgroundColor(colorBack);

		// メッセージ文字色
		int colorMsgText = res.getColor(cs.emptyTextColor);
		TextView msgText = (TextView) findViewById(R.id.msg_shopsearch_null);
		msgText.setTextColor(colorMsgText);

		// リストの区切り線
		int colorDivider = res.getColor(cs.dividerColor);
		ColorDrawable d = new ColorDrawable(colorDivider);
		ListView listView = (ListView) findViewById(R.id.search_list);
		listView.setDivider(d);
		// The height is set after setDivider, because setDivider takes its height from the
		// drawable, which a ColorDrawable does not supply.
		listView.setDividerHeight((int)helper.toPixels(1.0f, getApplicationContext()));

		// アダプタへ設定値を渡す
		resultAdapter.applyColorScheme(color);

	}

	/**
	 * メイン処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_search);

		// 受け取ったパラメータを分離
		Bundle extras = getIntent().getExtras();
		// The extras must be present; missing "jancode" or "product_id" give null, which
		// onCreateLoader treats like empty.
		bookId = extras.getLong("id");
		jancode = extras.getString("jancode");
		productId = extras.getString("product_id");

		// 設定データ
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// シングルトン初期化
		loaderManager = getLoaderManager();

		// 検索条件や検索結果を非表示
		hideConditions();

		// DB接続等の初期化
		initDataHolder();
		// initDataHolder must precede setupList because the adapter takes appDatabase.
		setupList();

		// ソートスピナーの設定
		setupSortSpinner();

		// 色を適用
		String colorValue = prefs.getString("ini_value_color", "");
		applyColorTheme(colorValue);

		// 検索開始
		LinearLayout layout = (LinearLayout)findViewById(R.id.container_shop);
		page = 1;
		// The container view is passed only for its window token.
		startSearch(layout);

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		ItemSearchLoader loader = null;

		switch(id) {
			// 楽天商品検索
			case loaderId : {

				// URL文字列を生成
				StringBuilder buf = new StringBuilder();
				// Every query value comes from resources and fields; the loader args are not read
				// here.
				buf.append(getResources().getString(R.string.rakutenUrlShop));
				buf.append("?applicationId=" + getResources().getString(R.string.rakutenApplicationId));
				buf.append("&affiliateId=" + getResources().getString(R.string.rakutenaffiliateId));
				buf.append("&genreId=" + getResources().getString(R.string.rakutenGenreId));
				buf.append("&availability=0");
				buf.append("&field=0");
				buf.append("&carrier=0");
				buf.append("&hits=" + pageSize);
				buf.append("&page=" + page);
				buf.append("&orFlag=1");
				String sort = getSortParam();
				// An empty sort value leaves the sort parameter out of the URL.
				if(!sort.equals("")) {
					String sortVal = "";
					try {
						sortVal = URLEncoder.encode(sort, "UTF-8");
					} catch(Exception e) {}
					buf.append("&sort=" + sortVal);
				}
				String key = "";
				// Joins the non-empty parts with one space: barcode "123" and product id "X1" give
				// "123 X1", sent as "123+X1"; with both empty the keyword is blank.
				if(jancode != null && !jancode.equals("")) {
					key = jancode;
				}
				if(productId != null && !productId.equals("")) {
					if(!key.equals("")) {
						key += " ";
					}
					key += productId;
				}
				String keyVal = "";
				try {
					keyVal = URLEncoder.encode(key, "UTF-8");
				} catch(Exception e) {}
				buf.append("&keyword=" + keyVal);
				String imageSizeVal = prefs.getString("ini_value_image_size", "");
				// An unset image size preference is passed on as an empty string.
				loader = new ItemSearchLoader(this, buf.toString(), ProductSearchParser.TRUE_FLAG, imageSizeVal);
				loader.forceLoad();
				break;
			}
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		handleResults(loader, (ArrayList)result);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/*
	 * メニューボタン定義
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// 詳細情報ボタン
	public void onShopOpenClick(View v) {
		// 選択された商品のリンクを開く
		selectedItem = (ItemData)v.getTag();
		// The tapped view's tag must be an ItemData with an "aff_url" value.
		String url = (String)selectedItem.getValues().get("aff_url");
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	// 検索結果をスクロールしたら最後の項目の時
	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {

		// Example: after page 1 gives 30 rows, 30 / 30 + 1 = 2 and page 1 < 2 with no remainder,
		// so page 2 loads. While it loads, page 2 < 2 fails, so scrolling sends no repeat. If page
		// 2 adds 25 rows, 55 % 30 = 25 stops paging.
		if (totalCount > 0 && (firstVisible + visibleCount >= totalCount)) {
			int resultCount = resultAdapter.getCount();
			int readPagesVal = resultCount / pageSize;
			int nextPageVal = (readPagesVal + 1);
			if(page < nextPageVal) {
				if((resultCount % pageSize) == 0) {
					// 次のページを読み込み
					page++;
					// 検索開始
					startSearch(view);
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 選択された商品のデータを渡す
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {

		// The list position indexes the adapter's rows directly.
		ItemData item = (ItemData)resultAdapter.getItem(pos);
		LinkedHashMap map = item.getValues();
		Bundle bundle = new Bundle();
		ArrayList keys = new ArrayList();
		keys.add("item_code");
		keys.add("item_name");
		keys.add("shop_code");
		keys.add("shop_name");
		keys.add("price");
		keys.add("catchcopy");
		keys.add("caption");
		keys.add("url");
		// 選択行のデータを設定
		for(String key : (String[])keys.toArray(new String[0])) {
			String val = (String)map.get(key);
			bundle.putString(key, val);
		}
		// The launching Intent is returned, so its original id, jancode and product_id extras
		// travel back with the chosen fields.
		Intent intent = getIntent();
		intent.putExtras(bundle);
		// 呼び出し元へ結果を返す
		setResult(RESULT_OK, intent);
		finish();
	}
}
