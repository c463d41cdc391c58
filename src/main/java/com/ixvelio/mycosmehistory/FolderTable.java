/*
 * Data access for the folder tree: each folder row points to its parent through parent_id, and
 * products point to their folder the same way. checkParentChain, getPathMap and getPath walk the
 * tree upward, one query per level. deleteFolder walks it downward recursively, removing products
 * and subfolders inside one transaction. Public methods open and close their own handle, except
 * moveFolders, which uses the caller's.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FolderTable extends TableDefinition {
    public static String TABLE_NAME = "dat_folder";

    public FolderTable(Context context, CosmeDatabaseHelper dbHelper) {
        super(context, dbHelper);
    }

    @Override
    protected void defineColumns() {
        columns.clear();

        columns.put("_id", "integer primary key autoincrement");
        columns.put("parent_id", "integer not null");
        columns.put("name", "text not null");
        columns.put("sort_id", "integer DEFAULT 0");
        columns.put("img_id", "integer DEFAULT 0");
        columns.put("yb_str01", "text DEFAULT ''");
        columns.put("yb_str02", "text DEFAULT ''");
        columns.put("yb_int01", "integer DEFAULT 0");
        columns.put("yb_real01", "real DEFAULT 0.0");
        columns.put("c_dtm", "text DEFAULT ''");
        columns.put("img", "blob");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Runs insertDefaults only when the table holds no rows, passing the same handle so any
     * inserts happen before finally closes it. COUNT(*) always yields exactly one row, so
     * moveToFirst lands on it.
     */
    @Override
    public void onTableReady() {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            return;
        }

        String sql="SELECT COUNT(*) FROM " + TABLE_NAME ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            c.moveToFirst();
            if( c.getInt(0) == 0 ) {
                insertDefaults(db);
            }
            c.close();
        } catch (Exception e) {
            return;
        }finally{
            db.close();
        }
    }

    // ********************************************
    // プライベート処理
    // ********************************************
    private void insertDefaults( SQLiteDatabase db ){

    }

    // 引数のフォルダ直下のフォルダIDの一覧を取得する。
    private ArrayList getChildIds( SQLiteDatabase db , long folderId){
        // Returns only direct children. null rather than an empty list signals a query failure,
        // which deleteTree turns into -1.
        ArrayList<Long> ids = new ArrayList<Long>() ;

        String sql="SELECT _id FROM " + TABLE_NAME + " WHERE parent_id="+folderId ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            while(c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.close();
        } catch (Exception e) {
            ids = null ;
        }

        return ids ;
    }

    // ********************************************
    // データ処理
    // ********************************************
    // srcIdから親をたどってdestIdに行き着けば0、行き着かなければ1、DBを開けなければ-1を返す
    public int checkParentChain( long srcId, long destId ){
        int result ;

        // Equal ids count as reaching destId without touching the database.
        if( srcId == destId ){
            return 0 ;
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return -1 ;
        }

        Cursor c = null;
        try {
            loop:
            while( true ) {
                // Each pass replaces srcId with its parent. Take folder 7 under folder 3, whose
                // parent is negative: destId 3 gives 0 on the first pass, while destId 5 reaches
                // the negative parent on the second pass and gives 1. A missing row also gives 1.
                String sql = "SELECT parent_id FROM " + TABLE_NAME +
                        " WHERE _id=" + srcId;
                c = db.rawQuery(sql, null);
                if( c.moveToNext() ) {
                    srcId = c.getLong(0);
                    if( srcId == destId ) {
                        result = 0;
                        break loop;
                    }
                    if( srcId < 0 ){
                        result = 1 ;
                        break loop;
                    }
                } else {
                    result = 1;
                    break loop;
                }
                c.close();
            }
        }
        catch (Exception e) {
            // A query failure reports 1 (not reached); -1 is reserved for a database that cannot
            // be opened.
            result = 1;
        } finally {
            // break で抜けた最後のカーソルもここで閉じる
            if( c != null ){
                c.close();
            }
            db.close();
        }

        return result ;
    }

    // IDリストのフォルダをmovetoIdに移動する。
    public int moveFolders( SQLiteDatabase db, long movetoId, ArrayList folders){
        int count = 0 ;
        ContentValues values = new ContentValues() ;

        for( BookItem f : (ArrayList<BookItem>)folders ){
            if( f.getKind() == 0 ) {
                values.clear();
                values.put("parent_id", movetoId);

                String where = "_id=" + f.getId();
                long updated = db.update(TABLE_NAME, values, where, null);
                if (updated > 0) {
                    count++;
                }
            }
        }
        return count ;
    }

    /**
     * Returns the stored parent_id, or -1 when the database cannot be opened, the folder does not
     * exist or the query fails.
     */
    public long getParentId( long folderId ){
        long parentId = -1 ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return parentId ;
        }

        String sql="SELECT parent_id FROM " + TABLE_NAME + " WHERE _id="+folderId ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            if(c.moveToNext()) {
                parentId = c.getLong(0) ;
            }
            c.close();
        } catch (Exception e) {
            return parentId ;
        }finally{
            db.close();
        }
        return parentId ;
    }

    /**
     * Stamps c_dtm with the current local time as text. It returns the new row id, or -1 on an
     * open failure, an exception or a failed insert, which SQLiteDatabase.insert itself reports as
     * -1.
     */
    public long insertFolder( long parentId, String folderName ){
        long newId ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            return -1 ;
        }
        try{
            ContentValues cv = new ContentValues();			// レコードデータ
            cv.put("parent_id", parentId);
            cv.put("name", folderName);
            cv.put("c_dtm", (String) DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));

            newId = db.insert(TABLE_NAME, null, cv );
        }catch(Exception e){
            Log.d(
                    "MyCosmeHistory","エラー " +
                            e.toString());
            return -1 ;
        }finally{
            db.close() ;
        }
        return newId ;
    }

    /**
     * Returns "" when the folder is missing or anything fails.
     */
    public String getName( long folderId ){
        String ret = "" ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return ret ;
        }

        String sql="SELECT name FROM " + TABLE_NAME + " WHERE _id="+folderId ;
        try {
            Cursor c = db.rawQuery(sql,  null);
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

    // *********************************************************************
    // 削除
    // *********************************************************************
    private int deleteTree( SQLiteDatabase db, long folderId){
        int count = 0 ;

        // 該当のフォルダIDの配下のアイテムを削除
        count += db.delete(	BookTable.TABLE_NAME, "parent_id=" + folderId, null);

        ArrayList<Long> ids = getChildIds(db,folderId);
        if( ids != null ){
            try {
                for (long id : ids) {
                    count += deleteTree(db, id);
                    count += db.delete(TABLE_NAME, "_id=" + id, null);
                }
            } catch (Exception e) {
                count = -1 ;
            }
        } else {
            count = -1 ;
        }

        return count ;
    }

    public long deleteFolder( long folderId){
        long count = -1 ;

        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            return -1 ;
        }
        try{
            db.beginTransaction();
            // The folder row is deleted first; deleteTree finds children by parent_id alone, so it
            // still works once the row is gone. Any exception leaves setTransactionSuccessful
            // uncalled, and endTransaction then rolls every delete back.
            count = db.delete(	TABLE_NAME, "_id=" + folderId, null);
            count += deleteTree(db, folderId);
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

    // フォルダの階層のマップ（ID（key）とフォルダ名の順番付きリスト。同じ名前が続いても消えない）を取得
    public LinkedHashMap getPathMap( long folderId){
        // Walks from folderId up to the root, collecting names and ids child first, then fills the
        // map in reverse so iteration runs root first. For folder 7 named B under folder 3 named A
        // with a negative parent, the map is {3=A, 7=B}. An unknown folder gives an empty map;
        // null is returned only when the database cannot be opened.
        LinkedHashMap path = null ;
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Long> ids = new ArrayList<Long>();
        int i ;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return null ;
        }
        boolean loop = true ;
        try {
            while( loop == true){
                String sql="SELECT  name ,_id ,parent_id FROM " + TABLE_NAME + " WHERE _id="+folderId ;
                Cursor c = db.rawQuery(sql,  null);
                if(c.moveToNext()) {
                    // データがある時だけ処理
                    names.add(c.getString(0)) ;
                    ids.add( c.getLong(1));
                    folderId = c.getLong(2);
                    if( folderId < 0 ){
                        loop = false ;
                    }
                }else{
                    loop = false ;
                }
                c.close();
            }
        } catch (Exception e) {
            // 取得できた階層までで打ち切る
        }finally{
            db.close();
        }

        path = new LinkedHashMap();
        for( i=names.size() ; i > 0 ; i-- ){
            path.put ( ids.get(i-1), names.get(i-1) );
        }
        return path ;
    }


    // フォルダの階層の文字列（/カテゴリ/メイク/ベースメイク）を取得
    public String getPath( long folderId){
        // Joins the names from getPathMap, each with a leading slash, so {3=A, 7=B} becomes
        // "/A/B". An empty map, for example from an unknown folderId, yields "/".
        String path = "" ;
        LinkedHashMap pathMap = getPathMap( folderId );

        Set s = pathMap.entrySet() ;
        Iterator ir = s.iterator();

        while( ir.hasNext() ){
            Map.Entry me = (Map.Entry) ir.next() ;
            String folderName = (String) me.getValue();

            path += "/" + folderName ;
        }
        if( path.length() == 0 ){
            path = "/" ;
        }
        return path ;
    }
}
