/*
 * Opens the local SQLite database and holds one definition object for each of its four tables. On
 * first creation each table is built from its definition's CREATE statement. On upgrade from
 * version 1, the book table and then the folder table are rebuilt by migrateTable. That method
 * renames the old table, creates the new one, copies the shared columns, and drops the renamed
 * copy. Any failure throws SQLiteException, so none of the upgrade is kept. The table objects are
 * created in the constructor, and SQLiteOpenHelper runs onCreate or onUpgrade only when the
 * database is opened, so the objects already exist by then.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CosmeDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each table object is built with this helper, so all four share one database connection
     * source.
     */
    public FolderTable folderTable;
    public BookTable bookTable;
    public InmodeTable inmodeTable;
    public HistoryTable historyTable;
    public Context context;

    private static final String DB_NAME = "cosme.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers on
     * existing databases.
     */
    private static final int DB_VERSION = 2;

    /**
     * テーブル構造変更
     * @param db SQLiteDatabase
     * @param tableName テーブル名
     * @param sql 登録用SQL
     * @return 処理結果
     */
    private boolean migrateTable(SQLiteDatabase db, String tableName, String sql) {

        // Rebuilds a table from a new definition and copies only the columns present in both the
        // old and new tables. Other new columns get their defaults. Any exception gives false, and
        // upgradeToV2 then rolls the whole upgrade back.
        boolean isOK = false;
        try{

            // 元テーブルの列名一覧を取得
            List<String> columnsSrc = queryColumnNames(db, tableName);

            // テーブルの入れ替え
            db.execSQL("ALTER TABLE " + tableName
                + " RENAME TO temp_" + tableName);
            // The new definition is created under the original name, so a leftover temp_ table
            // from an earlier run would make the rename fail.
            db.execSQL(sql);

            // 新テーブルの列名一覧を取得
            List<String> columnsDest = queryColumnNames(db, tableName);

            // 共通する列のみを選択
            columnsSrc.retainAll(columnsDest);
            String columns = joinValues(columnsSrc, ",");

            // 共通する列のみを挿入
            String sqlFormat = "INSERT INTO %s (%s) SELECT %s from temp_%s";
            // The same list is used for the INSERT targets and the SELECT, so each value lands in
            // the column of the same name.
            db.execSQL(
                String.format(sqlFormat, tableName, columns, columns, tableName));
            db.execSQL("DROP TABLE temp_" + tableName);

            isOK = true;

        } catch(Exception e){

        }
        return isOK;
    }

    private static String joinValues(List<String> values, String sep) {
        StringBuilder sb = new StringBuilder();

        int length = values.size();
        for (int i = 0; i < length; i++) {

            if (i != 0) { sb.append(sep); }
            sb.append(values.get(i));
        }

        return sb.toString();
    }

    /**
     * テーブルの列名一覧を取得する。
     * @param db
     * @param tableName
     * @return 取得結果
     */
    private static List<String> queryColumnNames(
        SQLiteDatabase db, String tableName) {

        // A null return makes retainAll in migrateTable throw, which that method turns into false.
        List<String> ret = null;
        Cursor c = null;
        try {
            // Only the cursor's column names are read, so LIMIT 1 keeps the query from loading
            // table rows.
            c = db.rawQuery("SELECT * FROM "
                + tableName + " LIMIT 1", null);
            if (c != null) {
                // The list is copied into an ArrayList because retainAll cannot remove items from
                // the fixed-size Arrays.asList view.
                ret = new ArrayList(Arrays.asList(c.getColumnNames()));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * v2へのアップグレード
     */
    private void upgradeToV2(SQLiteDatabase db) {

        boolean isOK = true;

        try {

            // 化粧品テーブル定義の変更（ALTER）
            this.bookTable.defineColumns();
            String sql = this.bookTable.buildCreateTableSql();
            isOK = migrateTable(db, BookTable.TABLE_NAME, sql);

            // The folder table is migrated only after the book table succeeds, so one failure
            // skips the rest.
            if (isOK) {

                // メーカーテーブル定義の変更
                this.folderTable.defineColumns();
                sql = this.folderTable.buildCreateTableSql();
                isOK = migrateTable(db, FolderTable.TABLE_NAME, sql);
            }
        } catch (Exception ex) {
            // This also catches exceptions thrown by the table objects themselves, not only by
            // migrateTable.
            isOK = false;
        }

        // 失敗したら例外で onUpgrade のトランザクションを戻す (名前の変更も戻り、版は1のまま次に開く時にやり直す)
        if (!isOK) {
            throw new SQLiteException("upgrade to v2 failed");
        }
        return;
    }

    public CosmeDatabaseHelper(Context context) {
        // A null cursor factory means the default cursors are used.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // Each table constructor calls defineColumns, so column maps are ready before onCreate can
        // run.
        this.folderTable = new FolderTable(context, this);
        this.bookTable = new BookTable(context, this);
        this.inmodeTable = new InmodeTable(context, this);
        this.historyTable = new HistoryTable(context, this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The tables are created in a fixed order: folder, book, inmode, history.
        db.execSQL(this.folderTable.buildCreateTableSql());
        db.execSQL(this.bookTable.buildCreateTableSql());
        db.execSQL(this.inmodeTable.buildCreateTableSql());
        db.execSQL(this.historyTable.buildCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any upgrade that starts at version 1 or lower and reaches 2 or higher runs the v2
        // migration. For example, 1 to 2 runs it and 2 to 3 does not.
        if (oldVersion <= 1 && newVersion >= 2) {
            upgradeToV2(db);
        }

        return;
    }
}
