/*
 * Edits one product history row, using the row and product keys passed in the launching intent.
 * onCreate wires the click, spinner and date listeners, then either sets defaults for a new entry
 * or fills the form through load. fieldMap pairs each form control id with a database column, so
 * load, save and fillForm all walk the same controls in the same order. The picture lives in the
 * image field: load sets it, and onActivityResult replaces it after a camera or gallery pick; save
 * writes it as PNG bytes. A shop search (request 11) and loader 0 both return shop values that are
 * copied into the form. finishWithResult saves and reports the saved id to the caller.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the raw LoaderCallbacks, so onCreateLoader and onLoadFinished deal only with loader
 * id 0: any other id gets a null loader, and its results are ignored.
 */
public class BookMeisaiActivity extends Activity implements LoaderManager.LoaderCallbacks {

	final private int initialMode = 0 ;
	
	// SQLite用のヘルパ
	private CosmeDatabaseHelper dbHelper = null;
	private LoaderManager loaderManager = null;
	private ProgressDialog progressDialog;
	/**
	 * Static, so every instance shares it. onCreate reassigns it from the default shared
	 * preferences, and onActivityResult, addAdvPoints and onCreateLoader read it afterwards.
	 */
	static SharedPreferences preferences ;
	BitmapHelper imageHelper = null;
	
	/**
	 * -1 marks a new record: onCreate hides the delete button, save inserts instead of updating,
	 * and deleteRecord deletes nothing.
	 */
	private long 	historyId  = -1;
	private long	cosmeId = -1;
	private String 	janCode = "";
	private String 	productId = "";
	/**
	 * The current picture, or null when there is none. save stores it only for non-zero modes, and
	 * showImageOptions offers rotate, zoom and clear only while it is set.
	 */
	Bitmap				image ;
	Uri					imageUri ;						// 1回に1個しか使わない。他のデータと違って永続化しない。引数で渡すために使用するのみ。
	
	// フォーム画面のフィールドとDB項目の対応をKey-Valueで保存するMap
	private LinkedHashMap fieldMap = new LinkedHashMap() ;

	// ====================================================
	// 日付選択時のリスナ
	// ====================================================
	DatePickerDialog.OnDateSetListener dateSetListener = new MeisaiDateSetListener(this) ;
	
	// ==============================================
	// 端末に保存されている画像をロードするor
	// カメラで撮影した画像をロードする時に呼び出される
	// ==============================================
	@Override 
	protected void onActivityResult(int requestCode,int resultCode,Intent intent) { 
		
		// The minimum size passed to loadFromUri. It stays 512 when the preference is missing or
		// is not "0", "1" or "2".
		int sizePx = 512 ;
		
	    // Request 11 is the shop search started by openShopSearch, and 100 and 101 are image
	    // picks. Any other request code falls to default and changes nothing.
	    switch(requestCode) {
	    case 11:		//店舗別情報画面からの戻り
	    	switch(resultCode) { // resultCodeはIntentを受けた後のステータスコード
	    	// Only RESULT_OK copies the returned shop fields; a cancelled search leaves the form
	    	// as it was.
	    	case 	RESULT_OK:
				Bundle bundle = intent.getExtras();
				((EditText)findViewById(R.id.txt_meisai_shop_name)).setText(bundle.getString("shop_name")) ;
				((EditText)findViewById(R.id.txt_meisai_price    )).setText(bundle.getString("price"    )) ;
				((EditText)findViewById(R.id.txt_meisai_shop_code)).setText(bundle.getString("shop_code")) ;
				((EditText)findViewById(R.id.txt_meisai_item_code)).setText(bundle.getString("item_code")) ;
				((EditText)findViewById(R.id.txt_meisai_url)).setText(bundle.getString("url")) ;
	    		break;
	    	}
	       break;
	   
	    // Case 101 has no break, so it runs the same code as 100. requestCode is checked again
	    // below to choose the URI source and to decide whether the capture is deleted.
	    case 101:	//[1]（FROM画像管理選択）または
	    	//  cameraのときだけテンポラリの削除をやるので、いったん直列にする
	    			
	    case 100:	//[2]（FROMカメラ）
	    	
	    	// resultCodeはIntentを受けた後のステータスコード
	    	if ( RESULT_OK != resultCode) break;	// 何もしないでbreak;
	    	
	    	// ==================================
	    	// 指定されたミニマムサイズを取得する
	    	// ==================================
	    	switch (preferences.getString("ini_value_meiimage_size", "")) {
	    	case "0" :
	    		sizePx = 256 ;
	    		break;
	    	case "1" :
	    		sizePx = 512 ;
	    		break;
	    	case "2" :
	    		sizePx = 768 ;
	    		break;
	    	default:
	    		// 例外系で上記ケース以外に来た場合は中サイズ扱い
	    		break;
	    	}
	    	
	    	// =================
	    	// カメラモード
	    	// =================
	    	Uri capturedUri = null;
	    	// For the camera, the target URI was kept in imageUri before the capture was launched;
	    	// a gallery pick brings its URI in the result intent instead.
	    	if (100 == requestCode) {
	    		capturedUri = imageUri;
	    	}else if (101 == requestCode) {
	    		// ギャラリーから選んだ場合
	    		capturedUri = intent.getData();
	    	}
	    	// With no URI there is nothing to load, so the current image and size label stay
	    	// unchanged.
	    	if (capturedUri ==  null) break ;
	    	
	    	// ================
	    	// 画像をロードして回転
	    	// ================
	    	int angle = Integer.parseInt(preferences.getString("ini_value_image_rotate","0")) ; 
	    	// The rotation preference is parsed as an integer angle, with "0" used when it is
	    	// unset. The bitmap is scaled to sizePx and rotated before it replaces image.
	    	image = imageHelper.loadFromUri(capturedUri,sizePx,angle,getContentResolver()) ;

	    	// =================
	    	// 画像と画像サイズを画面に表示
	    	// =================
	    	showImage(image,true);
	    	
	    	// =========================================
	    	// 直接DCIMを参照している場合、mediaを消さない
	    	// =========================================
	    	if ( 100 == requestCode ) {
	    		// Once the bitmap is in memory, the camera capture is removed through the content
	    		// resolver; gallery picks are never deleted. A failed delete is swallowed, and the
	    		// new image is still shown.
	    		try {
	    			// メディア内を削除
	    			getContentResolver().delete(capturedUri, null, null);
	    		} catch (Exception e) {
	    			// もし削除に失敗しても処理終了（何のメッセージも出さない）
	    		}
	    	}

			break;
	    	
		default :
	       break;
		} 
	       
	} 
	

	// ====================================================
	// アクティビティ起動時に行われる処理
	// ====================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_meisai);

		// Bookの主キーとコスメの主キーを取得する
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong returns 0 when a key is absent, so only an explicit -1 "id" takes the
		// new-record branch below.
		historyId 		= extras.getLong("id");
		cosmeId 	= extras.getLong("cosme_id");
		janCode	    = extras.getString("jancode");
		productId	= extras.getString("product_id");
		
		// 商品名を表示する
		String productName = extras.getString("product_name");
		((TextView)findViewById(R.id.txt_meisai_product_name)).setText(productName);
		
		// プリファレンス情報を取得
        preferences  = PreferenceManager.getDefaultSharedPreferences(this);
        
        // 画像用ヘルパを作成
	    imageHelper = new BitmapHelper() ;    
		
		loaderManager = this.getLoaderManager();
		
		// URLセクションを非表示とする
		hideUrlFields();
		
		// SQLite用のヘルパを作成
		createDbHelper();
		
		// 各クリックハンドラを登録
		setupClickListeners();
		
		// フィールドとDB項目の対応を設定する
		initFieldMap() ;
		
        // Holds the image to display: the loaded picture when an existing row has one, otherwise
        // the tapimage placeholder decoded below.
        Bitmap workImage = null ;

    	// ====================================================
		// historyIdなしケース：画面上の入力項目のデフォルトを設定する
    	// --
		// historyIdありケース：画面上の入力項目にデータを戻す
    	// ====================================================
        if (historyId == -1) {			// 新規追加処理
    		// 削除ボタンを非表示
    		findViewById(R.id.btn_meisai_delete).setVisibility(View.GONE); 

    		// 入力日：とりあえず本日
    		((Spinner)findViewById(R.id.spn_meisai_mode)).setSelection(2);
    		// A new record starts with spinner position 2 selected and today's date on the date
    		// button.
    		setToday(R.id.txt_meisai_meidate) ;
    	} else {					// 既存レコード編集処理
    		// データをフォームにロードし、Bitmapイメージをメンバ変数に保存
    	    if (load(historyId) > 0) {
    	    	// ロード結果にイメージがあれば採用
    	    	workImage = this.image ;
    	    } ;
    	}

    	// ロードできたイメージがnullの場合はデフォルト画像を表示
    	boolean isLoadImage = true ;
        // The placeholder is shown with isLoadImage false, so the size label stays blank and
        // this.image stays null; save then writes no picture.
        if (workImage == null) {
    	   // 画像情報を出力
    	   workImage = BitmapFactory.decodeResource(this.getResources(),
    	   R.drawable.tapimage);
    	   isLoadImage = false ;
    	}
        
        // ロードの成否に応じで画像サイズコントロールの内容を更新
    	showImage(workImage,isLoadImage);
        
        //画面の背景色を設定する
 	     // ===============
 	     //	画面の色情報
 	     // ===============
	     applyBackgroundColor(preferences.getString("ini_value_color","")) ;
	}
	
	// スピナーの位置からモード番号を取得する
	int getModeNo(int position) {
		// The spinner position indexes the parallel meisai_mode_no array, and that entry is parsed
		// as the mode number stored in the database. For example, position 2 returns the integer
		// in the array's third entry.
		return Integer.parseInt(this.getResources().getStringArray(R.array.meisai_mode_no)[position]);
	}
	   
	/**
	 * Builds a four-digit year, two-digit month and two-digit day joined by slashes. This is the
	 * 10-character layout that showDatePicker slices back apart. mm is expected as 1-12.
	 */
	final String formatDate(int yyyy,int mm,int dd) {
		return String.format("%1$04d", yyyy) + "/" + String.format("%1$02d", mm) +  "/" + String.format("%1$02d", dd) ;
	}
	
	// ====================================================
	// 日付選択コントロールを起動
	// ====================================================
	void showDatePicker(int id,DatePickerDialog.OnDateSetListener listener) {

		// ================================================================
		// 現在表示されている日付をテンポラリ変数にねかせる
		// 以下の処理で分岐するが、その中の共通処理で日付選択ウインドウを起動
		// ================================================================
        Button btn = (Button)findViewById(id) ;
        // The button's text is the date currently shown. Text shorter than 10 characters, such as
        // an empty label, makes the picker open on today.
        String tmpDate = btn.getText().toString() ;
        
        // テンポラリ変数のフォーマットをチェック
        int dp_year,dp_month,dp_day ;
        
        // ====================================================
        // 2014/01/01 形式でない場合、現在の日付をデフォルト表示する
        // ====================================================
        if (tmpDate.length() < 10) {
	        Calendar today = Calendar.getInstance();
	        dp_year = today.get(Calendar.YEAR);
	        dp_month = today.get(Calendar.MONTH);
	        dp_day = today.get(Calendar.DATE);
        }else{
            // ====================================================
            // 2014/01/01 形式から各項目を切り出す
            // ====================================================
	        String strYear = tmpDate.substring(0,4) ;
	        // The fixed offsets match formatDate's layout: year at 0-3, month at 5-6, day at 8-9.
	        String strMonth= tmpDate.substring(5,7) ;
	        String strDay  = tmpDate.substring(8,10) ;
	        	        
	        dp_year = Integer.parseInt(strYear) ;
	        dp_month= Integer.parseInt(strMonth) - 1;	// 0～11で月を指定するため
	        dp_day  = Integer.parseInt(strDay);
        }
        
        // The listener receives the picked date; this method itself never changes the button text.
        DatePickerDialog datePicker = new DatePickerDialog(
        		this,
        		listener, dp_year, dp_month, dp_day);
        	datePicker.show();
	}
	
	// ====================================================
	// 画像と画像サイズをイメージビューに表示する
	// ====================================================
	void showImage(Bitmap bitmap,boolean isLoadImage) {
		ImageView imageView = (ImageView)findViewById(R.id.meisai_image);
	    imageView.setImageBitmap(bitmap);
	    
	    TextView imageSize =(TextView) this.findViewById(R.id.meisai_image_size);
	    // The size label is filled only for a loaded, non-empty bitmap, as width × height. The
	    // placeholder or a zero-sized bitmap leaves it blank.
	    if (!isLoadImage  || null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
	    	imageSize.setText("");
	    } else {
	    	imageSize.setText(String.valueOf(bitmap.getWidth()) + " × " + String.valueOf(bitmap.getHeight()));
	    }
        
    }
	
	// ====================================================
	// 日付項目を本日で初期化する
	// ====================================================
	private void setToday(int id) {
        Calendar today = Calendar.getInstance();
        
        int yyyy	= today.get(Calendar.YEAR);
        // Calendar months run 0-11, so one is added to get the 1-12 month that formatDate expects.
        int mm 		= today.get(Calendar.MONTH) + 1;
        int dd		= today.get(Calendar.DATE);
        
        String tmpDate = formatDate(yyyy,mm,dd) ;

        // ====================================================
        // 編集日　欄に本日の日付をデフォルト表示する
        // ====================================================
        Button btn = (Button)findViewById(id) ;
        btn.setText(tmpDate);
	}

	// ================================
	// ポイント情報を保存する
	// ================================
	private void addAdvPoints(int point) {
		
		final String advPrefereceKey = this.getResources().getString(R.string.advPrefereceKey);						// 点数を保存する内部ストレージのキー名を取得
        // The new total is the stored value, or 0 when the key is absent, plus point. For example,
        // a stored 40 plus 20 gives 60.
        int totalPoint = preferences.getInt(advPrefereceKey,0) + point;		// 既存のポイント情報を取得
        SharedPreferences.Editor editor = preferences.edit();		// 保存したポイントを更新
        editor.putInt(advPrefereceKey,totalPoint);
        // commit writes the total synchronously before returning.
        editor.commit();
	}

	// ================================
	// URLに関するフィールドを非表示にする
	// ================================
	private void hideUrlFields() {
		
		// URLを非表示にする
		((EditText)findViewById(R.id.txt_meisai_url)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.txt_meisai_aff_url)).setVisibility(View.GONE);
		// This runs during onCreate, after janCode has been read from the intent, because
		// updateShopButton reads janCode and the spinner's current mode.
		updateShopButton();
	}
	
	// ================================
	// SQLite 用のヘルパを作成する
	// ================================
	private void createDbHelper() {
		// SQLite用のヘルパを作成する
		this.dbHelper = new CosmeDatabaseHelper(this);
	}

	// ================================
	// 各クリックハンドラを登録
	// ================================
	private void setupClickListeners() {
		
		// クリックハンドラを登録する
		int[] resourceIdList = {
			R.id.btn_meisai_save 
		   ,R.id.btn_meisai_cancel 
		   ,R.id.btn_meisai_delete 
		   ,R.id.txt_meisai_meidate 
		   ,R.id.btn_meisai_shop 
		   ,R.id.meisai_image 
		};
		for (int resourceId : resourceIdList) {
			// Each view gets its own MeisaiClickListener bound to this activity.
			findViewById(resourceId).setOnClickListener(new MeisaiClickListener(this)) ;
		}
		
		// ================================================
		// Spinnerの選択イベントでボタンの表示・非表示を行う
		// ================================================
		setupModeSpinner();
	}

	// ================================================
	// フィールドとDB項目の対応を設定する
	// ================================================
	private void initFieldMap() {

		// LinkedHashMap keeps insertion order, so load, save and fillForm visit the controls in
		// this order. Each value is used as a column name in save and load, and as a record key in
		// fillForm.
		this.fieldMap.put(R.id.txt_meisai_meidate, "meidate") ;
		this.fieldMap.put(R.id.txt_meisai_memo, "memo") ;
		this.fieldMap.put(R.id.txt_meisai_item_code, "item_code") ;
		this.fieldMap.put(R.id.txt_meisai_item_name, "item_name") ;
		this.fieldMap.put(R.id.txt_meisai_shop_code, "shop_code") ;
		this.fieldMap.put(R.id.txt_meisai_shop_name, "shop_name") ;
		this.fieldMap.put(R.id.txt_meisai_price, "price") ;
		this.fieldMap.put(R.id.txt_meisai_url, "url") ;
		this.fieldMap.put(R.id.txt_meisai_aff_url, "aff_url") ;
		this.fieldMap.put(R.id.txt_meisai_catchcopy, "catchcopy") ;
		this.fieldMap.put(R.id.txt_meisai_caption, "caption") ;
	}

	// ================================
	// 戻り値付きでフィニッシュする
	// ================================
	final void finishWithResult() {
		
		// Saving happens first, and only a positive id counts as success.
		long insId  = save();
		
		if (insId > 0) {
			// The saved id goes back under "id" with result code 1. The WebSearchActivity class is
			// only set on the returned intent; nothing is started.
			Intent intent = new Intent(BookMeisaiActivity.this, WebSearchActivity.class);
		    intent.putExtra("id", insId);
			setResult(1, intent);
		}else{
			// Result code -2 tells the caller that the save failed. The activity finishes in both
			// cases.
			setResult(-2); 
		}
		this.finish() ;
	}
	
	// ================================
	// モードSpinnerを設定する
	// ================================
	private void setupModeSpinner() {
		
		// 処理区分を選択した時に店舗ボタンをの表示を切り替える
		((Spinner)findViewById(R.id.spn_meisai_mode)).
		setOnItemSelectedListener(new MeisaiShopSpinnerListener(this));
	}
	
	// ================================
	//「店舗」ボタンの表示を変更する
	// ================================
	final void updateShopButton() {
		
		// モード番号が0かつJANコード有りの場合だけ店舗ボタンを表示する
		Button shopButton = (Button)this.findViewById(R.id.btn_meisai_shop);
		Spinner modeSpinner = ((Spinner)findViewById(R.id.spn_meisai_mode));
		// Visibility is recomputed from the spinner's current selection. It is called from
		// hideUrlFields at startup and from fillForm after search results arrive.
		int modeType = getModeNo(modeSpinner.getSelectedItemPosition()) ;
		if (0 == modeType && janCode.length() > 0) {
			shopButton.setVisibility(View.VISIBLE);
		}else{
			shopButton.setVisibility(View.GONE);
		}
		
	}
	
	// ================================
	// 店舗検索ボタンを押した際の処理
	// ================================
	final void openShopSearch() {
		
		// Request code 11 sends the reply to the first branch of onActivityResult, which copies
		// the shop name, price, shop and item codes, and url into the form.
		Intent shopIntent = new Intent(this, ShopSearchActivity.class) ;
		shopIntent.putExtra("id",this.historyId) ;
		shopIntent.putExtra("jancode",janCode) ;
		shopIntent.putExtra("product_id",productId) ;
		this.startActivityForResult(shopIntent, 11);
	}
	// ====================================================
	// 削除確認
	// ====================================================
	final void confirmDelete() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(getResources().getString(R.string.title_meisai_delete));
		alert.setIcon(R.drawable.caution);
		alert.setMessage(getResources().getString(R.string.msg_meisai_delete_1) + "\n" +
				 getResources().getString(R.string.msg_meisai_delete_2) );

		// The positive button's work (deleteRecord, result 2) is done by MeisaiDeleteDialogListener.
		// The null negative listener only dismisses the dialog.
		alert.setPositiveButton( 
			getResources().getString(R.string.btn_meisai_delete_ok) ,
			new MeisaiDeleteDialogListener(this)
		);
		
		alert.setNegativeButton(
			getResources().getString(R.string.btn_meisai_delete_cancel) ,
			null
		);
				
		alert.show();
	}

	private void addPoints() {
		// Each save that returns a positive id adds 20 to the stored point total.
		int addPoints = 20;
		addAdvPoints(addPoints); 
	}
	
	// ====================================================
	// Zoom画像を表示する
	// ====================================================
	final void showZoomDialog() {
		
		// Zoom is offered only while image is set, so the dialog shows the current picture scaled
		// to fit the view.
		ZoomView zoomImg = new ZoomView(this) ;
		zoomImg.setImageBitmap(image) ;
		zoomImg.setScaleType(ImageView.ScaleType.FIT_CENTER) ;
		
		// ===========================
		// Zoom用画像ダイアログのサイズ
		// ===========================
		ScreenHelper sh = new ScreenHelper() ;
		Point p = sh.getDisplaySize(this);
		
		// ===================================================
		// 画面幅・高さの8割でダイアログを表示
		// ===================================================
		Dialog imageDialog = new Dialog(this);
		imageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		imageDialog.setContentView(zoomImg);
		// Width is the full display width, and height is 80% of the display height. The division
		// comes first, so a height of 1925 gives 192 * 8 = 1536.
		imageDialog.getWindow().setLayout(p.x,p.y/10 * 8);
		imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)) ;
		
		imageDialog.show();
		
		// toast表示
		Toast.makeText(this, getResources().getString(R.string.msg_imgchange_zoom), Toast.LENGTH_LONG).show();
		
	}


	// ====================================================
	// イメージ削除確認
	// ====================================================
	final void confirmClearImage() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(getResources().getString(R.string.imgchange_clear));
		alert.setIcon(R.drawable.caution);
		alert.setMessage(getResources().getString(R.string.msg_imgchange_clear));

		alert.setPositiveButton( 
			getResources().getString(R.string.msg_imgchange_clear_ok) ,
			new ImageResetDialogListener(this)
		);
		
		alert.setNegativeButton(
			getResources().getString(R.string.msg_imgchange_clear_cancel) ,
			null
		);
				
		alert.show();
	}


	// ====================================================
	// 編集内容をDBに保存する
	// ====================================================
	public long save() {
       
	   // Return values: the row id (new id or historyId) on success, 0 when the update matched no
	   // row, -1 when insert fails, -2 on any exception while building or writing, and -9 when the
	   // database cannot be opened. Callers treat only values above 0 as saved.
	   int updCount = 999 ;		   // 
	   // Every path through the try below overwrites this starting value.
	   long insId   = -888 ;		   // 登録成功時の行Id格納（負数は未だ処理されていない状況を意味する）
	   
	   // ===================================================
       // DB接続する
       // ===================================================
	   SQLiteDatabase db ;  
	   try {
	       // If the database cannot be opened, -9 is returned before the try/finally, so nothing
	       // is closed on that path.
	       db = dbHelper.getWritableDatabase();
       } catch (Exception e) {
           // データベースを開くのに失敗した場合
           return -9;
	   }
	   
       try {
    	   // ===================================================
    	   // フィールドマップの要素から、編集後の値を取り出す
    	   // ===================================================
    	   ContentValues values = new ContentValues();
    	   
    	   // ============================================
    	   // コスメIDを設定する
    	   // ============================================
    	   values.put("cosme_id", this.cosmeId) ;
    	   
           // =============================
           // FieldMapをベースに名前を取得
           // =============================
    	   String value ;
           // Every mapped control is written, so the row's text columns always mirror the whole
           // form, including fields that are hidden.
           for (Iterator itr = fieldMap.entrySet().iterator(); itr.hasNext(); ) {
        	   Map.Entry entry = (Map.Entry)itr.next() ;
        	   Integer control_id = (Integer)entry.getKey() ;
        	   String name = (String)entry.getValue() ;
        	   
        	   // Only the date is a Button; every other mapped control is read as an EditText.
        	   switch (name) {
        	   case "meidate" :	   // ボタンから表示文字列を取得
	        	   value = ((Button)findViewById(control_id)).getText().toString() ;
	        	   break;
        	   default:
	        	   value = ((EditText)findViewById(control_id)).getText().toString() ;
        	   }
        	   values.put(name, value) ;
           }
    	   
           // ----------------------------------------
           // mode はスピナーから取得
           // ----------------------------------------
           Spinner spn_meisai_mode = (Spinner)findViewById(R.id.spn_meisai_mode);
           // The mode is saved as the number from meisai_mode_no, not as the spinner position.
           int  meiTypeNo = getModeNo(spn_meisai_mode.getSelectedItemPosition()) ;
           values.put("mode", meiTypeNo) ;

           // ----------------------------------------
           // 挿入・更新日はシステム日時から取得
           // ----------------------------------------
           final String timestampFormat = "yyyy/MM/dd kk:mm:ss";
           Calendar cal = Calendar.getInstance();
           // kk is the 1-24 hour in Android's DateFormat. The same timestamp is written on insert
           // and on update, and load shows it in the datetime label.
           String c_dtm = (String)DateFormat.format(timestampFormat, cal);
           values.put("c_dtm", c_dtm) ;
           
           // ----------------------------------------
           // 画像 はメンバ変数から取得
           // （モード0または画像なしの場合は空文字を保存）
           // ----------------------------------------
           if (meiTypeNo != 0 && image != null) {
        	   // toPngBytes encodes the bitmap for the img column. load treats a null, empty or
        	   // one-byte value as no picture, which covers the empty string written in the else
        	   // branch.
        	   byte[] bookImage = imageHelper.toPngBytes(image) ;
        	   values.put("img", bookImage) ;
           } else {
        	   values.put("img", "") ;
           }
           
           // When historyId is above 0, that row is updated. Anything else, including the -1 of a new
           // record or 0, inserts a new row.
           if (historyId > 0) {	// _Idが指定されていたら既存のレコードを更新
           
	    	   String whereClause = "_id=" + historyId;
	           // updCount is the number of rows changed; when it is 0, that 0 becomes the return
	           // value.
	           updCount = db.update(HistoryTable.TABLE_NAME, values, whereClause, null);
           
               if (updCount > 0) {
            	   // 更新できたらhistoryIdは無条件に保存できた
            	   insId = historyId ;
               } else {
            	   insId = updCount ;
               }

        	} else {			// 　無かったら新規に挿入         
               insId = db.insert(HistoryTable.TABLE_NAME, null, values);
        	}
           
           // =====================
           // 履歴保存時にポイント加算 (保存できた時だけ)
           // =====================
           if (insId > 0) {
        	   addPoints();
           }

       }
       // 例外が発生した場合は
       catch (Exception e) {
    	   insId = -2 ;
    	   
       }
       // 必ず最後に実行されるブロック(後始末)
       finally{
    	   // The database is closed both after a normal write and on the -2 path.
    	   db.close() ;
       }
       
       return insId ;	   // 保存したデータ行キー
	}
	
	// ====================================================
	// historyId をキーに行をロードして、画面の各項目に展開する
	// ====================================================
	public long load(long historyId) {

		// ===================================================
		// ロードした行のID（処理完了時に格納）
		// ===================================================
		long loadedId = -1 ;
		
		// Returns the _id of the loaded row, -1 if the database cannot be opened or no row has this
		// id, and -3 if any step throws. Only a value above 0 means the form was filled.
		LinkedHashMap colmnMap = dbHelper.historyTable.getColumnIndexMap() ;

		// ===================================================
		// DB接続する
		// ===================================================
		SQLiteDatabase db ;  
		try {
	        db = dbHelper.getReadableDatabase();
	    } catch (Exception e) {
	        // データベースを開くのに失敗した場合
	        return -1;
		}
		
		Cursor cursor = null;
		try {

	    	// SELECTの準備
	        StringBuilder sqlSb = new StringBuilder();
	        sqlSb.append(dbHelper.historyTable.buildSelectAllQuery());
	        // historyId is a long, so concatenating it into the WHERE clause adds only digits and an
	        // optional minus sign.
	        sqlSb.append(" WHERE _id=" + historyId);
	        String sqlSingleTxt = sqlSb.toString();
	        
	    	// SELECTを実行する
	    	cursor = db.rawQuery(sqlSingleTxt,null);

	    	// 行があれば主キー情報と各項目を画面に展開する
	    	if (cursor.moveToNext()) {
	    		// 基本情報(主キー情報)を設定
	            loadedId = cursor.getLong((Integer)colmnMap.get("_id")) ;
	            // The row's cosme_id replaces the value passed in the intent, so a later save
	            // writes back the row's own value.
	            this.cosmeId = cursor.getLong((Integer)colmnMap.get("cosme_id")) ;
	     	   
	           // =============================
	           // FieldMapをベースに名前を取得
	           // =============================
	           for (Iterator itr = fieldMap.entrySet().iterator(); itr.hasNext(); ) {
	        	   Map.Entry entry = (Map.Entry)itr.next() ;
	        	   Integer control_id = (Integer)entry.getKey() ;
	        	   String name = (String)entry.getValue() ;
	        	   
	        	   switch (name) {
	        	   case "meidate" :	   // ボタンから表示文字列を取得
	        		   
	        		   Button dateButton = (Button)findViewById(control_id);
	        		   // The null checks skip any mapped control that is missing from the current
	        		   // layout.
	        		   if (dateButton != null) {
	        			   dateButton.setText( cursor.getString((Integer)colmnMap.get(name)) );
	        		   }
	        		   
		        	   break;
	        	   default:
		        	   EditText box = (EditText)findViewById(control_id);
		        	   if (box != null) {
		        		   box.setText( cursor.getString((Integer)colmnMap.get(name)) );
		        	   }
		        	   
	        	   }
	           }
	           
	           // ================
	           // 処理区分の更新
	           // ================
	           
	           String dbMeiType = String.valueOf(cursor.getInt((Integer)colmnMap.get("mode"))) ;

	           // The stored mode is matched against the meisai_mode_no strings to find its spinner
	           // position. An unmatched value falls back to position 0.
	           String[] mode_no = getResources().getStringArray(R.array.meisai_mode_no);
	           int spinnerPos = 0 ;
	           for (int i=0 ; i < mode_no.length ; i++) {
	        	   if ( dbMeiType.equals(mode_no[i]) ) {
	        		   spinnerPos = i ;
	        		   break ;
	        	   }
	           }
	           ((Spinner)findViewById(R.id.spn_meisai_mode)).setSelection(spinnerPos);
	           
	           // ================
	           // 日時情報の更新
	           // ================
	           String updDatetime = cursor.getString(((Integer)colmnMap.get("c_dtm")) );
        	   
	           TextView lblDatetime = (TextView)findViewById(R.id.txt_meisai_datetime);
	           // The label shows the c_dtm text exactly as save stored it.
	           lblDatetime.setText(updDatetime) ;
	           
	    	   // =======================================================
	    	   // 内容を画像コントロールに設定
	    	   // =======================================================
	    	   byte[] bookImage = cursor.getBlob(((Integer)colmnMap.get("img"))) ;
	    	   // A null or empty-string img column means no picture, and so does a value of at
	    	   // most one byte.
	    	   if (bookImage == null) {
		    	   this.image = null ;	    		   
	    	   } else if (bookImage.length <= 1) {
		    	   this.image = null ;
	    	   } else {
	    		   // ByteArrayからBitmapをつくる
	    		   BitmapFactory.Options opt = new BitmapFactory.Options(); 
			       // decodeByteArray returns null for bytes it cannot decode, which leaves image
			       // null as well.
			       this.image = BitmapFactory.decodeByteArray(bookImage, 0, bookImage.length, opt); 
	    	   }
	    	}
        	   cursor.close();
            	
	    } catch (Exception e) {
           // 例外発生時の処理
        	loadedId = -3 ;
	    }
        finally{
           // 例外の時もカーソルを閉じる
           if (cursor != null) {
        	   cursor.close();
           }
           // Runs on every path where the database opened, including the -3 case.
           db.close();
        }
        
        return loadedId;
	}

    /**
     * 店舗情報Loaderの作成
     */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		
		switch (id) {
			case 0:
				// args must hold the base shop URL, the application and affiliate ids, and the
				// item code. Each is appended as a query parameter, followed by fixed
				// availability, field and carrier values.
				String urlShop = args.getString("rakutenUrlShop");
				urlShop += "?"
						+ "applicationId=" + args.getString("applicationId") + "&"
						+ "affiliateId=" + args.getString("affiliateId") + "&"
						+ "availability=0" + "&"
						+ "field=0" + "&"
						+ "carrier=1" + "&"
						+ "itemCode=" + args.getString("itemCode");
				// Reads the static preferences loaded in onCreate to choose the image size
				// requested from the search.
				String requestImageSize = this.preferences.getString("ini_value_image_size", "");
				loader = new ItemSearchLoader(this, urlShop, ProductSearchParser.TRUE_FLAG, requestImageSize);
				// forceLoad starts the request at once instead of waiting for the loader to start
				// on its own.
				loader.forceLoad();
				break;
		}
		return loader;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.book_meisai, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ====================================================
	// 検索結果をフォームに書き写す
	// ====================================================
	public void fillForm(Loader loader, ArrayList data) {
			
		switch (loader.getId()) {
			// ====================================================
			// 店情報
			// ====================================================
			case 0:

				// Only the first record is used. An empty list skips straight to dismissing the
				// progress dialog.
				if (data.size() > 0) {
					LinkedHashMap record = (LinkedHashMap) data.get(0) ;
					if (record != null) {
						for (Iterator itr = fieldMap.entrySet().iterator(); itr.hasNext(); ) {
							Map.Entry entry = (Map.Entry)itr.next() ;
							Integer control_id = (Integer)entry.getKey() ;
							String name = (String)entry.getValue() ;

							// memoとmeidate(日付ボタン)は検索結果で上書きしない
							if (name.equals("memo") || name.equals("meidate")) {
								continue ;
							}
							EditText box = (EditText)findViewById(control_id);
							if (box != null) {
								// Each value is looked up by column name in the record, so memo
								// and the date keep what the user entered.
								box.setText((String)record.get(name));
							}
						}
						// The shop button is recomputed after the form changes.
						updateShopButton();
					}
				}
				
				//ProgressBarの繰り返し処理を終了させる (表示していなければ何もしない)
				if (this.progressDialog != null) {
					this.progressDialog.dismiss();
				}
				break;
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Results from loaders other than id 0 are ignored.
		switch (loader.getId()) {
			case 0:
				this.fillForm(loader, (ArrayList)data);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	public void applyBackgroundColor(String colorCode) {
        // ===============
 	     //	画面の色を設定
 	     // ===============
 	     ThemeRepository helper = new ThemeRepository() ;
	     ColorTheme tmpScheme = helper.findTheme(colorCode) ;
	     // The color code from preferences selects a theme. Its backgroundColor resource id is
	     // resolved to a color and applied to the root layout.
	     int backcolor = getResources().getColor(tmpScheme.backgroundColor);
	     RelativeLayout layout = (RelativeLayout)findViewById(R.id.container_book_meisai) ;
	     layout.setBackgroundColor(backcolor) ;
	}

	// ====================================================
	// レコードを削除する
	// ====================================================
	public long deleteRecord() {
 		// ===================================================
		// DB接続する
		// ===================================================
		SQLiteDatabase db ;  
		try {
	        db = dbHelper.getWritableDatabase();
	    } catch (Exception e) {
	        // データベースを開くのに失敗した場合
	        return -1;
		}
		
		// count stays -1 when historyId is not positive, because no delete runs.
		long count = -1 ;
		
		try{
			// Returns the number of rows deleted. It returns -1 when the database cannot be opened
			// or historyId is not positive, and -2 if the delete throws. The finally block still
			// closes the database on the -2 path.
			if (historyId > 0) {
            
			   String whereClause = "_id=" + historyId;
			   count = db.delete(HistoryTable.TABLE_NAME, whereClause, null);
			}
	    } catch (Exception e) {
	       // 削除に失敗した場合
	       return -2;
	    }  finally{
			db.close();
		}
		return count;

	}
	
    public void showImageOptions() {
        // ================
        // インテントマネージャ
        // ================
        AlertDialog.Builder imageAlert = new AlertDialog.Builder(this);
        
        // ========================
        // メニュー項目のリストを作成する
        // ========================
        List<String> menuList = new ArrayList<String>() ;
        
        // ========================
        //（カメラアプリ）
        // ========================
        menuList.add(getResources().getString(R.string.imgchange_camera)) ;
        // ========================
        // ギャラリーアプリ
        // ========================
    	
        menuList.add(getResources().getString(R.string.imgchange_gallery)) ;
        
        // Camera and gallery are always offered. Rotate, zoom and clear are added only while an
        // image is loaded, so the menu has either two or five items.
        if (image != null) {
            menuList.add(getResources().getString(R.string.imgchange_rotate)) ;
            menuList.add(getResources().getString(R.string.imgchange_zoom)) ;
            //*****************************************************
            // 注意：イメージ削除項目は必ず末尾に配置のこと
            //*****************************************************
            menuList.add(getResources().getString(R.string.imgchange_clear)) ;
        }
        
        // ========================
        // リスト表示するアイテムの配列を作成
        // （画面の中央部分に表示される）
        // ========================
        CharSequence items[] = menuList.toArray(new String[0]);

        // ========================
        // リスナを設定する
        // ========================
        imageAlert.setItems(items, imageOptionListener);

        AlertDialog imageOption = imageAlert.create();
        // Touching outside the dialog closes the menu without a choice.
        imageOption.setCanceledOnTouchOutside(true); 
        imageOption.show();

    }

    
    /**
     * Created once per activity and shared by every showImageOptions call.
     */
    DialogInterface.OnClickListener imageOptionListener = new MeisaiImageDialogListener(this) ;
}
