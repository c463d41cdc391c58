/*
 * Edits one product record in a form whose text fields are tied to database columns through
 * fieldKeyMap, and shows the record's detail list. onCreate reads the "id" and "parent_id" extras
 * and then fills the form in one of three ways: blank for id -1, from the extras Bundle for -3, or
 * from the database for any other id. Every loop over fieldKeyMap drives the load, restore,
 * JAN-search fill and save paths. A JAN search runs through loader 0, and onLoadFinished passes
 * the result on to onJanLoaded. Detail edits go to BookMeisaiActivity under request 201, and image
 * picks come back under 100 (camera) or 101 (gallery). Call order matters: dbHelper and
 * meisaiAdapter come from setupMeisaiList, so that method must run before listener setup, database
 * access and colouring.
 */
package com.ixvelio.mycosmehistory;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品情報入力画面
 */
public class BookInputActivity extends android.support.v4.app.FragmentActivity
    implements LoaderManager.LoaderCallbacks,HistoryItemSelectListener,ExtraListener
{
    
    // クラス定数
    private final int noneId = 0;
    /**
     * Preference key for the default input-source text, which onCreate writes into txt_book_inmode
     * for new and restored records.
     */
    private final String inmodePrefKey = "ini_value_inmode";
    /**
     * Preference key for the boolean name-display mode; onCreate defaults it to true when the key
     * is absent.
     */
    private final String tvViewPrefKey = "tv_view";

    // クラス変数
    static SharedPreferences preferences = null;                // 環境設定情報
    
    // インスタンス変数
    private ProgressDialog searchDialog;                        // 検索中ダイアログ
    /**
     * Current product image, set by loadBook, restoreBook, onJanLoaded and onActivityResult;
     * saveBook stores it as PNG bytes, or as an empty value when it is null.
     */
    private Bitmap productImage;                                // 商品画像
    /**
     * Assigned in setupMeisaiList, so every database method here depends on that call having run
     * first.
     */
    private CosmeDatabaseHelper dbHelper = null;                // DB操作クラス
    private BitmapHelper imageConverter = null;                 // 画像操作クラス
    /**
     * Built lazily on the first onInmodeClick and then kept for the life of the activity.
     */
    String[] inmodeNames;                                       // 入力元名リスト
    MeisaiListAdapter meisaiAdapter;                            // 明細リストアダプタ
    private LoaderManager loaderManager = null;                 // ローダーマネージャ
    private String inmodeDefault = "";                          // 入力元初期値
    Uri cameraImageUri;										    // カメラ画像Uri格納変数
    private ViewPager imagePager;                               // 画像ページャ
    private ImagePagerAdapter imagePagerAdapter;                // 画像ページャアダプタ
    private ActionBar actionBar;                                // アクションバー
    
    /**
     * -1 means a new record and -3 means restore from extras; saveBook updates the row when the
     * value is positive and inserts otherwise.
     */
    long cosmeId = -1;     				// 商品ID
    /**
     * Comes from the intent extra, may be replaced by the row's parent_id in loadBook, and is
     * written back by saveBook.
     */
    private long parentId = -1;         // 親フォルダID
    /**
     * Keys are Integer view ids and values are column names; LinkedHashMap keeps insertion order,
     * so every loop visits the fields in the order initFieldKeyMap puts them.
     */
    private LinkedHashMap fieldKeyMap = new LinkedHashMap();    // カラムと画面項目の対応マップ
    /**
     * Loaded from preferences in onCreate and applied through updateNameViewMode.
     */
    boolean tvViewMode = true;  // 名称表示モード
    
    /**
     * 広告カウント加算メソッド
     * 
     * 引数のカウント分、広告カウントを加算する。
     * @return なし
     */
    private void addAdvCount(int p_count)
    {
        // A missing key starts at 0; for example, a stored 35 plus p_count 20 commits 55, and
        // commit() writes synchronously.
        String advPrefKey = getResources().getString(R.string.advPrefereceKey);
        int adv = preferences.getInt(advPrefKey, 0);
        adv += p_count;
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(advPrefKey, adv);
        ed.commit();
    }
    
    /**
     * 名称表示切り替えメソッド
     * 
     * 名称表示モードの場合には名称入力テーブルを、それ以外の場合には商品名のテキストを表示する。
     * @param p_flg true:名称表示モード
     * @return なし
     */
    void setNameViewMode(boolean p_flg) {
        // Toggles between the editable name table and a read-only TextView.
        TableLayout name_table = (TableLayout)findViewById(R.id.tv_names);
        
        TextView tvNameText = (TextView)findViewById(R.id.tv_book_product_name);
        if(p_flg) {
            // 入力テーブル表示
            tvNameText.setVisibility(View.GONE);
            name_table.setVisibility(View.VISIBLE);
        } else {
            // 項目表示
            tvNameText.setText(((EditText)findViewById(R.id.txt_book_product_name)).getText().toString());
            name_table.setVisibility(View.GONE);
            tvNameText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 名称表示切り替えメソッド
     * 
     * 現在の名称表示モードを画面に反映する。
     * @param なし
     * @return なし
     */
    private void updateNameViewMode() {
        setNameViewMode(tvViewMode);
    }
    
    /**
     * 明細リストセットアップ
     * 
     * 保存済みの明細情報を表示する。
     * @return なし
     */
    private void setupMeisaiList()
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // The helper is created here rather than in onCreate, which is why setupMeisaiList must
        // come before loadBook, restoreBook and the other database calls.
        dbHelper = new CosmeDatabaseHelper(this);
        
        // The adapter is bound to cosmeId when it is constructed, so cosmeId must already hold the
        // "id" extra when this runs.
        meisaiAdapter = new MeisaiListAdapter(this, dbHelper, inflater, cosmeId);
        meisaiAdapter.toggleDisplay();
        meisaiAdapter.refresh();
        ((ListView)findViewById(R.id.list_meisai)).setAdapter(meisaiAdapter);
    }
    
    /**
     * イベントリスナーセットアップ
     * 
     * 画面のボタンと明細リストのリスナーを設定する。
     * @return なし
     */
    private void setupListeners()
    {
        // ボタンリスナ
        final int[] btnIds = {
                R.id.btn_book_save, R.id.btn_book_shop, R.id.btn_book_img_change,
                R.id.btn_book_cancel, R.id.btn_book_delete, R.id.btn_book_jan,
                R.id.btn_new_mei, R.id.btn_wide_mei
        };
        for(int id : btnIds) {
            // Each button gets its own listener instance, and every instance wraps this activity.
            findViewById(id).setOnClickListener(new BookInputClickListener(this));
        }
        
        // 明細クリックリスナ
        ListView lv = (ListView)findViewById(R.id.list_meisai);
        // Needs meisaiAdapter, so setupMeisaiList must run first; selections come back to this
        // activity through onItemSelected.
        ItemClickHandler lvItemClicklistener = new ItemClickHandler(meisaiAdapter);
        lv.setOnItemClickListener(lvItemClicklistener);
        lvItemClicklistener.setItemSelectListener(this);
        
        lvItemClicklistener.setExtraListener(this);
    }
    
    /**
     * 画面項目マッピングセットアップ
     * 
     * 画面項目とカラムのマッピングマップを設定する。
     * @return なし
     */
    private void initFieldKeyMap()
    {
        // The put order fixes the visiting order of every fieldKeyMap loop; the rating and the
        // image are not mapped and are handled separately in each path.
        fieldKeyMap.put(R.id.txt_book_product_name,"product_name");
        fieldKeyMap.put(R.id.txt_book_product_kana,"product_kana");
        fieldKeyMap.put(R.id.txt_book_jan,"jan");
        fieldKeyMap.put(R.id.txt_book_maker_name,"maker_name");
        fieldKeyMap.put(R.id.txt_book_maker_kana,"maker_kana");
        fieldKeyMap.put(R.id.txt_book_series_name,"series_name");
        fieldKeyMap.put(R.id.txt_book_series_kana,"series_kana");
        fieldKeyMap.put(R.id.txt_book_product_id,"product_id");
        fieldKeyMap.put(R.id.txt_book_url,"url");
        fieldKeyMap.put(R.id.txt_book_aff_url,"aff_url");
        fieldKeyMap.put(R.id.txt_book_inmode,"inmode");
    }
    
    /**
     * 検索中ダイアログ表示
     * 
     * 検索中を示すプログレスダイアログを表示する。
     * @param なし
     * @return なし
     */
    private void showSearchDialog()
    {
        // The dialog is created once and reused on later searches; it is cancelable, and
        // onJanLoaded dismisses it in every case.
        if(null == searchDialog) {
            searchDialog = new ProgressDialog(this);
            searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            searchDialog.setCancelable(true);
            String msg = getResources().getString(R.string.msg_searching);
            searchDialog.setMessage(msg);
        }
        searchDialog.show();
    }

    /**
     * JAN重複チェック
     * 
     * 画面から入力されたJANコードが保存済みの場合にはメッセージを表示する。
     * @return true:保存済み
     */
    final boolean checkDuplicate()
    {
        boolean existFlg = false;
        String jan = ((EditText)findViewById(R.id.txt_book_jan)).getText().toString();
        String productId = ((EditText)findViewById(R.id.txt_book_product_id)).getText().toString();
        // && binds tighter than ||, so the lookup runs when either the JAN or the product id is
        // non-empty.
        if((null != jan) && !jan.equals("") || (null != productId) && !productId.equals("") ) {
            BookTable cosmeTbl = dbHelper.bookTable;
            // Any positive id returned counts as a duplicate; cosmeId is passed in alongside the
            // codes.
            if(0L < cosmeTbl.findDuplicateId(jan, productId, cosmeId)) {
                existFlg = true;
                Toast.makeText(this, getResources().getString(R.string.err_jan_existed), Toast.LENGTH_SHORT).show();
            }
        }
        return existFlg;
    }

    /**
     * JAN重複チェック＆保存終了処理
     * @return なし
     */
    final void checkDuplicateAndFinish()
    {
        // On a duplicate nothing is saved and the screen stays open with the toast.
        if(!checkDuplicate()) {
            long savedId = saveBook();
            // Result code 1 carries the saved id in the "id" extra; a non-positive saveBook result
            // returns -2 and no intent.
            if(0L < savedId) {
                Intent intent = new Intent(this, WebSearchActivity.class);
                intent.putExtra("id", savedId);
                setResult(1, intent);
            } else {
                setResult(-2);
            }
            finish();
        }
    }
    
    /**
     * ショップボタン更新処理
     * 
     * アフィリエイトURLが未入力の場合、ショップボタンを非表示にする。
     * @param なし
     * @return なし
     */
    private void updateShopButton()
    {
        Button btn = (Button)findViewById(R.id.btn_book_shop);
        String affUrl = ((EditText)findViewById(R.id.txt_book_aff_url)).getText().toString();
        // Called after load or restore in onCreate and after a JAN fill, so the button tracks the
        // affiliate URL field.
        if(0 < affUrl.length()) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }
    
    /**
     * アフィリエイトURLオープン処理
     * 
     * 入力されたアフィリエイトURLをWebブラウザで開く。
     * @param なし
     * @return なし
     */
    final void openAffiliateUrl()
    {
        String affUrl = ((EditText)findViewById(R.id.txt_book_aff_url)).getText().toString();
        // The field text is parsed as-is into the VIEW intent's Uri.
        Uri aff_uri = Uri.parse(affUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, aff_uri);
        startActivity(intent);
    }
    
    /**
     * 商品画像クリックリスナ設定処理
     * 
     * 商品画像のクリックリスナを設定する。
     * @param なし
     * @return なし
     */
    private void setupImageClick()
    {
        ImageView imgView = (ImageView)findViewById(R.id.book_image);
        // The zoom listener gets both the activity and the image view.
        imgView.setOnClickListener(new ThumbZoomListener(this, imgView));
    }
    
    /**
     * 削除確認ダイアログ表示
     * 
     * 本当に削除して良いか確認し、ＯＫの場合には削除処理を呼び出す。
     * @param なし
     * @return なし
     */
    final void showDeleteConfirm()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 
        // ダイアログの設定
        alertDialog.setTitle(getResources().getString(R.string.title_book_delete));
        alertDialog.setIcon(R.drawable.caution);
        alertDialog.setMessage(getResources().getString(R.string.msg_book_delete_1) + "\n"
                            + getResources().getString(R.string.msg_book_delete_2));
        
        // OKボタンの設定
        alertDialog.setPositiveButton(getResources().getString(R.string.btn_book_delete_ok),
                new DeleteConfirmListener(this)
        );
        
        // キャンセルボタンの設定
        alertDialog.setNegativeButton(getResources().getString(R.string.btn_book_delete_cancel), null);
        
        alertDialog.show();
    }
    
    /**
     * 入力元リスト作成メソッド
     * 
     * 入力元マスタ、登録済み入力元を取得して重複を除いた名称の配列を作成する。
     * @param なし
     * @return なし
     */
    private void buildInmodeList()
    {
        
        // Master names come first in their own order, and then names from saved books are appended
        // when they are absent from the master list; for example, master [A, B] and data [B, C]
        // give [A, B, C].
        ArrayList<String> bufList = new ArrayList<String>();
        InmodeTable imodeTbl = dbHelper.inmodeTable;
        BookTable cosmeTbl = dbHelper.bookTable;
        List masterList = imodeTbl.getInmodeNames();
        List dataList = cosmeTbl.getInmodes();
        
        int buf_cnt = masterList.size();
        for(int i = 0;i < buf_cnt;i++) {
            bufList.add((String)masterList.get(i));
        }
        buf_cnt = dataList.size();

        for(int i = 0;i < buf_cnt;i++) {
            String nextName = (String)dataList.get(i);
            // The check is against masterList only, not against the names already appended to
            // bufList.
            if(!masterList.contains(nextName))
                bufList.add(nextName);
        }
        inmodeNames = bufList.toArray(new String[0]);
    }
    
    /**
     * 広告カウント加算メソッド
     * 
     * 広告カウントに20を加算するメソッドを呼ぶ。
     * @param なし
     * @return なし
     */
    private void addAdvCountBy20()
    {
        addAdvCount(20);
    }
    
    /**
     * 未保存メッセージダイアログ表示
     * 
     * 商品が未保存の状態で明細を登録しようとした場合に表示する。
     * @param なし
     * @return なし
     */
    private void showNoCosmeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_new_mei_no_cosme));
        builder.setMessage(getResources().getString(R.string.msg_new_mei_no_cosme));
        builder.setPositiveButton(getResources().getString(R.string.btn_new_mei_positive),
                                    new NoCosmeDialogListener(this));
        builder.setNegativeButton(getResources().getString(R.string.btn_new_mei_negative), null);
        builder.show();
    }
    
    // インターフェース実装メソッド
    
	public void OnClickImageHandler(View v)
	{
	    // The clicked view's tag must be a HistoryItem.
	    HistoryItem item = (HistoryItem)v.getTag();
	    // The detail id is narrowed from long to int for getHistoryDates.
	    int historyId = (int)(item.getId());
	    // The result supplies parallel id and date lists plus selectedIndex, and the pager opens
	    // on that page.
	    SearchResult result = dbHelper.historyTable.getHistoryDates(cosmeId, historyId);
	    ArrayList<Integer> idList  = result.ids;
	    ArrayList<String> dateList  = result.dates;
	    Integer[] ids = idList.toArray(new Integer[0]);
	    String[] dates = dateList.toArray(new String[0]);
	    imagePager = (ViewPager)findViewById(R.id.image_pager);
	    // A new adapter is built on every click and replaces any earlier one.
	    imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), this, dates, ids);
	    imagePager.setAdapter(imagePagerAdapter);
	    imagePager.setCurrentItem(result.selectedIndex);
	    // The actionBar field set here is the one onOptionsItemSelected uses to hide the up arrow
	    // again when home is pressed.
	    actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
        ((LinearLayout)findViewById(R.id.pager_area)).setVisibility(View.VISIBLE);
		Toast.makeText(this, getResources().getString(R.string.msg_swaip), Toast.LENGTH_LONG).show();
	}

	/**
	 * DBから商品データ取得メソッド
	 * 
	 * 引数で受け取ったIDの商品データをDBからロードする。
	 * @param p_id コスメID
	 * @return 処理結果 0以上:取得したID（該当なしの場合は引数のID） -1:DBオープン失敗 -3:DBからのデータ取得に失敗
	 */
	public long loadBook(long p_id)
	{
	    // Returns -1 when the readable database cannot be opened; no cursor is created in that
	    // case.
	    long retVal = -1;   // 戻り値
	    Cursor cs;
	    SQLiteDatabase db = null;
	    
	    // 処理用変数宣言
	    LinkedHashMap colMap = dbHelper.bookTable.getColumnIndexMap();

	    String sql = "";
	    
	    try {
	        db = dbHelper.getReadableDatabase();
	    } catch(Exception e) {
	        return retVal;
	    }

	    boolean loadSucceeded = true;   // ロード成功/失敗を記憶
	    String fieldName;               // フィールド名
	    Integer fieldId;                // フィールドID
	    // p_id is a long, so the WHERE clause only ever receives a number.
	    sql = dbHelper.bookTable.buildSelectAllQuery() + " WHERE _id=" + p_id;
	    
	    try {
	        // 商品DB検索・UI反映
	        cs = db.rawQuery(sql, null);
	        // When no row matches, p_id comes back unchanged, the form keeps its current values,
	        // and productImage is not touched.
	        retVal = p_id;                          // 該当データなしの場合は引数のIDを返す
	        
            if(cs.moveToNext()) {

                retVal = cs.getLong((Integer)(colMap.get("_id")));
                // This replaces the extra's parent_id, and onCreate later uses it for the folder
                // path.
                parentId = cs.getLong((Integer)(colMap.get("parent_id")));
                
                // イテレータを作成
                Set set = fieldKeyMap.entrySet();
                
                // イテレータを取得
                Iterator it = set.iterator();

                // データ反映
                while (it.hasNext()) {
                    // 要素を取り出す
                    Map.Entry me = (Map.Entry)it.next();
                    fieldId = (Integer)(me.getKey());
                    fieldName = (String)(me.getValue());
                    // Column names with no special case fall through to the EditText path below.
                    switch(fieldName) {
                        case "size":        // DB検索ワードのカラムは飛ばす
                            continue;
                        case "bdate":
                            // 日付ボタン（テキスト表示）の場合
                            Button dBtn = (Button)findViewById(fieldId);
                            if(null != dBtn)
                                dBtn.setText(cs.getString((int)colMap.get(fieldName)));
                            continue;
                        default:
                    }
                    // 文字列型の場合
                    EditText txtInput = (EditText)findViewById(fieldId);
                    // Mapped views missing from the layout are skipped rather than failing.
                    if(null != txtInput)                // 未設定のものは飛ばす
                        txtInput.setText(cs.getString((int)colMap.get(fieldName)));
                }
                // 評価値設定
                int colIndex = (Integer)colMap.get("rate");
                // The rating is read as a float because it belongs to a RatingBar, not an
                // EditText.
                float rating = cs.getFloat(colIndex);
                ((RatingBar)findViewById(R.id.txt_book_rating)).setRating(rating);
                
                // 画像データ取り出し
                colIndex = (Integer)colMap.get("img");
                byte[] blob = cs.getBlob(colIndex);     // 保存してあるサムネイル取得
                
                if(null != blob) {

                    // A blob of length 0 or 1 counts as no image.
                    if(1 < blob.length) {
                        // 通常の処理
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        productImage = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                    } else
                    {
                        // 画像データが空の場合はnullにする
                        productImage = null;
                    }
                } else {
                    productImage = null;
                }

            }
            // Any exception in the block sets the return value to -3.
            cs.close();
	    } catch (Exception e) {
	        loadSucceeded = false;
	        retVal = -3;
	    }
	    // The database is closed after both the success path and the exception path.
	    db.close();
	    
	    // 正常処理 取得したIDを返す
	    if(loadSucceeded)
	        return retVal;
	    
	    // 異常処理
	    return retVal;
	}
    
	/**
	 * 商品データリストア用メソッド
	 * 
	 * Bundleに保存されたデータを画面に反映する。
	 * @param in 保存データ
	 * @return 処理結果 0:正常 -3:データの反映に失敗
	 */
	public long restoreBook(Bundle in)
	{
        // Stays -3 unless every field and the image are read without an exception; fields set
        // before a failure stay on screen.
        long retVal = -3L;                   // 戻り値
        String fieldName;
        Integer fieldId;
        Set set;
        Iterator it;
        
        try {
            // イテレータを作成
            set = fieldKeyMap.entrySet();
            
            // イテレータを取得
            it = set.iterator();
            
            // データ反映
            while (it.hasNext()) {
                // 要素を取り出す
                Map.Entry me = (Map.Entry)it.next();
                fieldId = (Integer)(me.getKey());
                fieldName = (String)(me.getValue());
                // Bundle keys are the same column names used by the database paths.
                String str = in.getString(fieldName);
                switch(fieldName) {
                    case "bdate":
                        // 日付ボタン（テキスト表示）の場合
                        Button dBtn = (Button)findViewById(fieldId);
                        if(null != dBtn)
                            dBtn.setText(str);
                        continue;
                    default:
                }
                
                // 文字列型の場合
                EditText txtInput = (EditText)findViewById(fieldId);
                if(null != txtInput)                // 未設定のものは飛ばす
                    txtInput.setText(str);
            }
            // The "img" entry must be a Bitmap or absent; any other type throws inside the try,
            // and the method then returns -3.
            productImage = (Bitmap)(in.get("img"));
            
            retVal = 0;
        } catch (Exception e) {
        }
        
        return retVal;
	}
	
	/**
	 * ショップデータ読み込み処理
	 * 
	 * ローダーで取得したショップデータを画面に反映する。
	 * @param p_loader ローダーオブジェクト
	 * @param p_data 検索結果データ
	 * @return なし
	 */
	public void onJanLoaded(Loader p_loader, ArrayList p_data)
	{
	    String fieldName;                       // フィールド名
	    Integer fieldId;                        // フィールドID
	    Bitmap shopImg;

	    // Needs at least two elements; the field map is element 1, so null or a one-element list
	    // only shows the server error toast.
	    if(null == p_data || p_data.size() <= 1) {
	        Toast.makeText(this, getResources().getString(R.string.err_jan_server), Toast.LENGTH_SHORT).show();
	    } else {
            LinkedHashMap jsonMap = (LinkedHashMap)p_data.get(1);
	        // Only loader 0 fills the form; other ids fall through to the dismiss.
	        switch(p_loader.getId()) {
	        case 0:
	            if(null != jsonMap) {
	                // イテレータを作成
	                Set set = fieldKeyMap.entrySet();

	                // イテレータを取得
	                Iterator it = set.iterator();

	                // データ反映
	                while (it.hasNext()) {
	                    // 要素を取り出す
	                    Map.Entry me = (Map.Entry)it.next();
	                    fieldId = (Integer)(me.getKey());
	                    fieldName = (String)(me.getValue());
	                    // 日付ボタン（テキスト表示）の場合、初期値登録のものは飛ばす
	                    if(fieldName.equals("bdate") || fieldName.equals("inmode")) {
	                        continue;
	                    }
	                    // メモも飛ばす
	                    if(fieldName.equals("memo")) {
                            continue;
	                    }
	                    // 文字列型の場合
	                    EditText txtInput = (EditText)findViewById(fieldId);
	                    if(null != txtInput)                        // 未設定のものは飛ばす
	                        txtInput.setText((String)(jsonMap.get(fieldName)));
	                }

	                // Only a non-null "image" entry replaces productImage and the shown thumbnail.
	                shopImg = (Bitmap)(jsonMap.get("image"));
	                // fieldMapで自動取得されない画像を追加
	                if(null != shopImg) {
	                    productImage = shopImg;
	                    ImageView imgView = (ImageView)findViewById(R.id.book_image);
	                    imgView.setImageBitmap(shopImg);
	                }
	                updateShopButton();
	                Toast.makeText(this, getResources().getString(R.string.msg_jan_complete), Toast.LENGTH_SHORT).show();
	            } else {
	                Toast.makeText(this, getResources().getString(R.string.err_jan_server), Toast.LENGTH_SHORT).show();
	            }
	        }
	    }
	    
	    // Dismissed in every branch; searchByJan creates the dialog before starting the loader, so
	    // it exists by now.
	    searchDialog.dismiss();
	}
	
	/**
	 *  明細選択処理メソッド
	 * 
	 * リストビュー上で選択された明細に対し、編集画面を表示する。
	 * @param p_selectedItem 選択された明細データ
	 * @return なし
	 */
	@Override
	public void onItemSelected(HistoryItem p_selectedItem)
	{
		long selectedId = p_selectedItem.getId();
		// 編集画面表示
		Intent intent = new Intent(this, BookMeisaiActivity.class);
		// Passes the selected detail's id; openNewMeisai passes -1 instead for a new detail.
		intent.putExtra("id", selectedId);
		intent.putExtra("cosme_id", cosmeId);
		intent.putExtra("product_name", ((EditText)findViewById(R.id.txt_book_product_name)).getText().toString());
		intent.putExtra("jancode", ((EditText)findViewById(R.id.txt_book_jan)).getText().toString());
		intent.putExtra("product_id", ((EditText)findViewById(R.id.txt_book_product_id)).getText().toString());
		
		// Request 201 is handled in onActivityResult, which reloads the detail list on results 1
		// and 2.
		startActivityForResult(intent, 201);	// 選択された明細の編集画面を表示
	}
    
    /**
     * JANコード検索メソッド
     * 
     * 入力されたJANコードで楽天APIの商品情報を検索する。
     * @param p_jan JANコード
     * @return なし
     */
    public void searchByJan(String p_jan)
    {
        Bundle params = new Bundle();
        // Four string resources plus the JAN go into the loader arguments, and onCreateLoader
        // turns them into the request URL.
        params.putString("rakutenUrlProduct", getResources().getString(R.string.rakutenUrlProduct));
        params.putString("applicationId", getResources().getString(R.string.rakutenApplicationId));
        params.putString("genreId", getResources().getString(R.string.rakutenGenreId));
        params.putString("affiliateId", getResources().getString(R.string.rakutenaffiliateId));
        params.putString("jan", p_jan);
        showSearchDialog();
        Loader shopTask = loaderManager.getLoader(0);
        // initLoader would reuse an existing loader with id 0 and its old result, so the old one
        // is destroyed to force a new search with these parameters.
        if (null != shopTask) {
            loaderManager.destroyLoader(0);
        }
        loaderManager.initLoader(0, params, this);
    }
    
    /**
     * カラーテーマ変更メソッド
     * 
     * 選択された色設定を画面に割り当てる
     * @param p_colorName カラー名
     * @return なし
     */
    public void applyColorScheme(String p_colorName)
    {
        // 背景色
        ThemeRepository cth = new ThemeRepository();
        // The scheme supplies colour resource ids, and each one is resolved through
        // Resources.getColor.
        ColorTheme scheme = cth.findTheme(p_colorName);
        Resources resources = getResources();
        int resId = scheme.backgroundColor;
        int bgColor;
        bgColor = resources.getColor(resId);
        LinearLayout container = (LinearLayout)findViewById(R.id.container_book_input);
        container.setBackgroundColor(bgColor);
        
        // リスト背景色
        resId = scheme.listBackgroundColor;
        bgColor = resources.getColor(resId);
        LinearLayout listBackground = (LinearLayout)findViewById(R.id.list_back_book);
        listBackground.setBackgroundColor(bgColor);
        
        // エンプティテキスト
        resId = scheme.emptyTextColor;
        bgColor = resources.getColor(resId);
        TextView txtEmpty = (TextView)findViewById(R.id.lbl_meisai_null);
        txtEmpty.setTextColor(bgColor);
        
        resId = scheme.dividerColor;
        bgColor = resources.getColor(resId);
        // 仕切り線
        ColorDrawable divColorDrawable = new ColorDrawable(bgColor);
        ListView listElement = (ListView)findViewById(R.id.list_meisai);
        listElement.setDivider(divColorDrawable);
        int dividerH = 1;
        // A height of 1 is converted by toPixels before it is applied as the divider height.
        dividerH = (int)cth.toPixels(dividerH, getApplicationContext());
        listElement.setDividerHeight(dividerH);
        
        meisaiAdapter.applyColorScheme(p_colorName);
    }
    
	/**
	 * DB商品データ保存メソッド
	 * 
	 * 画面項目の内容をDBに保存する。
	 * @param なし
	 * @return 処理結果 0より大きい:保存したID -9:DBオープン失敗 -2:DB保存処理でエラーが発生
	 */
	public long saveBook()
	{
        // -9 means the writable database could not be opened, and nothing else runs in that case.
        long retVal = -9L;                      // 戻り値
        boolean saveSucceeded = true;           // 保存成功/失敗を記憶
        String val;
        SQLiteDatabase db;
        
        try {
            db = dbHelper.getWritableDatabase();
        } catch(Exception e) {
            return retVal;
        }
        
        String fieldName;

        try {
            ContentValues saveValues = new ContentValues();
            // parent_id is always written, whether the record is new or being updated.
            saveValues.put("parent_id", parentId);
            
            Integer fieldId;
            
            // イテレータを作成
            Set set = fieldKeyMap.entrySet();
            
            // イテレータを取得
            Iterator it = set.iterator();
            
            // データ反映
            while (it.hasNext()) {
                // 要素を取り出す
                Map.Entry me = (Map.Entry)it.next();
                fieldId = (Integer)(me.getKey());
                fieldName = (String)(me.getValue());
                // Unlike loadBook, there is no null check here; a missing mapped view throws, and
                // the save returns -2.
                switch(fieldName) {
                    case "bdate":       // 購入日の場合
                        Button dBtn = (Button)findViewById(fieldId);
                        String dateStr = dBtn.getText().toString();
                        val = dateStr;
                        break;
                    default:            // その他文字列の場合
                        EditText txtInput = (EditText)findViewById(fieldId);
                        String inputText = txtInput.getText().toString();
                        val = inputText;
                        break;
                }
                
                // カラムに応じたデータ設定
                saveValues.put(fieldName, val);
            }
            // rateだけはRatingBarなのでgetTextが使えない。getRating()を使う。
            saveValues.put("rate", ((RatingBar)findViewById(R.id.txt_book_rating)).getRating());

            // kk in Android DateFormat is the hour of day counted 1–24.
            String dtm = (String)DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance());
            saveValues.put("c_dtm", dtm);
            // Writing an empty value for a missing image matches loadBook, which treats a blob of
            // length 0 or 1 as no image.
            if(null == productImage) {
                saveValues.put("img", "");
            } else {
                byte[] thumbBlob = imageConverter.toPngBytes(productImage); // BitmapをPNG形式のBytesに変換
                saveValues.put("img", thumbBlob);
            }
            
            if(0 < cosmeId) {
                // 更新時の処理
                String whereClause = "_id=" + cosmeId;
                // update returns the number of rows changed; a positive count is replaced by
                // cosmeId, and 0 stays 0.
                retVal = db.update(BookTable.TABLE_NAME, saveValues, whereClause, null);
                if(0 < retVal)
                	retVal = cosmeId;
            } else {
                // 新規登録時の処理
                retVal = db.insert(BookTable.TABLE_NAME, null, saveValues);
            }
        } catch (Exception e) {
            saveSucceeded = false;
            retVal = -2;
        } finally {
            // The finally block closes the database on every path after it was opened.
            db.close();
        }
        
        if(saveSucceeded) {
            // saveSucceeded only records that no exception was thrown, so the count rises by 20
            // whatever number update or insert returned.
            addAdvCountBy20();
        }
        
        return retVal;
	}

	/**
	 * 商品データ削除処理
	 * 
	 * 画面に表示された商品のIDに該当するデータをDBから削除する。
	 * @return 処理結果 0以上:削除件数 -1:未保存またはDBオープン失敗 -2:DB削除処理でエラーが発生
	 */
	public long deleteBook()
	{
        // -1 is also returned when cosmeId is not positive; the database is still opened and
        // closed in that case.
        long retVal = -1;                   // 戻り値
        SQLiteDatabase db;
        
        try {
            db = dbHelper.getWritableDatabase();
        } catch(Exception e) {
            return retVal;
        }
	    
	    try {
	        if(0 < cosmeId) {
	            // delete returns the count of rows removed, normally 0 or 1 for a single _id.
	            retVal = db.delete(BookTable.TABLE_NAME, "_id=" + cosmeId, null);
	        }
	    } catch (Exception e) {
	        retVal = -2;
        } finally {
            db.close();
        }
	    
	    return retVal;
	}
	    
    public void onAddMeisaiClick()
    {
        // Only an id of 0 shows the dialog here; openNewMeisai repeats the check with 0 < cosmeId,
        // so -1 and -3 also reach the same dialog.
        if( 0 == cosmeId ) {
            showNoCosmeDialog();
        } else {
            openNewMeisai();
        }
    }
    
    /**
     * 明細入力画面オープンメソッド
     * 
     * 選択された商品に対する明細を入力する画面を表示する。
     * @return なし
     */
    public void openNewMeisai()
    {

        if(0 < cosmeId) {
    		Intent intent = new Intent(this, BookMeisaiActivity.class);
    		// -1 is passed as the detail id for a new detail, while onItemSelected passes an
    		// existing id.
    		intent.putExtra("id", -1L);
    		intent.putExtra("cosme_id", cosmeId);
    		intent.putExtra("product_name", ((EditText)findViewById(R.id.txt_book_product_name)).getText().toString());
    		intent.putExtra("jancode", ((EditText)findViewById(R.id.txt_book_jan)).getText().toString());
    		intent.putExtra("product_id", ((EditText)findViewById(R.id.txt_book_product_id)).getText().toString());
            
    		startActivityForResult(intent, 201);	// 新規明細の入力画面を表示
        } else {
            // 商品がまだ保存されていない場合、明細登録は不可
            showNoCosmeDialog();
        }
    }
    
    /**
     * Created with the activity and reused by every image-change dialog.
     */
    DialogInterface.OnClickListener imageChangeListener = new ImageChangeDialogListener(this);
    
    /**
     * 画像変更選択肢確認ダイアログ表示メソッド
     * 
     * カメラ、ギャラリーのどちらから画像選択するかを決める。
     * @param なし
     * @return なし
     */
    public void showImageChangeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ArrayList<String> bufList = new ArrayList<String>();
        bufList.add(getResources().getString(R.string.imgchange_camera));
        bufList.add(getResources().getString(R.string.imgchange_gallery));
        String[] names = bufList.toArray(new String[0]);

        // setItems passes the tapped index to the listener: 0 is camera and 1 is gallery,
        // following the add order above.
        builder.setItems(names, imageChangeListener);

        AlertDialog alertDialog = builder.create();
        // ダイアログ領域外をタップ時にダイアログが閉じるようにする
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
    
    /**
     * アクティビティ復帰時の処理
     * 
     * @param requestCode リクエストコード
     * @param resultCode 処理結果
     * @param data 結果データ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri srcUri = null;          // 処理対象画像ファイル
        String message = "";
        
        switch (requestCode) {
        case 100:
        case 101:
            // ユーザが画像を選択した場合
            if (resultCode == RESULT_OK){
                // Maps the size preference to a pixel width: "0"→64, "1"→128, "2"→200, and an
                // empty or any other value→400.
                String imgSizeStr = preferences.getString("ini_value_image_size", "");
                int width = 0;
                
                switch(imgSizeStr) {
                case "0":
                    width = 64;
                    break;
                case "1":
                    width = 128;
                    break;
                case "2":
                    width = 200;
                    break;
                default:
                    width = 400;
                }

                if (100 == requestCode) {
                    // カメラで撮影した画像のファイル
                    srcUri = cameraImageUri;
                } else if(101 == requestCode) {
                    // ギャラリーから選択した画像のファイル
                    srcUri = data.getData();
                }
                if (null != srcUri) {
                    String rotateStr = preferences.getString("ini_value_image_rotate", "0");
                    // Defaults to "0"; a non-numeric value would make parseInt throw.
                    int rotate = Integer.parseInt(rotateStr);
                    productImage = imageConverter.loadFromUri(srcUri, width, rotate, getContentResolver());
                    ImageView imgView = (ImageView)findViewById(R.id.book_image);
                    imgView.setImageBitmap(productImage);

                    // カメラで撮影した場合は一時的なファイルのため削除する
                    if (100 == requestCode){
                        try {
                            // The camera file is deleted only after the bitmap is decoded, and any
                            // failure is ignored.
                            getContentResolver().delete(srcUri, null, null);
                        } catch (Exception e) {
                            // 削除に失敗しても何もしない
                        }
                    }
                }
            }
            break;
            
        case 201:       // 明細の追加・編集

            // RESULT_OK (-1) shows the cancel message, 1 and 2 reload the list, and -2 only
            // notifies the adapter.
            switch(resultCode) {
            case -2:    // エラーの場合
                meisaiAdapter.notifyDataSetChanged();
                message = getResources().getString(R.string.err_book_saving);
                break;
            case RESULT_OK:
                message = getResources().getString(R.string.msg_book_save_cancel);
                break;
            case 1:         // 更新の場合
                meisaiAdapter.reload();
                message = getResources().getString(R.string.msg_book_saved);
                break;
            case 2:         // 削除の場合
                meisaiAdapter.reload();
                message = getResources().getString(R.string.msg_book_deleted);
                break;
            }

            // Result codes not listed above leave the message empty, so no toast appears.
            if(0 < message.length()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_input);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras must be present; a missing "id" reads as 0, which falls into the database
        // branch below.
        cosmeId = extras.getLong("id");
        parentId = extras.getLong("parent_id");
        // Must be assigned before any method that reads the static preferences field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    inmodeDefault = preferences.getString(inmodePrefKey, "");
	    tvViewMode = preferences.getBoolean(tvViewPrefKey, true);
        
        // リスナー設定
        setupMeisaiList();
        imageConverter = new BitmapHelper();    // 画像変換クラスの作成
        loaderManager = getLoaderManager();
        // Runs after setupMeisaiList because ItemClickHandler is built from meisaiAdapter.
        setupListeners();
        // Must run before restoreBook or loadBook, because both walk fieldKeyMap.
        initFieldKeyMap();
        
        Bitmap img = null;      // 表示する商品画像
        
        // ID=-1は新規登録 -3はBundleから復元 それ以外はDBから取得
        if(-1 == cosmeId) {
            // 新規登録の場合
            if(0 < inmodeDefault.length()) {
                ((EditText)findViewById(R.id.txt_book_inmode)).setText(inmodeDefault);
            }
            // 未保存の商品には削除するものがないので、削除ボタンは隠す
            findViewById(R.id.btn_book_delete).setVisibility(View.GONE);
        } else if(-3L == cosmeId) {
            // 保存データから復元する場合
            long result = -1L;
            result = restoreBook(extras);
            // Restore counts 0 as success; the default input source then overrides any restored
            // inmode value.
            if(0L <= result) {
                // 正常処理の場合
                if(null != productImage)
                    img = productImage;
                if(0 < inmodeDefault.length())
                    ((EditText)findViewById(R.id.txt_book_inmode)).setText(inmodeDefault);
            }
        } else {
            // DBから取得の場合
            long result = -1L;
            result = loadBook(cosmeId);
            // Only a positive result uses the loaded image; -1 or -3 falls back to the noimage
            // drawable.
            if(0L < result) {
                if(null != productImage)
                    img = productImage;
            }
        }
        
        // Runs after every branch, so the shop button matches the loaded, restored or empty
        // affiliate URL.
        updateShopButton();

        // BitmapのサムネイルをImageViewに表示
        if(null == img) {
        	Resources resources = getResources();
        	img = BitmapFactory.decodeResource(resources, R.drawable.noimage);
        }
        ImageView imgView = (ImageView)findViewById(R.id.book_image);
        imgView.setImageBitmap(img);
        
        // Uses parentId after loadBook may have replaced it with the row's value.
        String parentPath = dbHelper.folderTable.getPath(parentId);
        TextView txtView = (TextView)findViewById(R.id.book_folder_path);
        txtView.setText(parentPath);
        setupImageClick();

        // 名称表示モードの反映
        updateNameViewMode();
        
        // カラーテーマの設定
        String colorStr = preferences.getString("ini_value_color","");
        // This calls meisaiAdapter.applyColorScheme, so it must stay after setupMeisaiList.
        applyColorScheme(colorStr);
}
    
    /**
    * ローダー生成メソッド
    * 
    * 引数のIDに応じたローダーを作成して戻す。
    * @param id ローダーを識別するID番号
    * @param bdl ローダ内部で使用するパラメータ
    * @return 新ローダ作成
    */
   @Override
   public Loader onCreateLoader(int id, Bundle bdl) {
       HttpItemLoader loader = null;

       switch (id) {
       // JAN検索の場合
       case 0:
           // urlを指定してloaderを作成.
           String jan = bdl.getString("jan");
           // Parameters are appended by string concatenation in the order format, applicationId,
           // affiliateId, keyword.
           String url = bdl.getString("rakutenUrlProduct");
           url += "?format=json";
           url += "&applicationId=" + bdl.getString("applicationId");
           url += "&affiliateId=" + bdl.getString("affiliateId");
           url += "&keyword=" + jan;
           String imgSizeStr = preferences.getString("ini_value_image_size", "");
           // The image-size preference is passed to the loader as its raw string.
           loader = new HttpItemLoader(this, url, jan, ProductSearchParser.TRUE_FLAG, imgSizeStr);
           // forceLoad starts the request right away, and the result arrives in onLoadFinished.
           loader.forceLoad();
           break;
        }
       // Any id other than 0 returns null.
       return loader;
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_input, menu);
        return true;
    }
    
    public void onInmodeClick(View v) {
        
        if(null == inmodeNames) {
            // Built on the first click only, and the cached array is reused on later clicks.
            buildInmodeList();
        }
        String title = getResources().getString(R.string.book_select_inmode);
        
        // ダイアログビルダーを生成
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // ダイアログのタイトルを設定
        dialogBuilder.setTitle(title);
        // リスナーを設定
        dialogBuilder.setItems(inmodeNames, new InmodeDialogListener(this));
        // ダイアログオブジェクトを生成
        AlertDialog alertDialog = dialogBuilder.create();
        // ダイアログ領域外をタップ時にダイアログが閉じるようにする
        alertDialog.setCanceledOnTouchOutside(true);
        // ダイアログを表示
        alertDialog.show();
    }

    // JAN検索結果受け取りメソッド
    @Override
    public void onLoadFinished(Loader p_loader, Object p_obj) {
        // The loader result is treated as an ArrayList whose element 1 holds the field map.
        onJanLoaded(p_loader, (ArrayList)p_obj);
        }

    // ローダーリセット時の処理（処理なし）
    @Override
    public void onLoaderReset(Loader p_loader) {
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal;

        switch (item.getItemId()) {
        case android.R.id.home:
            // Reverses what OnClickImageHandler did by removing the up arrow and hiding the image
            // pager area.
            actionBar.setDisplayHomeAsUpEnabled(false);
            ((LinearLayout)findViewById(R.id.pager_area)).setVisibility(View.GONE);
            retVal = true;
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
        }

        return(retVal);
    }

    
}
