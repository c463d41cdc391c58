/*
 * Data access for a product's history entries; each row is tied to a product through cosme_id and
 * can carry an image blob. It offers a duplicate lookup by item_code, the ordered list of one
 * product's entries that have images, and a single image read. Each method opens and closes its
 * own handle.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class HistoryTable extends TableDefinition {
    public static String TABLE_NAME = "dat_meisai";

    public HistoryTable(Context context, CosmeDatabaseHelper dbHelper) {
        super(context, dbHelper);
    }

    @Override
    protected void defineColumns() {
        columns.put("_id", "integer primary key autoincrement");
        columns.put("cosme_id", "integer not null");
        columns.put("mode", "integer DEFAULT 1");
        columns.put("meidate", "text DEFAULT ''");
        columns.put("c_dtm", "text DEFAULT ''");
        columns.put("memo", "text DEFAULT ''");
        columns.put("amount", "integer DEFAULT 0");
        columns.put("item_code", "text DEFAULT ''");
        columns.put("item_name", "text DEFAULT ''");
        columns.put("shop_code", "text DEFAULT ''");
        columns.put("shop_name", "text DEFAULT ''");
        columns.put("price", "integer DEFAULT 0");
        columns.put("url", "text DEFAULT ''");
        columns.put("aff_url", "text DEFAULT ''");
        columns.put("shop_aff_url", "text DEFAULT ''");
        columns.put("catchcopy", "text DEFAULT ''");
        columns.put("caption", "text DEFAULT ''");
        columns.put("img", "blob");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    // item_codeが同じ他のデータのIDを調べる
    public long findIdByItemCode( String code, long historyId ){
        // Returns the id of another entry with the same item_code, 0 when there is none, and -1
        // when the database cannot be opened or the query fails. historyId is excluded so the
        // entry never matches itself. String.valueOf turns a null code into the text "null", so
        // the bound argument is never null.
        long contId = 0 ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return -1 ;
        }
        String sql="SELECT _id FROM " + TABLE_NAME +
                " WHERE item_code=? " +
                "   AND _id<>" + historyId ;
        Cursor c = null;
        try {
            c = db.rawQuery(sql,  new String[]{ String.valueOf(code) });
            if(c.moveToNext()) {
                contId = c.getInt(0) ;
            }
        } catch (Exception e) {
            contId = -1 ;
        }finally{
            if( c != null ){
                c.close();
            }
            db.close();
        }
        return contId ;
    }

    // ****************************************
    // 検索リスト（リスト型）
    // ****************************************

    // 画像付きの投稿日付を取得
    public SearchResult getHistoryDates(long bookId, long historyId  ){
        // Lists only entries of bookId with a non-empty image, ordered by meidate then c_dtm,
        // filling ids and dates in step. selectedIndex is the position of historyId: ids [5, 9,
        // 12] with historyId 9 give 1, and it stays 0 when historyId is absent. A failed query
        // still yields a result holding the rows read so far; null comes back only when the
        // database cannot be opened.
        SearchResult result = null ;
        int idx = 0 ;
        int selIdx = 0 ;
        ArrayList<String> dates = new ArrayList<String>();
        ArrayList<Integer> ids = new ArrayList<Integer>();

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return result ;
        }

        String sql="SELECT  _id, meidate FROM " + HistoryTable.TABLE_NAME + " WHERE cosme_id=" + bookId + " AND (img is not null) AND (length(img) > 0) ORDER BY meidate, c_dtm";

        try {
            Cursor c = db.rawQuery(sql,  null);
            while(c.moveToNext()) {
                int id = c.getInt(0) ;
                ids.add(id);
                dates.add( c.getString(1));
                if( id == historyId ){
                    selIdx = idx ;
                }
                idx++ ;
            }
            c.close();
        } catch (Exception e) {
            ;
        }finally{
            db.close();
        }

        result = new SearchResult(this);
        result.dates = dates ;
        result.ids = ids ;
        result.selectedIndex = selIdx ;

        return result ;
    }

    // ****************************************
    // データ取得サービスメソッド
    // ****************************************

    // イメージファイル読み込み
    public byte[] getImage(long historyId){
        // Returns null when the database cannot be opened, the row does not exist, the query fails
        // or img holds NULL.
        byte[] imgData = null ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return imgData ;
        }

        String sql="SELECT  img FROM " + TABLE_NAME +
                " WHERE _id=" + historyId ;
        Cursor c = null;
        try {
            c = db.rawQuery(sql,  null);
            if( c.moveToNext() ) {
                imgData = c.getBlob(0);
            }
        } catch (Exception e) {
            return imgData ;
        }finally{
            if( c != null ){
                c.close();
            }
            db.close();
        }
        return imgData;
    }

}
