/*
 * Backs the main list with the contents of one folder. reloadItems queries the current folder's
 * subfolders, sorted by name and each with a count of the items beneath it, then its items, sorted
 * by the saved sort settings; getView renders both kinds. Navigation goes through openFolder,
 * which reloads the list and rebuilds the path buttons, the path label and the up arrow. Callers
 * that start a new visit then call pushFolder, while goBack and goForward only move stackPosition
 * along folderStack. The adapter also holds the select mode and the clipboard used by copy and
 * move, and it changes views in the hosting activity directly, so its context must be an Activity
 * whose layout contains those views.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import java.util.Map;
import java.util.Set;

/**
 * FolderListAdapterクラス
 *  メイン画面のコスメリスト表示に関するクラス。
 *
 */
public class FolderListAdapter extends BaseAdapter {
	/**
	 * Cast to Activity, and in places to MainActivity, to reach views, so it must be the hosting
	 * activity.
	 */
	Context context;
	private LayoutInflater inflater;

    /**
     * Rows in display order, folders first and then items; each element is a BookItem, and kind 0
     * marks a folder.
     */
    private ArrayList items;
	public CosmeDatabaseHelper dbHelper = null;

	//クリップボード情報
	public ItemSelection clipBoard = null;

    //現在見ているフォルダ位置
    long currentFolderId = -1;

    private int lastSelectedId = -1;

	//選択モード 0:ノーマルモード　1:複数選択モード
    private int selectMode = 0;

    //フォルダ戻るスタック
    private ArrayList folderStack = new ArrayList();
    /**
     * Number of folderStack entries up to and including the shown folder, so the shown entry is
     * folderStack.get(stackPosition-1) and any entries after it are forward history. It is 1 once
     * the constructor has pushed the top-level id -1.
     */
    private int stackPosition = 0;

    //テーマ
    private ColorTheme theme = null; 
    private String themeName;
    private ThemeRepository themeManager;

    //ソート設定
    private SortPreferences sortSettings;

	//コンストラクタ
    public FolderListAdapter(Context context, CosmeDatabaseHelper helper, LayoutInflater inflater) {
        super();
        // pushFolder below already redraws the back and forward arrows through findViewById, so
        // the activity's layout must be set before this adapter is built.
        this.context = context;
        this.dbHelper = helper;
        this.inflater = inflater;

        //初期フォルダの設定
        currentFolderId = -1;
        
        //テーマ管理
        this.themeManager = new ThemeRepository();
        
        //アイテムリスト
        this.items = new ArrayList();

        //クリップボード
        this.clipBoard = new ItemSelection();

        //フォルダスタック
        pushFolder(currentFolderId);

        //ソート設定
        this.sortSettings = new SortPreferences(context);
    }
    
     
	//フォルダの本のアイテムをリストに読み込む
	private long loadItems(SQLiteDatabase db){
        // Appends rather than replaces: reloadItems clears the list and adds the folders first,
        // then passes in its open database, which it closes itself.
        long count = 0;
        ProductLoader loader = new ProductLoader(dbHelper);

        // SQL文
        LinkedHashMap bookMap = dbHelper.bookTable.getColumnIndexMap();

        // The settings must be loaded before the ORDER BY clause is built from them.
        sortSettings.ensureLoaded();
        String sql;
        sql = dbHelper.bookTable.buildSelectQuery(null);
        // Only items directly inside the shown folder are read; -1 selects the top level.
        sql += " WHERE parent_id=" + currentFolderId;
        sql += " ORDER BY " + sortSettings.buildOrderClause();
        // If the query throws, the list keeps whatever rows were added so far and that count is
        // returned.
        try{
        	Cursor cs = db.rawQuery(sql,null);
   	        while(cs.moveToNext()){
   	            BookItem item = loader.readRecord(cs, bookMap);
   	            this.items.add(item);
   		        count++;
   	        }
            cs.close();
       }catch(Exception e){
           //何もしない
       }
       return count;
    }
    
	//テーブルの更新
	private long updateRows(String tableName, String wherePhrase, ContentValues val){
        // Returns the number of updated rows, or -1 when the database cannot be opened or the
        // update throws.
        long count = -1;
        
		SQLiteDatabase db;
		try{
	        db = dbHelper.getWritableDatabase();
		}catch(Exception e){
			return count;
		}
        try{
            count = db.update(tableName, val, wherePhrase, null);
        }catch(Exception e){
        	Log.d("MyCosmeHistory", "エラー " + e.toString());
        }finally{
            // The database is closed and the list refreshed whether or not the update succeeded.
            db.close();
            this.notifyDataSetChanged();
        }
        return count;
    }
    
    //子孫フォルダIDを階層ごとにたどって取得する
    private String collectDescendantIds(SQLiteDatabase db, String folderIds){
    	
    	String childIds = "";
    	childIds = folderIds;
    	
    	// Breadth-first, one query per level. Example: for start "3" with children 4 and 5 and
    	// grandchild 6, childIds becomes "4,5", then "6", then "", and the result is "3,4,5,6".
    	// The loop ends at the first level that returns no rows.
    	do{
            FolderTable folderTable = dbHelper.folderTable;
            String   sql;    //SQL文
            sql = "SELECT _id FROM " + folderTable.getTableName() + " WHERE parent_id in (" + childIds + ")";
            Cursor   cs;
            cs = db.rawQuery(sql, null);
            
            childIds = "";
            while(cs.moveToNext()){
            	if(childIds.length() != 0) childIds += ",";
            	childIds += cs.getString(0);
            }
            cs.close();
            
            //サブフォルダがあれば追加し、さらに下の階層を調べる
            if(!childIds.equals("")){
            	if(folderIds.length() != 0) folderIds += ",";
            	folderIds += childIds;
            }
    	}while(!childIds.equals(""));
        
        return folderIds;
    }
    
    //選択モードに合わせてボタンの表示を切り替える
    private void setButtonsVisibility(Activity current, boolean modeNormal){
    	HorizontalScrollView layout1;
    	HorizontalScrollView layout2;
    	layout1 = (HorizontalScrollView)current.findViewById(R.id.buttons_normal);
    	layout2 = (HorizontalScrollView)current.findViewById(R.id.buttons_multi);
    	// Exactly one of the two button rows is shown: the normal row or the multi-select row.
    	if(modeNormal){
    		layout1.setVisibility(View.VISIBLE);
    		layout2.setVisibility(View.GONE);
    	}else{
    		layout1.setVisibility(View.GONE);
    		layout2.setVisibility(View.VISIBLE);
    	}
    }
    
    private void addFolderButton(LayoutInflater inflater, LinearLayout layout, Resources r, String label, long tagid, boolean isFirst){
        //フォルダパスボタン設定
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.inc_btn_folder, null); 	//フォルダボタン
        Button button = (Button)view.findViewById(R.id.btn_folder);
        button.setText(label);
        // The tag carries the folder id that FolderButtonClickListener reads to open that folder;
        // -1 is the top level.
        button.setTag(Long.valueOf(tagid));
        
        //テーマ反映
        if(this.theme != null){
            button.setBackgroundResource(this.theme.folderButtonBackground);	//背景設定
            button.setTextColor(r.getColor(this.theme.folderButtonTextColor));	//文字色
        }
        
        //幅指定
        if(isFirst){
        	int width = r.getDimensionPixelSize(R.dimen.folderbtn_home_width);
        	int height = r.getDimensionPixelSize(R.dimen.folderbtn_height);
            layout.addView(view, new LinearLayout.LayoutParams(width, height));
        }else{
        	layout.addView(view);         
        }
        
        //リスナー登録
        button.setOnClickListener(new FolderButtonClickListener(this));
    }
    
    //子アイテムをカウントする
    private int countChildren(SQLiteDatabase db, String folderIds){
    	int        count=0;
        BookTable  bTable = dbHelper.bookTable;
        String     sql;    //SQL文
        // Counts item rows whose parent is any folder in the comma-separated list. With a list
        // from collectDescendantIds, this totals the items in a folder and all its subfolders, not
        // the subfolders themselves.
        sql = "SELECT count(*) FROM " + bTable.getTableName();
        sql += " WHERE parent_id in (" + folderIds + ")";
        Cursor  cs = db.rawQuery(sql, null);
        while(cs.moveToNext()){
        	count = count + cs.getInt(0);
        }
        cs.close();

        return count;
    }
    
    //パス表示を再構成する
    private void rebuildPathButtons(long folderId){
    	
        Activity current = (Activity)context;      	
        Resources r = current.getResources();
    	LayoutInflater inflater = 
        	(LayoutInflater) current.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout pathLayout = (LinearLayout)current.findViewById(R.id.buttons_folder_path);
        
        // The path is rebuilt from scratch on each folder change. The scroll to the right end is
        // posted last, so it runs after the new buttons have been laid out.
        pathLayout.removeAllViews();

        //最初（ホーム）
        addFolderButton(inflater, pathLayout, r, "/", -1, true);
        
        //下位のパスボタン
        Map ancestors = dbHelper.folderTable.getPathMap(folderId);  
        
        // Buttons follow the map's iteration order. A "/" label separates ancestor buttons, but
        // none is placed between the home button and the first ancestor.
        Set<Map.Entry> set = ancestors.entrySet();
        Iterator<Map.Entry> it = set.iterator();
        
        int i = 0;
        while(it.hasNext()) {
        	Map.Entry e = it.next();
        	String folderName = (String)e.getValue();
        	long folderNumber = (Long)e.getKey();
        	
        	if(i>0){
            	TextView tmp = new TextView(this.context);		        	
            	tmp.setText("/");		        	
            	pathLayout.addView(tmp);		        	
        	}
        	addFolderButton(inflater, pathLayout, r, folderName, folderNumber, false);
        	i++;
        } 
        
       	//スクロール実行のRunnable登録
       	pathLayout.post(new FolderPathScroller(this));
    }
    
    //アップボタンの矢印カラー設定
    private void setUpButtonArrow(boolean isActive){
    	int ResId;
    	// Each arrow setter swaps the same button between a normal drawable and a hidden-style
    	// drawable.
    	if(isActive){
    		ResId = R.drawable.arrow_up;
    	}else{
    		ResId = R.drawable.arrow_up_hide;
    	}
    	Button btnImg = (Button)((Activity)this.context).findViewById(R.id.btn_u_up);
        btnImg.setCompoundDrawablesWithIntrinsicBounds(null, ((Activity)this.context).getResources().getDrawable(ResId), null, null);
    }
    
	//フォルダを遷移
	private void pushFolder(long newFolderId){
    	
    	//スタックをクリア
		while(folderStack.size() > this.stackPosition){
			// Drops forward history. Example: with stack [-1, 5, 7] at stackPosition 2 (showing
			// 5), entering folder 9 removes 7, appends 9 and advances to position 3.
			int index = folderStack.size();
			folderStack.remove(index-1);  
		}
    	
    	//自分を登録
    	folderStack.add(Long.valueOf(newFolderId));
        // Advancing also redraws the back and forward arrows.
        advanceStack();
    }
    
    //後退ボタンの矢印カラー設定
    private void setPrevButtonArrow(boolean isActive){
    	int ResId;
    	if(isActive){
    		ResId = R.drawable.arrow_left;
    	}else{
    		ResId = R.drawable.arrow_left_hide;
    	}
    	Button btnImg = (Button)((Activity)this.context).findViewById(R.id.btn_u_prev);
        btnImg.setCompoundDrawablesWithIntrinsicBounds(null, ((Activity)this.context).getResources().getDrawable(ResId), null, null);
    }
    
    //前進ボタンの矢印カラー設定
    private void setNextButtonArrow(boolean isActive){
    	int ResId;
    	if(isActive){
    		ResId = R.drawable.arrow_right;
    	}else{
    		ResId = R.drawable.arrow_right_hide;
    	}
    	Button btnImg = (Button)((Activity)this.context).findViewById(R.id.btn_u_next);
        btnImg.setCompoundDrawablesWithIntrinsicBounds(null, ((Activity)this.context).getResources().getDrawable(ResId), null, null);
    }

    //前進
    private void advanceStack(){
    	this.stackPosition ++;
    	updateNavArrows();
    }
    
    //後退
    private void retreatStack(){
    	this.stackPosition --;
    	updateNavArrows();
    }
     
    //前進後退ナビゲーション矢印を再描画する
    private void updateNavArrows(){
    	
    	//前進後退スタックの矢印更新(前へボタン)
        if(this.stackPosition > 1){
        	// Back is active only when an entry exists before the shown one (position above 1);
        	// forward is active only when entries remain after it (position below the stack size).
        	setPrevButtonArrow(true);
        }else{
        	setPrevButtonArrow(false);
        }
    	//前進後退スタックの矢印更新(次へボタン)  
        if(this.stackPosition < this.folderStack.size()){
        	setNextButtonArrow(true);
        }else{
        	setNextButtonArrow(false);
        }
    }	
	  
	//フォルダ、アイテムリストを再読み込みする	
    private long reloadItems(){
          // Returns the number of folders plus items loaded, or -1 if the database cannot be
          // opened; in that case the empty-list label is left unchanged.
          long count = 0;
          
          // Column positions are looked up by name in the folder table's index map.
          LinkedHashMap columnMap = this.dbHelper.folderTable.getColumnIndexMap();
          this.items.clear();
            
          SQLiteDatabase db;
          try{
              db = this.dbHelper.getReadableDatabase();
          }catch(Exception e){
              return -1;
          }
          String sql;
          sql = this.dbHelper.folderTable.buildSelectQuery(null);
          sql += " WHERE parent_id=" + this.currentFolderId;
          sql += " ORDER BY name";
          try{
        	  Cursor cs = db.rawQuery(sql, null);
       	      
        	  while(cs.moveToNext()){
       	      	long id = cs.getLong((Integer)columnMap.get("_id"));
        	  	long parentId = cs.getLong((Integer)columnMap.get("parent_id"));
       		    String name = cs.getString((Integer)columnMap.get("name"));
       		    String datetime = cs.getString((Integer)columnMap.get("c_dtm"));
       		    int sortId = cs.getInt((Integer)columnMap.get("sort_id"));
       		    count++;
       		    
       		    // Each folder row shows the number of items in it and in all its descendant
       		    // folders. This costs one query per level plus one count query per folder.
       		    int itemCount = countChildren(db, collectDescendantIds(db, String.valueOf(id)));
       		    // Kind 0 marks a folder row; getView and the click listener both branch on it.
       		    BookItem item = new BookItem(0, id, parentId, name, sortId, datetime, itemCount, null);
                // リストへの追加 
            	this.items.add(item);
       	      }	
               cs.close();
               // Items are appended after the folders, using the same open database before the
               // finally block closes it.
               count += loadItems(db);
          }catch(Exception e){
        	  //何もしない
          }finally{
        	  db.close();
          }
           
          //アイテムがない場合は、「なし」メッセージ表示
          TextView noItemMsg = (TextView)((Activity)this.context).findViewById(R.id.lbl_folder_null);
          

          // The empty-folder message shows only when neither folders nor items were found.
          if(count == 0){
        	  noItemMsg.setVisibility(View.VISIBLE);
          }else{
        	  noItemMsg.setVisibility(View.GONE);
          }
          return count;
    }

    //アイテムをクリップボードに追加
    public int addItemToClipboard(BookItem item){
    	// Records the shown folder as the source folder of the item.
    	return this.clipBoard.setSingleItem(this.currentFolderId ,item);
    }
    
    //アイテムリストをクリップボードに追加
    public int addItemsToClipboard(Long folderId, ArrayList itemList){
    	int count = 0;
    	count = this.clipBoard.setItems(folderId, itemList);
        // The paste button is shown only when the clipboard holds something; the context must be a
        // MainActivity here.
        if(this.clipBoard.size() > 0){
        	((Button)((MainActivity)this.context).findViewById(R.id.btn_u_paste)).setVisibility(View.VISIBLE);
        }
    	return count;
    }
    
    //アイテムを挿入
    public long insertItem(SQLiteDatabase db, Long bookId){
         long count = 0;

         ProductLoader loader = new ProductLoader(this.dbHelper);
         // Returns 1 when the item is found and appended to the end of the list, otherwise 0; the
         // list is not re-sorted.
         BookItem item = loader.findById(bookId);
          
         if(item != null){
             this.items.add(item);
       	     count++;
       	     this.notifyDataSetChanged();
         }
         return count;
    }
    
    //テーブル更新
    public long updateTable(String wherePhrase, ContentValues val){
    	// Targets the folder table and returns its row count, or -1 on failure.
    	long count = updateRows(FolderTable.TABLE_NAME, wherePhrase, val);
        this.notifyDataSetChanged();
        return count;
    }

    //アイテムリストを返す
    public ArrayList getItems(){
    	// Returns the live list rather than a copy, so changes made by the caller show in the
    	// adapter.
    	return this.items;
    }
    
    //モードの設定
    public void setMode(int mode){
    	// Entering mode 1 hands the whole current list to the clipboard, with the shown folder as
    	// its source.
    	if(mode == 1){
    		//クリップボード用に全アイテムを追加
    		clipBoard.setItems(this.currentFolderId ,this.items);
    	}
    	boolean isNormal = false;
    	// Only mode 0 shows the normal buttons; any other value shows the multi-select row.
    	if(mode == 0){
    		isNormal = true;
    	}
    	this.selectMode = mode;
       	
    	//ボタンの表示切り替え
    	setButtonsVisibility(this.getMainActivity(), isNormal);
    	this.notifyDataSetChanged();
    }
    	
	/**
	 * フォルダを開く（リストを再読み込みする）
	 **/
	public void openFolder(long newFolderId){
        // Leaves the back/forward stack alone. enterFolder, navigateToParent and goHome push
        // afterwards, while goBack and goForward have already moved stackPosition.
        this.items.clear();
        currentFolderId = newFolderId;
        reloadItems(); 
	
        //フォルダのパス設定・移動ボタン再構成
        Activity current = (Activity)this.context;      	
        rebuildPathButtons(newFolderId);	
        
        //パスラベルの変更
        TextView label = (TextView)current.findViewById(R.id.folder_path);
        String folderPath = this.dbHelper.folderTable.getPath(newFolderId);
        label.setText(folderPath);

        //アップボタンの色設定 
        if(newFolderId == -1){
        	setUpButtonArrow(false);
        }else{
        	setUpButtonArrow(true);
        }
	}

    //テーマの色設定
    public void applyColors(View itemView){
        Resources r = itemView.getResources();
        //背景色
        LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.view_item_main);
        // Requires theme to be set; getView calls this only when it is.
        layout.setBackgroundResource(this.theme.itemBackground);
        
        //選択時の帯の色
        TextView lineView = (TextView)itemView.findViewById(R.id.select_line_main);
        lineView.setBackgroundColor(r.getColor(this.theme.selectLineColor));
        lineView.setTextColor(r.getColor(this.theme.selectLineTextColor));
        
        //アイテムのテキスト色
        int color = r.getColor(this.theme.itemTextColor);
        int tvIds[] = new int[]{R.id.bookName, R.id.etcInfo, R.id.includeFile, R.id.datetimeText, R.id.bdateText};
        for (int resId: tvIds) {
        	((TextView)itemView.findViewById(resId)).setTextColor(color);
        }
    }
    
  
    //全アイテムのチェック状態を設定
	public void selectAll(Boolean select){
        // Sets the check flag of every row in the list, then redraws.
        for(Iterator it = this.items.iterator(); it.hasNext();){
   	        BookItem item = (BookItem)it.next();
            item.setSelected(select);
        }
        this.notifyDataSetChanged();
	}

	//テーマの変更
	public void setTheme(String themeName){
		this.themeName = themeName;
		if(this.themeManager != null){
			// Rows are recoloured by getView on the next redraw, and only while theme is not null.
			this.theme = this.themeManager.findTheme(this.themeName);
		}
        this.notifyDataSetChanged();
	}
	
    //フォルダを開く
    public long enterFolder(BookItem item){
    	long folderId = item.getId();
    	openFolder(folderId);
    	pushFolder(folderId); 
    	this.notifyDataSetChanged();
    	return folderId;
    }
    
    //親フォルダ移動
    public long navigateToParent(BookItem item){
    	long currentFolderId;
    	long newFolderId;
    	// With no item, goes up from the shown folder; with an item, goes to the parent of the
    	// folder that contains it. The result is opened and pushed as a new history entry.
    	if(item == null){
       	    currentFolderId = this.currentFolderId;
    	}else{
    	    currentFolderId = item.getParentId();	
    	}
    	newFolderId = this.dbHelper.folderTable.getParentId(currentFolderId);
    	openFolder(newFolderId);
    	pushFolder(newFolderId); 
        this.notifyDataSetChanged();
    	return newFolderId;
    }
    
    //Contextを返す
    public MainActivity getMainActivity(){
    	return (MainActivity)this.context;
    }
    
    //チェックされてるアイテムがあるか
    public Boolean hasSelection(){
        // Stops at the first checked row.
        for(Iterator it = this.items.iterator(); it.hasNext();){
   	        BookItem item = (BookItem)it.next();
   	        if(item.isSelected()) return true;
        }
        return false;
    }
    
    //選択数をカウント
    public int countSelected(){
    	int count = 0;
        for(Iterator it = this.items.iterator(); it.hasNext();){
   	        BookItem item = (BookItem)it.next();
   	        if(item.isSelected()) count ++;
        }
        return count;
    }
	
    //選択アイテムをクリップボードに記憶
    public int copyItemsToClipboard(){
        // Hands the whole list and the shown folder to the clipboard as the source of a later
        // move.
        return clipBoard.setItems(currentFolderId, items);
    }
    
    //選択アイテムを移動
    public int moveSelected(){
    	// Two checks come first: pasting into the clipboard's source folder is refused, and so is
    	// a target that containsMatch reports. Each refusal only shows a toast. Otherwise
    	// MoveItemsTask runs the move and reports its own outcome, so the value returned here
    	// stays 0.
    	int result = 0;
    	
        //ペーストを実行
        if(clipBoard.getSelectedId() == this.currentFolderId){
      	  //同じフォルダにはペーストできない
      	  Toast.makeText(this.context, this.context.getResources().getString(R.string.err_pop_sameparent), Toast.LENGTH_SHORT).show();
        }else if(this.clipBoard.containsMatch(dbHelper.folderTable, this.currentFolderId)){
      	  //選択したフォルダ内部にはペーストできない
      	  Toast.makeText(this.context, this.context.getResources().getString(R.string.err_pop_place), Toast.LENGTH_SHORT).show();
        }else{
      	  //別のフォルダにペースト  
          MainActivity activity = this.getMainActivity();
          ArrayList items = this.getItems();
          try{
              new MoveItemsTask(this, activity, this, items).execute("start");
          }catch(Exception e){
        	 //何もしない
          }
       }
       return result;
    }


	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so ids do not stay the same across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  		    
		BookItem book = (BookItem)getItem(position);
   		
		ItemViewHolder holder;
		// Row views are recycled: subviews are looked up once per inflated row and kept in an
		// ItemViewHolder stored as the row's tag.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.view_item_main, null);
			holder.cover = (ImageView)convertView.findViewById(R.id.small_img);
			holder.titleText = (TextView)convertView.findViewById(R.id.bookName);
			holder.infoText = (TextView)convertView.findViewById(R.id.etcInfo);
			holder.includeFileText = (TextView)convertView.findViewById(R.id.includeFile);
			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.mainRating);
			holder.bdateText = (TextView)convertView.findViewById(R.id.bdateText);
			holder.datetimeText = (TextView)convertView.findViewById(R.id.datetimeText);
			holder.detailButton = (Button)convertView.findViewById(R.id.btn_detail);  
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		//選択時の帯を表示、非表示にする
		boolean isChecked = book.isSelected();        
		TextView lineTextView = (TextView)convertView.findViewById(R.id.select_line_main);
	    // The selection strip shows only for checked rows in mode 1; every other mode hides it.
	    if(this.selectMode == 1){
	    	if(isChecked){
	            lineTextView.setVisibility(View.VISIBLE);
	    	}else{
	            lineTextView.setVisibility(View.GONE);
	    	}
	    }else{
	       	lineTextView.setVisibility(View.GONE);
	    }    
	    
	    //画像の左余白をなくす
   	    holder.cover.setPadding(0, holder.cover.getPaddingTop(), holder.cover.getPaddingRight(), holder.cover.getPaddingBottom());
		
   	    //アイテム属性の表示
   	    holder.titleText.setText(book.getName());
   	    // Folder rows show the folder icon and the item count with a unit string, and hide the
   	    // rating. Other rows show maker and series separated by two full-width spaces, the inmode
   	    // text, the buy date, the rating, and the thumbnail or a placeholder image.
   	    if(book.getKind() == 0){
   	    	//フォルダアイテムの場合
   	    	holder.cover.setImageResource(R.drawable.folder);
   	    	holder.infoText.setText("");
			holder.ratingBar.setVisibility(View.GONE);
			book.getId();
   	    	holder.includeFileText.setText(book.getAmount() + this.context.getResources().getString(R.string.msg_list_book_tani));
   	    	holder.bdateText.setText("");
   	    }else{
   	    	//本アイテムの場合
   	    	BookInfo info = book.getInfo();
   	    	
    	    String info_msg = "";
    	    info_msg = (info.makerName == "") ? "":info.makerName;
    	    info_msg += "　　";
    	    info_msg += (info.seriesName == "") ? "":info.seriesName;
    	    holder.infoText.setText(info_msg);
    	    holder.includeFileText.setText(info.inmode);
    	    holder.bdateText.setText(info.buyDate);
       	    holder.ratingBar.setVisibility(View.VISIBLE);
       	    holder.ratingBar.setRating(info.rate);
       	    
       	    //画像
       	    Bitmap img = info.thumbnail;
       	    if(img == null){
           	    holder.cover.setImageResource(R.drawable.noimage);
       	    }else{
        	    holder.cover.setImageBitmap(img);
       	    }
   	    } 
   	    holder.datetimeText.setText(book.getText());
   	    // The detail button carries its row's BookItem, so its click handler can find the item.
   	    holder.detailButton.setTag(book);
   	    
		//テーマ反映
    	if(this.theme != null){
            // Colours are applied on every bind because the row view may be a recycled one.
            this.applyColors(convertView);
        }
		return convertView;
	}

	/**
	 * 選択モードを取得する
	 * @return 選択モード
	 */
	public int getSelectMode(){
		return this.selectMode;
	}
    
	/**
	 * フォルダスタックを操作
	 */
	public long goHome(){
        // Pushes -1 even when the top level is already shown, which adds a history entry; it
        // always returns -1.
        setUpButtonArrow(false);
        openFolder(-1);
        pushFolder(-1); 
        this.notifyDataSetChanged();
    	return -1;
	}
	public long goBack(){
		// -2 signals that no move happened, because -1 is already the top-level folder id.
		long folderId = -2;
    	if(this.stackPosition > 1){
    		retreatStack();
    		// Example: stack [-1, 5, 7] at position 3 moves to position 2 and opens 5.
    		long newFolderId = (Long)this.folderStack.get(this.stackPosition-1);
    		openFolder(newFolderId);
    		this.notifyDataSetChanged();
    		return newFolderId;
    	}
    	return folderId;
	}
	public long goForward(){
		long folderId = -2;
    	if(folderStack.size() > this.stackPosition){
    		advanceStack();
    		// The position is advanced first, so get(stackPosition-1) is the entry just after the
    		// one shown before.
    		long newFolderId = (Long)this.folderStack.get(this.stackPosition-1);
    		openFolder(newFolderId);
    		this.notifyDataSetChanged();
    		return newFolderId;
    	}
    	return folderId;
	}
	
	/**
	 * 表示しているフォルダ情報をリロードする
	 */
	public long reloadCurrent(){
    	long currentFolderId=this.currentFolderId;
		// Re-runs openFolder on the same id without touching history; MoveItemsTask uses it to
		// show the pasted items.
		openFolder(this.currentFolderId);
        this.notifyDataSetChanged();
    	return currentFolderId;
	}
	
	public long getCurrentFolderId(){
		return this.currentFolderId;
	}
	
	/**
	 * クリップボードボタンの更新
	 */
	public void updateClipboardButtons(){
        int cutId;
        int trashId;
        // The cut and trash icons switch to their hidden variants when no row is checked.
        if(this.hasSelection()){
            cutId=R.drawable.cut;
            trashId=R.drawable.trashbox;	             		
        }else{
        	cutId=R.drawable.cut_hide;
            trashId=R.drawable.trashbox_hide;	             		
        }

        Drawable img;
        Button btn;
		img = this.context.getResources().getDrawable(cutId);
		btn = (Button)((Activity)this.context).findViewById(R.id.btn_u_cut);
		btn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		
		img = this.context.getResources().getDrawable(trashId);
		btn = (Button)((Activity)this.context).findViewById(R.id.btn_u_trashbox);
		btn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
	}
	
	/**
	 * テーブルを確定する
	 */
	public void flushTables(){
        dbHelper.folderTable.onTableReady();
        dbHelper.bookTable.onTableReady();
        dbHelper.inmodeTable.onTableReady();
	}
 }
