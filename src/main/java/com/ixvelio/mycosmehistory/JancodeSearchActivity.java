/*
 * Searches a remote product service with a typed keyword and lists the matches, marking those
 * already stored in the local book table. startSearch checks the keyword length, then runSearch
 * packs the request settings into a Bundle and restarts the single loader. onCreateLoader builds
 * the request URL, and onLoadFinished passes the rows to handleResults, which looks each row up in
 * the database and fills resultAdapter. Tapping a thumbnail either offers update, delete and
 * ignore choices for a stored book or opens BookInputActivity with the row's fields.
 * onActivityResult then marks the row and collects the saved ids for the caller.
 */
package com.ixvelio.mycosmehistory;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JancodeSearchActivity extends android.support.v4.app.FragmentActivity implements
		LoaderManager.LoaderCallbacks,
		EditTextListener,
		ThumbClickCallback {

	/**
	 * Created once by showProgress and reused for every search; handleResults dismisses it, so a
	 * search must show it before its results arrive.
	 */
	private ProgressDialog progressDialog;
	private ProductItem selectedProduct;
	/**
	 * Shared by thumbnail taps and openBookInput, so onActivityResult handles both launches of
	 * BookInputActivity the same way.
	 */
	private final int bookRequestCode = 11;

	/**
	 * A final int with a constant initializer, so it can serve as the case label in handleResults
	 * and onCreateLoader; making it non-constant would break those switches.
	 */
	private final int loaderId = 10;
	private final int pageSize = 30;
	CosmeDatabaseHelper appDatabase = null;
	private LoaderManager loaderManager = null;
	/**
	 * Replaced in onCreate by the caller's "parent_id" extra, which becomes 0 if that extra is
	 * absent; it is forwarded to BookInputActivity for new records.
	 */
	private long parentId = -3;
	/**
	 * Grows by one id per successful save and is returned whole as "saved_ids", so the caller sees
	 * every book saved during this screen's life.
	 */
	private ArrayList savedIds = new ArrayList();

	SearchResultAdapter resultAdapter;
	static SharedPreferences prefs;

	int page = 1;
	private String makerName = "";

	/**
	 * Set by onThumbClick just before showExistingDialog, so the dialog listener can tell which
	 * stored book the chosen action applies to.
	 */
	long existingBookId = -1;
	long deleteBookId = -1;
	/**
	 * Set on each thumbnail tap; onActivityResult uses it to find the row to mark as saved, so it
	 * must still match the adapter when the result returns.
	 */
	int selectedPosition = -1;
	/**
	 * Built at construction with this activity, and reused by every existing-book dialog.
	 */
	DialogInterface.OnClickListener existingDialogListener = new JancodeSearchDialogListener(this);

	private void initPlaceholder() {
	}

	private void initExtras() {

	}

	/**
	 * Creates the database helper and the adapter; setupListeners depends on resultAdapter, so
	 * this must run first.
	 */
	private void setupAdapter() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appDatabase = new CosmeDatabaseHelper(this);
		resultAdapter = new SearchResultAdapter(this, appDatabase, inflater);
		final ListView listView = (ListView)findViewById(R.id.search_list);
		listView.setAdapter(resultAdapter);
	}

	/**
	 * View参照の解決
	 */
	private void setupListeners() {

		// Buttonの参照解決とリスナ登録
		int[] buttonIds = {R.id.btn_jancode_search_start, R.id.btn_jancode_search_cancel};
		// Both the start and cancel buttons get their own JancodeButtonListener bound to this
		// activity, which tells them apart.
		for (int id : buttonIds) {
			View view = findViewById(id);
			view.setOnClickListener(new JancodeButtonListener(this));
		}

		// ListViewのリスナ登録
		final ListView listView = (ListView)findViewById(R.id.search_list);
		// The listener holds the same adapter the list shows, and reports thumbnail taps back
		// through onThumbClick.
		ItemClickListener listener = new ItemClickListener(resultAdapter);
		listView.setOnItemClickListener(listener);
		listener.setThumbClickListener(this);

		// テキストにフォーカスが当たったら、入力ボタンを制御
		int[] editIds = {R.id.txt_jancode_search_text};
		for (int id : editIds) {
			EditText edit = (EditText)findViewById(id);
			// Each watcher calls back onEditTextFocused and onEditTextChanged, which hide or show
			// the matching clear button.
			new ClearButtonWatcher(edit).setListener(this);
		}

	}

	// 検索開始ボタンが押された時
	// v : 入力がされたビューの参照
	void startSearch(View v) {

		// テキスト項目の取得
		EditText edit = (EditText)findViewById(R.id.txt_jancode_search_text);
		String keyword = edit.getText().toString();
		// 項目間チェック
		boolean canStart = true;
		String msg = "";
		// キーワード可否チェック
		int barcodeMin = Integer.parseInt(getResources().getString(R.string.barcode_len));
		// The minimum length comes from a string resource parsed as an int. A shorter keyword,
		// including an empty one, shows a toast and starts nothing.
		if(keyword.length() < barcodeMin) {
			msg = getResources().getString(R.string.msg_jancode_search_noinput);
			canStart = false;
		}

		// 開始可の時
		if(canStart) {
			// 進行表示
			showProgress();
			// キーボードを閉じる
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The search button's window token is used, so v must be a view attached to this
			// window.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// 「一致する商品なし」のメッセージを隠す
			TextView msgText = (TextView)findViewById(R.id.msg_jancode_search_null);
			msgText.setVisibility(View.GONE);
			// 読み込み開始
			runSearch(keyword);
		}

		// 不可の時
		else {
			// 警告文を表示
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	// 入力ボタンの表示制御
	private void setClearButtonVisibility(EditText text, int v) {

		// Stays 0 for any text field without a matching clear button, and the check below then
		// skips it.
		int id = 0;

		switch(text.getId()) {

			case R.id.txt_jancode_search_text :
				id = R.id.btn_jancode_clear_search_text;
				break;
		}

		if(id != 0) {
			ImageButton btn = (ImageButton)findViewById(id);
			btn.setVisibility(v);
		}
	}

	// 削除確認ダイアログを表示
	void showDeleteDialog(long id) {

		// Stored so the positive button's listener, which receives this activity, can act on the
		// book named in the message.
		deleteBookId = id;
		String bookName = resultAdapter.dbHelper.bookTable.getProductName(id);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.title_book_delete));
		builder.setIcon(R.drawable.caution);
		builder.setMessage("[" + bookName + "] " +
			getResources().getString(R.string.msg_book_delete_1) + "\n" +
			getResources().getString(R.string.msg_book_delete_2));
		builder.setPositiveButton(getResources().getString(R.string.btn_book_delete_ok),
			new JancodeDeleteListener(this));
		builder.setNegativeButton(getResources().getString(R.string.btn_book_delete_cancel), null);
		builder.show();
	}

	// 検索対象のキーワードを設定
	private void runSearch(String keyword) {

		// 検索パラメータの設定
		Bundle args = new Bundle();
		args.putString("rakutenUrlProduct", getResources().getString(R.string.rakutenUrlProduct));
		args.putString("applicationId", getResources().getString(R.string.rakutenApplicationId));
		args.putString("genreId",getResources().getString(R.string.rakutenGenreId));
		args.putString("affiliateId", getResources().getString(R.string.rakutenaffiliateId));
		args.putString("page", String.valueOf(page));
		args.putString("sch_name", "keyword");
		args.putString("sch_string", keyword);
		// 結果リストをクリア
		resultAdapter.clearItems();
		// initLoader reuses an existing loader with the same id and ignores new args, so the old
		// one is destroyed first to make the new keyword take effect.
		Loader loader = loaderManager.getLoader(loaderId);
		if(loader != null) {
			loaderManager.destroyLoader(loaderId);
		}
		loaderManager.initLoader(loaderId, args, this);

	}

	// 検索結果を追加
	private void addResult(LinkedHashMap map, Boolean isInDb, String bookName) {
		resultAdapter.addItem(map, isInDb, bookName);
	}

	private void showProgress() {

		// The first call builds and configures the dialog; later calls only show it again.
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

	public void showExistingDialog(long id) {

		String bookName = resultAdapter.dbHelper.bookTable.getProductName(id);
		String msg = "[" + bookName + "]\n" + 
			getResources().getString(R.string.msg_book_exist);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// メッセージの設定
		builder.setTitle(msg);

		// ボタンの設定
		ArrayList btnList = new ArrayList();
		btnList.add(getResources().getString(R.string.book_exist_update));
		btnList.add(getResources().getString(R.string.book_exist_delete));
		btnList.add(getResources().getString(R.string.book_exist_ignore));
		String[] btns = (String[])btnList.toArray(new String[0]);
		// Items are offered in the order update, delete, ignore, and the listener receives the
		// tapped index, so this order must match what it expects.
		builder.setItems(btns, existingDialogListener);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	public void handleResults(Loader loader, ArrayList resultList) {

		switch(loader.getId()) {
			case loaderId : {

				// リストがNullまたは件数不足の場合
				if(resultList == null || resultList.size() <= 1) {
					progressDialog.dismiss();
					// 「一致する商品なし」のメッセージを表示
					TextView msgText = (TextView)findViewById(R.id.msg_jancode_search_null);
					msgText.setVisibility(View.VISIBLE);
					// メッセージを表示
					String msg = getResources().getString(R.string.err_jancode_search_server);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				// 一致する商品が取得できた場合
				else {

					for(Object row : resultList) {

						// 項目が複数ある行のみ
						LinkedHashMap map = (LinkedHashMap)row;
						// Rows holding a single field are skipped, so only rows with more than one
						// key are listed.
						if(map.size() > 1) {
							String jan = (String)map.get("jan");
							String productId = (String)map.get("product_id");
							// DBで一致する書籍を検索
							long id = appDatabase.bookTable.findDuplicateId(jan, productId, -1);
							// findDuplicateId returning 0 means no matching book. The book name is looked
							// up only for a real id.
							String bookName = (id == 0) ? "" : appDatabase.bookTable.getProductName(id);
							addResult(map, (id != 0), bookName);
						}
					}
					// Dismissed only after every row is added; the change notice below redraws the
					// list in both branches.
					progressDialog.dismiss();
				}
				resultAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onEditTextFocused(EditText text) {
		setClearButtonVisibility(text, View.GONE);
	}

	@Override
	public void onEditTextChanged(EditText text) {
		setClearButtonVisibility(text, View.VISIBLE);
	}

	/**
	 * Opens an already stored book by its own id and parent id, using the same request code as new
	 * entries.
	 */
	public void openBookInput(BookItem item) {
		final long bookId = item.getId();
		// 選択された商品を書籍入力画面に表示
		Intent intent = new Intent(this, BookInputActivity.class);
		intent.putExtra("id", bookId);
		intent.putExtra("parent_id", item.getParentId());
		startActivityForResult(intent, bookRequestCode);
	}

	// サムネイル画像ボタンクリック
	@Override
	public void onThumbClick(ProductItem item, int position, Bitmap thumbBmp) {
		
		selectedPosition = position;
		
		// DBに既に存在する場合は確認ダイアログを表示
		LinkedHashMap map = item.getMap();
		String jan = (String)map.get("jan");
		String productId = (String)map.get("product_id");
		long id = appDatabase.bookTable.findDuplicateId(jan, productId, -1);
		// Only a positive id counts as a stored book here; 0 or a negative return is treated as
		// new.
		if(id > 0) {
			existingBookId = id;
			showExistingDialog(id);
		}
		// 新規として書籍入力画面へ渡す
		else {
			// An id of -3 is the value this class sends when no stored book exists yet.
			long newRecord = -3;
			// 選択された商品を書籍入力画面に表示
			Intent intent = new Intent(this, BookInputActivity.class);
			intent.putExtra("id", newRecord);
			intent.putExtra("parent_id", parentId);
			// 選択行の商品情報を受け渡し
			Iterator iter = item.getMap().entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				String key = (String)e.getKey();
				String value = (String)e.getValue();
				intent.putExtra(key, value);
			}
			// サムネイル画像を受け渡し
			intent.putExtra("img", thumbBmp);
			startActivityForResult(intent, bookRequestCode);
		}
	}

	// サムネイル画像詳細情報ボタンクリック
	public void onShopOpenClick(View v) {
		// 選択された商品のリンクを開く
		selectedProduct = (ProductItem)v.getTag();
		// The clicked view's tag must be a ProductItem whose map has an "aff_url" entry; the link
		// is opened by whatever app handles ACTION_VIEW.
		String url = (String)selectedProduct.getMap().get("aff_url");
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	// 結果を受け取る
	@Override
	protected void onActivityResult(int req, int res, Intent data) {

		String msg = "";

		if(req == bookRequestCode) {

			switch(res) {

				case 1 :
					// Result 1 means saved: the new id is read with 0 as default, and the row at
					// selectedPosition is marked and given the stored name.
					long bookId = data.getLongExtra("id", 0);
					ProductItem item = (ProductItem)resultAdapter.getItem(selectedPosition);
					item.setStatus(true);
					String bookName = appDatabase.bookTable.getProductName(bookId);
					item.setBookName(bookName);
					resultAdapter.notifyDataSetChanged();
					msg = getResources().getString(R.string.msg_book_saved);
					savedIds.add(bookId);
					Intent pIntent = getIntent();
					// The launching Intent is reused as the result, so its original extras go back
					// to the caller along with the growing saved_ids list.
					pIntent.putExtra("saved_ids", savedIds);
					setResult(1, pIntent);
					break;

				case -1 :
					msg = getResources().getString(R.string.msg_book_save_cancel);
					break;

				case -2 :
					resultAdapter.notifyDataSetChanged();
					msg = getResources().getString(R.string.err_book_saving);
					break;

				case 2 :
					msg = getResources().getString(R.string.msg_book_deleted);
					break;

			}

			// Any result code other than 1, -1, -2 and 2 leaves msg empty and shows no toast.
			if(msg.length() > 0) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}

		}

	}

	// クリアボタン
	public void onClearJancodeClick(View v) {

		EditText text = (EditText)findViewById(R.id.txt_jancode_search_text);
		text.setText("");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jancode_search);

		// Intentの受け取り
		Bundle extras = getIntent().getExtras();
		// getExtras is dereferenced directly, so this screen must be started with at least one
		// extra.
		parentId = extras.getLong("parent_id");
		// テキストボックスの初期値セット
		if(extras.containsKey("maker_name")) {
			makerName = extras.getString("maker_name");
			if(makerName.length() > 0) {
				EditText edit = (EditText)findViewById(R.id.txt_jancode_search_text);
				edit.setText(makerName);
			}
		}

		// 設定データ
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// シングルトン初期化
		loaderManager = getLoaderManager();

		// setupAdapter must precede setupListeners because the item click listener takes
		// resultAdapter; loaderManager is set above so a search can start.
		initPlaceholder();
		setupAdapter();
		setupListeners();
		initExtras();

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		HttpItemLoader loader = null;

		switch(id) {
			// 楽天商品検索
			case loaderId : {

				String encodedKeyword = "";
				// If encoding fails, encodedKeyword stays empty and the request is sent with an empty search
				// value.
				try {
					encodedKeyword = URLEncoder.encode(args.getString("sch_string"), "UTF-8");
				} catch(Exception e) {}
				String paramName = args.getString("sch_name");

				// URL文字列を生成
				StringBuilder buf = new StringBuilder();
				buf.append(args.getString("rakutenUrlProduct"));
				// The URL asks for JSON, pageSize hits and the current page field, sorted by
				// release date newest first; the "page" and "genreId" args are not read here.
				buf.append("?format=json");
				buf.append("&applicationId=" + args.getString("applicationId"));
				buf.append("&affiliateId=" + args.getString("affiliateId"));
				buf.append("&hits=" + pageSize);
				buf.append("&page=" + page);
				buf.append("&sort=-releaseDate");

				// paramName comes from args, so a keyword such as "abc def" is sent as
				// "keyword=abc+def".
				buf.append("&" + paramName + "=" + encodedKeyword);
				// An unset image size preference is passed on as an empty string.
				String imageSizeVal = prefs.getString("ini_value_image_size", "");
				String url = buf.toString();
				loader = new HttpItemLoader(this, url, encodedKeyword, ProductSearchParser.FALSE_FLAG, imageSizeVal);
				// forceLoad starts the request at once instead of waiting for the loader's start.
				loader.forceLoad();
				break;
			}
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		// The loader result is cast to ArrayList; a null result passes through to the no-match
		// branch.
		handleResults(loader, (ArrayList)result);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jancode_search, menu);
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
}
