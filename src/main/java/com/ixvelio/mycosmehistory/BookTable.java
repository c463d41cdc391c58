/*
 * Data access for the product table: it defines the columns, reads single values and grouped
 * summary lists, counts, deletes and reparents product rows, and looks for duplicates by jan or
 * product_id. Each public method except moveBooks opens its own handle from the shared helper and
 * closes it before returning. When the open fails, these methods fall back to "", 0, -1 or null.
 * moveBooks instead works on a handle the caller passes in and leaves it open.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BookTable extends TableDefinition {
    public static String TABLE_NAME = "dat_cosme";

    public BookTable(Context context, CosmeDatabaseHelper dbHelper) {
        super(context, dbHelper);
    }

    @Override
    protected void defineColumns() {
        // Clearing first means the map ends up holding exactly these columns, however often this
        // runs.
        columns.clear();

        columns.put("_id", "integer primary key autoincrement");
        columns.put("parent_id", "integer not null");
        columns.put("product_name", "text not null");
        columns.put("product_kana", "text DEFAULT ''");
        columns.put("jan", "text DEFAULT ''");
        columns.put("product_id", "text DEFAULT ''");
        columns.put("maker_name", "text DEFAULT ''");
        columns.put("maker_kana", "text DEFAULT ''");
        columns.put("series_name", "text DEFAULT ''");
        columns.put("series_kana", "text DEFAULT ''");
        columns.put("release_date", "text DEFAULT ''");
        columns.put("caption", "text DEFAULT ''");
        columns.put("url", "text DEFAULT ''");
        columns.put("aff_url", "text DEFAULT ''");
        columns.put("bdate", "text DEFAULT ''");
        columns.put("inmode", "text DEFAULT ''");
        columns.put("rate", "real DEFAULT 0.0");
        columns.put("yb_str01", "text DEFAULT ''");
        columns.put("yb_str02", "text DEFAULT ''");
        columns.put("yb_int01", "integer DEFAULT 0");
        columns.put("yb_real01", "real DEFAULT 0.0");
        columns.put("c_dtm", "text DEFAULT ''");
        columns.put("memo", "text DEFAULT ''");
        columns.put("img", "blob");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public String getProductName( long cosmeId ){

        return getColumnValue(cosmeId,"product_name") ;
    }

    /**
     * Returns the column's value for row cosmeId as a string, or "" when the database cannot be
     * opened, the row does not exist or the query throws. The column name is pasted into the SQL
     * as is, so it must be a real column of this table.
     */
    public String getColumnValue( long cosmeId,String columnName ){
        String ret = "" ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return ret ;
        }

        String sql="SELECT " + columnName + " FROM " + TABLE_NAME + " WHERE _id=" + cosmeId ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            // _id is the primary key, so at most one row matches and only that row is read.
            if(c.moveToNext()) {
                ret = c.getString(0) ;
            }
            c.close();
        } catch (Exception e) {
            return ret ;
        }finally{
            db.close();
        }
        return ret ;
    }

    public String getInmode( long cosmeId ){

        return getColumnValue(cosmeId,"inmode") ;
    }


    // ****************************************
    // 選べない検索リスト
    // ****************************************

    // inmode の一覧を件数の多い順に取得
    public List getInmodes(){

        // Returns the distinct non-empty inmode values, most frequent first, with ties ordered by
        // the value itself. It returns null only when the database cannot be opened; a query
        // failure returns the rows read so far.
        List<String> list = new ArrayList<String>() ;

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return null ;
        }

        String sql="SELECT inmode, count(*) as ct FROM " + TABLE_NAME + " WHERE inmode"+"<>''" + " GROUP BY inmode ORDER BY count(*) DESC, inmode" ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            while(c.moveToNext()) {
                list.add(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            return list ;
        }finally{
            db.close();
        }
        return list ;
    }

    // メーカーリストを取得
    public List getMakerLabels(){
        List<String> list = new ArrayList<String>() ;

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return null ;
        }

        String sql="SELECT maker_name, count(*) as ct FROM " + TABLE_NAME + " WHERE maker_name"+"<>''" + " GROUP BY maker_name ORDER BY count(*) DESC, maker_name LIMIT 50" ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            while(c.moveToNext()) {
                list.add( String.format("%5d", c.getInt(1)) +"種類　" + c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            return list ;
        }finally{
            db.close();
        }
        return list ;
    }

    // シリーズリストを取得
    public List getSeriesLabels(){
        // Applies the same grouping, 50-row cap and label format as getMakerLabels to series_name.
        List<String> list = new ArrayList<String>() ;

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return null ;
        }

        String sql="SELECT series_name, count(*) as ct FROM " + TABLE_NAME + " WHERE series_name"+"<>''" + " GROUP BY series_name ORDER BY count(*) DESC, series_name LIMIT 50" ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            while(c.moveToNext()) {
                list.add( String.format("%5d", c.getInt(1)) +"種類　" + c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            return list ;
        }finally{
            db.close();
        }
        return list ;
    }


    // 件数を取得
    public Integer countBooks(){
        // Returns the total number of product rows, or 0 when the database cannot be opened or the
        // query fails.
        int i = 0 ;

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return 0 ;
        }

        String sql="SELECT count(*) FROM " + TABLE_NAME ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            if(c.moveToNext()) {
                i = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {
            return i ;
        }finally{
            db.close();
        }
        return i ;
    }

    // *********************************************************************
    // 削除
    // *********************************************************************


    public long deleteBook( long bookId){
        long count = -1 ;

        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            return -1 ;
        }
        try{
            // The delete runs inside a transaction. If it throws, endTransaction in finally runs
            // without setTransactionSuccessful, so the change is rolled back and -1 is returned.
            db.beginTransaction();
            count += db.delete(	TABLE_NAME, "_id=" + bookId, null);
            db.setTransactionSuccessful();
        }catch(Exception e){
            Log.d(
                    "MyCosmeHistory","エラー " +
                            e.toString());
            return -1 ;
        }finally{
            db.endTransaction();
            db.close() ;
        }
        return count ;
    }


    /**
     * Uses the caller's handle and never closes it, so the caller decides its lifetime and any
     * transaction around it. Only kind 1 entries are moved and folder entries in the same list are
     * skipped. The result counts rows actually updated, so an id with no row adds nothing.
     */
    public int moveBooks( SQLiteDatabase db, long movetoId, ArrayList books){
        int count = 0 ;
        ContentValues values = new ContentValues() ;

        for( BookItem bk : (ArrayList<BookItem>)books ){
            if( bk.getKind() == 1 ) {
                values.clear();
                values.put("parent_id", movetoId);

                String where = "_id=" + bk.getId();
                long updated = db.update(TABLE_NAME, values, where, null);
                if (updated > 0) {
                    count++;
                }
            }
        }
        return count ;
    }

    /**
     * Returns the id of another product sharing the jan or product_id, or 0 when none does. It
     * returns -1 when both keys are null or empty, the database cannot be opened or the query
     * fails. exceptId is left out of the search so a record is never found as its own duplicate.
     */
    public long findDuplicateId( String jan, String prodId, long exceptId ){
        long dupId = -1 ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return dupId ;
        }

        // Builds an OR of the non-empty keys with placeholders. For example, jan "123" and prodId
        // "X9" give "(jan=?) or (product_id=?)" with args ["123","X9"]; with only prodId set, no
        // "or" is added.
        String cond="";
        ArrayList<String> args = new ArrayList<String>();
        if( jan != null && !(jan.equals(""))) {
            cond += "(jan=?)";
            args.add(jan);
        }
        if( prodId != null && !(prodId.equals(""))) {
            if( !cond.isEmpty() ){
                cond += " or " ;
            }
            cond += "(product_id=?)";
            args.add(prodId);
        }
        String sql = "SELECT _id FROM " + TABLE_NAME + " WHERE (" + cond + ") " +
                "  AND _id<>" + exceptId ;

        try {
            // With no keys the WHERE clause would read "()", so the query is not run at all.
            if( cond.equals("") ) {
                dupId = -1 ;
            }else{
                Cursor c = db.rawQuery(sql,  args.toArray(new String[0]));
                // 0 marks "searched, nothing found", kept apart from -1, which means the search
                // could not be done.
                dupId = 0 ;
                if(c.moveToNext()) {
                    dupId = c.getInt(0) ;
                }
                c.close();
            }
        } catch (Exception e) {
            dupId = -1 ;
        }finally{
            db.close();
        }
        return dupId ;
    }

}
