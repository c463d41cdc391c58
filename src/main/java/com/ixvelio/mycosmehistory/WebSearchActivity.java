/*
 * Searches a web product API by product name, maker and series, and lists hits with a flag showing
 * whether each one is already stored locally. startSearch checks input and resets the panels.
 * startSearchLoader packs the query into a Bundle and restarts the loader. onCreateLoader builds
 * the request URL, and onLoadFinished passes the results to onSearchResult. That method looks up
 * each product in the book table and adds it to the adapter. Scrolling to the end asks for the
 * next page when the last page came back full. Tapping a hit opens the book input screen or a
 * choice dialog. onActivityResult marks the row as saved and adds the new id to this screen's
 * result.
 */
package com.ixvelio.mycosmehistory;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebSearchActivity extends android.support.v4.app.FragmentActivity
        implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
                   AdapterView.OnItemClickListener, EditTextListener  {

    /**
     * The same code is used for both startActivityForResult calls and is checked in
     * onActivityResult.
     */
    final private int requestCode = 11;
    /**
     * This id ties startSearchLoader, onCreateLoader and onSearchResult to the same loader.
     */
    final private int loaderId = 10;

    // 1ページあたりの取得件数
    final private int pageSize = 30;

    /**
     * Replaced in onCreate with the caller's parent_id, then passed to the input screen for new
     * items.
     */
    private long parentId = -3L;
    SearchResultAdapter adapter;
    private ProgressDialog progressDialog;
    String[] makerNames;
    String[] seriesNames;
    /**
     * Created in setupAdapter and handed to the adapter, so adapter.dbHelper and this field are
     * the same object.
     */
    CosmeDatabaseHelper dbHelper = null;

    // Loaderマネージャ
    private LoaderManager loaderManager = null;

    // 選択した商品
    private ProductItem selectedItem;

    // WEB検索した商品idの収集先
    ArrayList savedIds = new ArrayList();

    // 設定値
    static SharedPreferences prefs;

    // 検索ページ
    int page = 1;

    // 非表示時の表示状態
    private int hiddenVisibility = -1;

    // 保留中の化粧品ID
    long pendingBookId = -1;
    /**
     * Set by showDeleteDialog before its confirm dialog opens.
     */
    long deleteBookId = -1;

    // 選択した位置
    int selectedPosition = -1;

    // 登録済み確認ダイアログの選択処理
    DialogInterface.OnClickListener existDialogListener = new ExistDialogClickListener(this);

    /**
     * コンストラクタ
     */
    public WebSearchActivity() {
    }

    /**
     * 検索開始
     * @param v
     * @param visibility
     */
    void startSearch(View v, int visibility) {

        // 未入力チェック
        StringBuilder sb = new StringBuilder();
        // The three fields are joined only to test emptiness, so the search goes ahead when any
        // one of them has text.
        for (int id : new int[] { R.id.txt_websearch_product_name
                ,R.id.txt_websearch_maker, R.id.txt_websearch_series }) {
            EditText txt = (EditText)findViewById(id);
            sb.append(txt.getText().toString());
        }

        // 検索
        if (sb.length() == 0) {
            String msg = getResources().getString(R.string.msg_websearch_noinput);
            Toast.makeText(WebSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();
        InputMethodManager imm =
            (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The token comes from the passed view. When paging, that view is the list, which shares
        // the window.
        imm.hideSoftInputFromWindow(
            v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // These panels stay hidden while loading. onSearchResult shows the restart panel and the
        // count or no-result text again.
        for (int id : new int[] { R.id.lay_websearch_start,R.id.lay_websearch_button,
                R.id.lay_websearch_restart}) {
            LinearLayout lay = (LinearLayout)findViewById(id);
            lay.setVisibility(View.GONE);
        }
        for (int id : new int[] { R.id.msg_websearch_null
                ,R.id.msg_websearch_count,R.id.msg_websearch_exp }) {
            TextView tv = (TextView)findViewById(id);
            tv.setVisibility(View.GONE);
        }
        startSearchLoader();

    }

    /**
     * クリアボタンの表示状態を切り替える
     * @param et
     * @param visibility
     */
    private void setClearButtonVisibility(EditText et, int visibility) {
        int id = 0;
        // Each input field maps to its own clear button. Other ids leave id at 0, so nothing
        // changes.
        switch (et.getId()) {
        case R.id.txt_websearch_product_name:
            id = R.id.btn_websearch_clear_product_name;
            break;
        case R.id.txt_websearch_maker:
            id = R.id.btn_websearch_clear_maker;
            break;
        case R.id.txt_websearch_series:
            id =R.id.btn_websearch_clear_series;
            break;
        }
        if (id != 0) {
            ImageButton btn = (ImageButton)findViewById(id);
            btn.setVisibility(visibility);
        }
    }

    /**
     * 商品検索結果を表示する
     * @param data 商品データ
     * @param existFlg 化粧品登録済みフラグ
     * @param summary 商品サマリ
     */
    private void bindResult(LinkedHashMap data, boolean existFlg, String summary) {
        adapter.addItem(data, existFlg, summary);
    }

    /**
     * 削除確認ダイアログを表示する
     * @param bookId 化粧品ID
     */
    void showDeleteDialog(long bookId) {

        // Stored before the dialog opens because the positive-button listener runs later.
        this.deleteBookId = bookId;

        // The product name frames the confirm message, for example "[name] " followed by the two
        // message lines.
        String summary = adapter.dbHelper.bookTable.getProductName(bookId);
        StringBuilder sb = new StringBuilder();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.title_book_delete));
        dialog.setIcon(R.drawable.caution);					// ダイアログアイコン
        sb.append("[")
            .append(summary)
            .append("] ")
            .append(getResources().getString(R.string.msg_book_delete_1))
            .append("\n")
            .append(getResources().getString(R.string.msg_book_delete_2));

        dialog.setMessage(sb.toString());					// メッセージ
        // The negative button has no listener, so it only closes the dialog.
        dialog.setPositiveButton(
            getResources().getString(R.string.btn_book_delete_ok)
            ,new WebSearchDeleteListener(this));
        dialog.setNegativeButton(
            getResources().getString(R.string.btn_book_delete_cancel), null);
        dialog.show();

    }

    /**
     * 初期表示（プレースホルダー）
     */
    private void initPlaceholder() {
    }

    /**
     * アダプタの設定
     */
    @SuppressWarnings("unchecked")
    private void setupAdapter(){

        // アダプタの作成
        this.dbHelper = new CosmeDatabaseHelper(this);
        LayoutInflater inflater =
            (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        ListView lv = (ListView)findViewById(R.id.search_list);
        // The adapter gets the same helper, which showDeleteDialog and showExistDialog read
        // through adapter.dbHelper.
        adapter = new SearchResultAdapter(this, dbHelper, inflater);
        lv.setAdapter(adapter);
    }

    /**
     * リスナーの設定
     */
    private void setupListeners() {

        // ボタン
        for (int id : new int[] { R.id.btn_websearch_start, R.id.btn_websearch_cancel
            ,R.id.btn_websearch_cancel2 ,R.id.btn_websearch_restart  }) {
            // Each button gets its own listener instance, all bound to this activity.
            findViewById(id).setOnClickListener(new WebSearchButtonListener(this));
        }

        // 画面スクロール（次ページの検索）
        ListView lv = (ListView)findViewById(R.id.search_list);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);

        for (int id : new int[] { R.id.txt_websearch_product_name,
                        R.id.txt_websearch_maker, R.id.txt_websearch_series }) {
            EditText edit = (EditText)findViewById(id);
            ClearButtonWatcher watcher = new ClearButtonWatcher(edit);
            // This activity, as EditTextListener, receives onEditTextFocused and onEditTextChanged
            // for each field.
            watcher.setListener(this);
        }
    }

    /**
     * 保存済みの背景色を画面上に設定する。
     */
    private void applySavedColors() {
        // With no saved choice, the empty name goes to ThemeRepository.findTheme.
        String colorName = prefs.getString("ini_value_color", "");
        applyColorScheme(colorName);
    }

    /**
     * メーカー名一覧を読み込む
     */
    private void loadMakerNames() {

        // メーカー名一覧を設定する
        ArrayList<String> ed = new ArrayList();
        // The list is re-read each time the picker opens, so makers added since are included.
        List<String> makers = dbHelper.bookTable.getMakerLabels();
        for (int i = 0;i < makers.size(); i++) {
            ed.add(makers.get(i));
        }
        // The array order is the item index that WebMakerSelectListener receives.
        this.makerNames = makers.toArray(new String[]{});
    }

    /**
     * シリーズ名一覧を読み込む.
     */
    private void loadSeriesNames() {

        // シリーズ名一覧を取得する
        List<String> items = dbHelper.bookTable.getSeriesLabels();

        ArrayList<String> ed = new ArrayList();
        for (int i = 0;i < items.size(); i++) {
            ed.add(items.get(i));
        }
        // The array is rebuilt on each open and its order is the index WebSeriesSelectListener
        // receives.
        this.seriesNames = items.toArray(new String[]{});
    }

    /**
     * 検索用ローダーの起動
     */
    private void startSearchLoader(){

        // These keys are read back in onCreateLoader to build the request.
        Bundle bundle = new Bundle();

        // 楽天商品APIのURL/アプリケーションID/ジャンルID
        StringBuilder buf = new StringBuilder();
        bundle.putString("rakutenUrlProduct"
            ,getResources().getString(R.string.rakutenUrlProduct));
        bundle.putString("applicationId"
            ,getResources().getString(R.string.rakutenApplicationId));
        bundle.putString("genreId"
            ,getResources().getString(R.string.rakutenGenreId));
        bundle.putString("affiliateId"
            ,getResources().getString(R.string.rakutenaffiliateId));
        // onCreateLoader reads the page field directly rather than this entry.
        bundle.putString("page", String.valueOf(this.page));

        for (int id : new int[] { R.id.txt_websearch_product_name
                ,R.id.txt_websearch_maker, R.id.txt_websearch_series }) {
            EditText txt = (EditText)findViewById(id);
            String key = "";
            // Only the maker and series ids are named; the product name field falls to the default
            // key.
            switch(id){
            case R.id.txt_websearch_maker:
                key = "maker";
                break;
            case R.id.txt_websearch_series:
                key = "series";
                break;
            default:
                key = "product_name";
                break;
            }
            bundle.putString(key, txt.getText().toString());
            buf.append(txt.getText().toString());
        }

        // The first page replaces old results, while later pages are appended by onSearchResult.
        if(this.page <= 1){
            this.adapter.clearItems();
        }

        // initLoader reuses an existing loader with the same id without calling onCreateLoader.
        // Destroying it first makes the new Bundle and page take effect.
        if (loaderManager.getLoader(loaderId) != null){
            loaderManager.destroyLoader(loaderId);
        }
        loaderManager.initLoader(loaderId,bundle,this);
    }

    /**
     * プログレスダイアログの表示
     */
    private void showProgress() {
        // The dialog is created once and reused for every page.
        if (this.progressDialog == null) {
            // プログレスダイアログのインスタンス生成
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setCancelable(true);
            String msg = getResources().getString(R.string.msg_searching);
            this.progressDialog.setMessage(msg);
            Window window = this.progressDialog.getWindow();
            // Not touch-modal, so touches outside the dialog still reach the activity. Clearing
            // the dim flag keeps the list visible.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        this.progressDialog.show();
    }

    /**
     * 入力項目をクリアする
     * @param editId EditText型の項目ID
     */
    public void clearText(int editId) {
        EditText edit = (EditText)findViewById(editId);
        edit.setText("");
    }

    /**
     * 検索した商品が既にDBに登録ずみの場合の処理を行う
     * @param bookId
     */
    public void showExistDialog(long bookId) {

        // The product name is shown in brackets above the fixed message.
        String bookName = adapter.dbHelper.bookTable.getProductName(bookId);
        String title = "[" + bookName + "]\n"
                + getResources().getString(R.string.msg_book_exist);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        ArrayList list = new ArrayList();
        list.add(getResources().getString(R.string.book_exist_update));
        list.add(getResources().getString(R.string.book_exist_delete));
        list.add(getResources().getString(R.string.book_exist_ignore));
        // The item order sets the index passed to existDialogListener: 0 update, 1 delete, 2
        // ignore.
        dialog.setItems((String[])list.toArray(new String[0])
                ,existDialogListener);

        AlertDialog d = dialog.create();
        d.setCanceledOnTouchOutside(true);
        d.show();

    }

    /**
     * 商品検索の結果を処理する。
     * @param loader
     * @param result
     */
    public void onSearchResult(Loader loader, ArrayList result) {

        switch(loader.getId()){
        case loaderId:

            // A list of size 1 or less, such as one holding only the count entry, is handled as no
            // results.
            if(result != null && result.size() > 1){
                for (Object r : result) {
                    @SuppressWarnings("unchecked")
                    LinkedHashMap data = (LinkedHashMap)r;
                    // A map with exactly one entry is the hit-count record; every other map is a
                    // product.
                    if (data.size() != 1) {
                        // サマリと登録済みフラグ
                        long bookId = 0;
                        String summary = "";
                        String jan = (String)data.get("jan");
                        String productId = (String)data.get("product_id");

                        // A stored duplicate is looked up only when a JAN code or product id is
                        // present. Otherwise bookId stays 0 and the row shows as not stored.
                        if ((jan != null && !jan.equals(""))
                            || (productId != null && !productId.equals(""))) {
                            bookId = dbHelper.bookTable
                                    .findDuplicateId(jan,productId,-1);
                            if (bookId != 0) {
                                summary = dbHelper.bookTable.getProductName(bookId);
                            }
                        }
                        bindResult(data, bookId != 0, summary);

                    } else {
                        TextView tv = (TextView)findViewById(R.id.msg_websearch_count);
                        // The total is written only while the adapter holds no rows.
                        if (this.adapter.getCount() == 0) {
                            int count = (Integer)data.get("count");
                            // Digits are grouped with the default locale, for example 12345
                            // becomes "12,345" between the two labels.
                            tv.setText(getResources().getString(R.string.msg_hitcount)
                                + String.format("%,d", count)
                                + getResources().getString(R.string.msg_hittani));
                        }
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                progressDialog.dismiss();

                ListView listView = (ListView)findViewById(R.id.search_list);
                listView.setVisibility(View.VISIBLE);
            } else {
                progressDialog.dismiss();
                // An empty or failed response with no rows shows the no-result text and a server
                // error toast. If earlier pages exist, their count stays on screen.
                if(this.adapter.getCount() == 0){
                    ListView listView = (ListView)findViewById(R.id.search_list);
                    listView.setVisibility(View.GONE);
                    TextView tv = (TextView)findViewById(R.id.msg_websearch_null);
                    tv.setVisibility(View.VISIBLE);
                    String message =
                        getResources().getString(R.string.err_websearch_server);
                    Toast.makeText(WebSearchActivity.this,
                        message, Toast.LENGTH_LONG).show();
                } else {
                    TextView tv = (TextView)findViewById(R.id.msg_websearch_count);
                    tv.setVisibility(View.VISIBLE);
                }
            }

            // The restart panel appears in both branches so another search can always be started.
            LinearLayout lay = (LinearLayout)findViewById(R.id.lay_websearch_restart);
            lay.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            break;

        }
    }

    /**
     * 入力項目にフォーカスが当たった場合の処理を行う
     */
    @Override
    public void onEditTextFocused(EditText target) {
        // Focus hides the field's clear button, and any edit shows it again through
        // onEditTextChanged.
        setClearButtonVisibility(target, View.GONE);
    }

    /**
     * 化粧品を保存する画面を開く
     * @param bookItem 化粧品情報
     */
    public void openBookInput(final BookItem bookItem) {

        long id = bookItem.getId();
        Intent intent = new Intent(WebSearchActivity.this, BookInputActivity.class);
        // An existing book is opened by its own id and parent, unlike handleItemClick, which sends
        // -3 for a new item.
        intent.putExtra("id", id);
        intent.putExtra("parent_id", bookItem.getParentId());
        startActivityForResult(intent,this.requestCode);
    }

    /**
     * 選択された検索結果の登録を行う
     * @param item 選択した項目
     * @param position 選択されたリスト上の位置
     * @param bm 商品画像
     */
    public void handleItemClick(ProductItem item, int position,Bitmap bm) {

        this.selectedPosition = position;

        // DBに登録済みかチェックする
        LinkedHashMap data = item.getMap();
        String janCode = (String)data.get("jan");
        String productId = (String)data.get("product_id");
        // The lookup here treats any id of 0 or below as not stored, while onSearchResult tests
        // for 0.
        long bookId = this.dbHelper.bookTable.findDuplicateId(janCode, productId,-1);

        if (bookId <= 0) {

            // 新規書籍を書籍登録画面へ引き渡す
            Intent intent = new Intent(WebSearchActivity.this, BookInputActivity.class);
            // The id -3 and every product map entry are passed as string extras, so each map value
            // must be a String or the cast throws.
            intent.putExtra("id", -3L);
            intent.putExtra("parent_id", this.parentId);
            Iterator itr = item.getMap().entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry e = (Map.Entry)itr.next();
                intent.putExtra((String)e.getKey(), (String)e.getValue());
            }
            // The thumbnail bitmap already shown in the row is passed, so the input screen can use
            // it.
            intent.putExtra("img", bm);
            startActivityForResult(intent,this.requestCode);

        } else {

            // 化粧品の上書き更新、削除の選択を行う
            this.pendingBookId = bookId;
            showExistDialog(bookId);
        }
    }

    /**
     * 入力項目の値が変更された場合の処理を行う
     */
    @Override
    public void onEditTextChanged(EditText target) {
        setClearButtonVisibility(target, View.VISIBLE);
    }

    /**
     * 画面の色を設定する。
     * @param colorName
     */
    public void applyColorScheme(String colorName) {

        ThemeRepository th = new ThemeRepository();
        ColorTheme cs = th.findTheme(colorName);
        Resources res = getResources();

        // ThemeRepository.findTheme gives color resource ids, which are turned into color values
        // here.
        int backgroundColor = res.getColor(cs.backgroundColor);
        LinearLayout mainview = (LinearLayout)findViewById(R.id.container_web);
        mainview.setBackgroundColor(backgroundColor);

        mainview = (LinearLayout)findViewById(R.id.mainview);
        mainview.setBackgroundColor(backgroundColor);

        // リストエリアの背景色
        int listBackgroundColor = res.getColor(cs.listBackgroundColor);
        LinearLayout listArea = (LinearLayout)findViewById(R.id.list_back_web);
        listArea.setBackgroundColor(listBackgroundColor);

        // テキスト色
        int textColor = res.getColor(cs.emptyTextColor);
        TextView tv = (TextView)findViewById(R.id.msg_websearch_null);
        tv.setTextColor(textColor);

        // 区切り線
        int dividerColor = res.getColor(cs.dividerColor);
        ColorDrawable dividerDrawable = new ColorDrawable(dividerColor);
        ListView listView = (ListView) findViewById(R.id.search_list);
        listView.setDivider(dividerDrawable);
        // The divider height is one unit converted to pixels by toPixels.
        listView.setDividerHeight(
            (int)th.toPixels(1, this.getApplicationContext()));

        // アダプタの色情報
        this.adapter.applyColorScheme(colorName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        String msg = "";
        if (requestCode == this.requestCode) {
            // Result 1 means saved, -1 means cancelled and -2 means a save failure. Other codes
            // show no toast.
            switch(resultCode){
            case 1:
                // 保存

                // 保存に成功した場合は画面の表示を更新する
                long bookId = intent.getLongExtra("id", 0L);
                // selectedPosition was recorded in handleItemClick, so it must still point at the
                // tapped row.
                ProductItem item = (ProductItem)adapter.getItem(this.selectedPosition);
                item.setStatus(true);
                item.setBookName(this.dbHelper.bookTable.getProductName(bookId));
                adapter.notifyDataSetChanged();
                msg = getResources().getString(R.string.msg_book_saved);
                // Web検索登録された化粧品IDの格納
                savedIds.add(bookId);
                // The launch intent, not the returned one, carries the result. It holds every id
                // saved during this screen's life, and saving the same book twice adds it twice.
                intent = getIntent();
                intent.putExtra("saved_ids", savedIds);
                setResult(1, intent);
                break;
            case -1:
                // キャンセル
                msg = getResources().getString(R.string.msg_book_save_cancel);
                break;
            case -2:
                // 保存失敗
                msg = getResources().getString(R.string.err_book_saving);
                adapter.notifyDataSetChanged();
                break;
            }
            if(msg.length() > 0){
                Toast.makeText(WebSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * メーカー名クリアボタンのクリック処理
     * @param view
     */
    public void onClearMakerClick(View view) {
        clearText(R.id.txt_websearch_maker);
    }

    /**
     * 化粧品名クリアボタンのクリック処理
     * @param view
     */
    public void onClearProductNameClick(View view) {
        clearText(R.id.txt_websearch_product_name);
    }

    /**
     * シリーズ名クリアボタンのクリック処理
     * @param view
     */
    public void onClearSeriesClick(View view) {
        clearText(R.id.txt_websearch_series);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);

        // 親書籍IDの引き継ぎ
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras must not be null here. A missing parent_id gives 0.
        this.parentId = extras.getLong("parent_id");

        if (extras.containsKey("series_name")) {
            String seriesName = extras.getString("series_name");
            // Prefilled fields also show their clear buttons, since no text-change event has fired
            // yet.
            if (seriesName.length() > 0) {
                EditText et = (EditText)findViewById(R.id.txt_websearch_series);
                et.setText(seriesName);
                setClearButtonVisibility(et, View.VISIBLE);
            }
        }
        if (extras.containsKey("maker_name")) {
            String makerName = extras.getString("maker_name");
            if (makerName.length() > 0) {
                EditText et = (EditText)findViewById(R.id.txt_websearch_maker);
                et.setText(makerName);
                setClearButtonVisibility(et, View.VISIBLE);
            }
        }

        // 設定値の読み込み
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.loaderManager = getLoaderManager();
        this.initPlaceholder();
        // setupAdapter must run before applySavedColors because applyColorScheme calls
        // adapter.applyColorScheme.
        this.setupAdapter();
        this.setupListeners();
        this.applySavedColors();
    }

    @Override
    public Loader onCreateLoader(int id,Bundle bundle) {

        Loader loader = null;
        switch(id){
        case loaderId:

            StringBuilder urlBuilder = new StringBuilder();
            // Parameters are appended to the base URL from resources, starting with a JSON format
            // request.
            urlBuilder.append(bundle.getString("rakutenUrlProduct")).append("?format=json");

            // アプリケーションIDの設定
            urlBuilder.append("&applicationId=" + bundle.getString("applicationId"));
            urlBuilder.append("&affiliateId=" + bundle.getString("affiliateId"));

            // ジャンル、ヒット件数、ページ
            String gid = bundle.getString("genreId");
            urlBuilder.append("&genreId=" + gid);
            // Example: with 30 hits per page, page 3 asks for items 61 to 90.
            urlBuilder.append("&hits=" + this.pageSize);
            urlBuilder.append("&page=" + String.valueOf(this.page));

            // ソート
            urlBuilder.append("&sort=standard");

            // The elements list limits the response to these fields.
            urlBuilder.append("&elements=")
            .append("count")
            .append(",hits")
            .append(",productId").append(",productName")
            .append(",makerName").append(",makerNameKana")
            .append(",brandName").append(",productCaption")
            .append(",productUrlMobile").append(",affiliateUrl")
            .append(",smallImageUrl").append(",mediumImageUrl")
            .append(",largeImageUrl");

            // キーワードの編集
            StringBuilder sb = new StringBuilder();
            // Non-empty fields are joined by spaces in the order maker, series, name. For example
            // maker "A", series "" and name "B" give "A B", which is encoded as "A+B".
            for (String k: new String[] { "maker", "series", "product_name" }) {
                String val = bundle.getString(k);
                if (val.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(val);
                }
            }
            String keywords = "";
            try {
                // If encoding fails, the keyword parameter is sent empty.
                keywords = URLEncoder.encode(sb.toString(), "UTF-8");
            } catch(Exception ex) {
            }
            urlBuilder.append("&keyword=" + keywords);

            String imgSize =
                this.prefs.getString("ini_value_image_size" ,"");
            // The image size preference, which defaults to empty, is passed to the loader.
            loader = new HttpItemLoader(this
                ,urlBuilder.toString(), "", ProductSearchParser.FALSE_FLAG, imgSize);

            // forceLoad starts the request immediately instead of waiting for the loader to start
            // itself.
            loader.forceLoad();
            break;

        }

        return loader;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_search, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        ProductItem item = (ProductItem)this.adapter.getItem(position);
        ImageView imageView = (ImageView)view.findViewById(R.id.ImageThumb);
        // The row thumbnail must be a BitmapDrawable, or the cast throws before handleItemClick
        // runs.
        BitmapDrawable bd = (BitmapDrawable)imageView.getDrawable();
        Bitmap bm = bd.getBitmap();
        handleItemClick(item,position,bm);
    }

    @Override
    public void onLoadFinished(Loader loader,Object result) {
        onSearchResult(loader, (ArrayList)result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * メーカー選択ボタンのクリック処理
     * @param view
     */
    public void onMakerClick(View view) {

        // メーカー名一覧を読み込む
        loadMakerNames();

        String title = getResources().getString(R.string.websearch_select_maker);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setItems(this.makerNames
            ,new WebMakerSelectListener(this));
        AlertDialog d = dialog.create();
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem
        ,int visibleItemCount,int totalItemCount) {

        if(totalItemCount > 0){
            // Paging is checked only once the last row is visible.
            if(firstVisibleItem + visibleItemCount >= totalItemCount){

                // 次ページ以降の取得
                int cnt = this.adapter.getCount();
                // Another page is asked for only when every loaded page was full. Example: 30 rows
                // on page 1 gives 1 < 2 with no remainder, so page 2 loads. 45 rows leaves a
                // remainder and stops. While page 2 is loading, 2 < 2 is false, so repeated scroll
                // events do not start it again.
                if(this.page < (cnt / this.pageSize + 1)
                    && cnt % this.pageSize == 0){
                    this.page++;
                    startSearch(view, this.hiddenVisibility);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view,int scrollState) {
    }

    /**
     * シリーズ選択ボタンのクリック処理
     * @param view
     */
    public void onSeriesClick(View view) {

        loadSeriesNames();
        String title = getResources().getString(R.string.websearch_select_series);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setItems(this.seriesNames, new WebSeriesSelectListener(this));
        AlertDialog d = dialog.create();
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * 楽天にアクセスするインテントを呼び出す。
     * @param v オブジェクト
     */
    public void onShopOpenClick(View v) {
        // The button's tag holds its row's ProductItem, whose aff_url entry is opened by any app
        // that handles ACTION_VIEW.
        this.selectedItem = (ProductItem)v.getTag();
        @SuppressWarnings("unchecked")
        LinkedHashMap<String,String> data =
            (LinkedHashMap<String,String>)this.selectedItem.getMap();
        String url = data.get("aff_url");
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);    }
}
