/*
 * Master list of inmode names: a two-column table seeded with two default names whenever it is
 * found empty, and read back as a plain list of names in id order.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class InmodeTable extends TableDefinition {
    public static String TABLE_NAME = "mst_inmode";

    public InmodeTable(Context context, CosmeDatabaseHelper dbHelper) {
        super(context, dbHelper);
    }

    @Override
    protected void defineColumns() {
        columns.put("_id", "integer primary key autoincrement");
        columns.put("name", "text not null");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Uses the same empty-table check as FolderTable.onTableReady; here insertDefaults adds two
     * rows, so a fresh table starts with 使用中 and 購入予定.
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

    /**
     * Insertion order fixes the autoincrement ids, so getInmodeNames lists 使用中 before 購入予定.
     */
    private void insertDefaults( SQLiteDatabase db ){
        insertInmode( db, "使用中" );
        insertInmode( db, "購入予定" );
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    private long insertInmode(SQLiteDatabase db, String name ) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);

        return db.insert(TABLE_NAME, null, cv );
    }

    // リスト型
    public List getInmodeNames(){
        // Returns the names ordered by _id. It returns null only when the database cannot be
        // opened; a query failure returns the rows read so far.
        List<String> labels = new ArrayList<String>() ;

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return null ;
        }

        String sql="SELECT name FROM " + TABLE_NAME + " ORDER BY _id" ;
        try {
            Cursor c = db.rawQuery(sql,  null);
            while(c.moveToNext()) {
                labels.add(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            return labels ;
        }finally{
            db.close();
        }
        return labels ;
    }

}
