/*
 * Holds one table's name and an insertion-ordered map from column name to SQL type, and generates
 * SQL text and index maps from that map. Subclasses fill the name and map in defineColumns, which
 * the constructor calls. Because that call comes from the superclass constructor, a subclass's own
 * field initializers have not run yet when it executes. The CREATE statement, the column list in
 * SELECTs and the name-to-index map all walk the same LinkedHashMap. Their column order therefore
 * matches as long as no columns are excluded.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * テーブル定義クラス.
 *
 */
public class TableDefinition {

    // テーブル名
    public String tableName;

    // カラム定義
    protected LinkedHashMap columns = new LinkedHashMap();

    // アプリケーションコンテキスト
    protected Context context;

    // データベースヘルパーのインスタンス
    protected CosmeDatabaseHelper dbHelper;

    /**
     * コンストラクタ.
     * @param context アプリケーションコンテキスト
     * @param helper データベースヘルパーのインスタンス
     */
    public TableDefinition(Context context, CosmeDatabaseHelper helper) {
        // Both values are set before defineColumns runs, so an override can use the context and
        // helper.
        this.context = context;
        this.dbHelper = helper;
        // The map is built here once. CosmeDatabaseHelper.upgradeToV2 calls defineColumns again on
        // the existing map.
        defineColumns();
    }

    /**
     * テーブル名を取得する.
     * @return テーブル名
     */
    public String getTableName() {
        // The value is null until a subclass assigns tableName, and the SQL builders below
        // concatenate it as is.
        return this.tableName;
    }

    /**
     * SELECT文を構築する.
     * @param exceptColumns 除外列
     * @return SELECT文
     */
    public String buildSelectQuery(ArrayList exceptColumns){
        // The trailing space lets callers append a WHERE or ORDER BY clause directly. Example:
        // columns {_id, name} with exclusion [name] give "SELECT _id FROM t ".
        StringBuilder select = new StringBuilder().append("SELECT " )
            .append(joinColumnNames(exceptColumns))
            .append(" FROM ")
            .append(getTableName())
            .append(" ");
        return select.toString();
    }

    /**
     * CREATE TABLE文を構築する.
     * @return CREATE TABLE文
     */
    public String buildCreateTableSql() {

        StringBuilder sql = new StringBuilder();
        // Each map entry becomes "name type", joined by commas in insertion order.
        sql.append( "create table " + getTableName() +  " (");
        int colIndex = 0;
        for (Iterator<Map.Entry<String, String>> iterator = this.columns.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry<String, String> column = iterator.next();
            // A comma goes before every column except the first, which avoids a trailing comma.
            if (colIndex > 0) {
                sql.append(",");
            }
            sql.append(column.getKey())
                .append(" ")
                .append(column.getValue());
            colIndex++;
        }
        sql.append(");");
        return sql.toString();
    }

    /**
     * 列名一覧を取得する.
     * 除外対象の列を取り除く
     * @param exclude 除外列
     * @return 列名一覧
     */
    protected String joinColumnNames(ArrayList exclude){

        StringBuilder sb = new StringBuilder();

        // A null exclusion list means every column. An empty list gives the same text through the
        // other branch.
        if(exclude == null){
            // 全列の取得
            int colIndex = 0;
            for (Iterator<Map.Entry<String, String>> iterator = this.columns.entrySet().iterator();
                 iterator.hasNext();) {
                Map.Entry<String, String> column = iterator.next();
                if (colIndex > 0) {
                    sb.append(",");
                }
                sb.append(column.getKey());
                colIndex++;
            }
        } else {
            // 除外列のある場合
            int colIndex = 0;
            for (Iterator<Map.Entry<String, String>> iterator = this.columns.entrySet().iterator();
                 iterator.hasNext();) {
                Map.Entry<String, String> column = iterator.next();
                String columnName = column.getKey();
                // Matching uses equals on the column name. Names in the exclusion list that are
                // not in the map have no effect.
                if (!exclude.contains(columnName)) {
                    if (colIndex > 0) {
                        sb.append(",");
                    }
                    sb.append(columnName);
                    // The counter advances only for columns actually written, so excluding the
                    // first column does not leave a leading comma.
                    colIndex++;
                }
            }
        }
        return sb.toString();
    }

    /**
     * 全列のSELECT文を取得する.
     * @return SELECT文
     */
    public String buildSelectAllQuery() {
        // The same as buildSelectQuery with no exclusions, which keeps its column order aligned
        // with getColumnIndexMap.
        return buildSelectQuery(null);
    }

    /**
     * カラム定義を行う.
     */
    protected void defineColumns() {
    }

    /**
     * A no-op here that subclasses can override; nothing in this class calls it.
     */
    public void onTableReady() {
    }

    /**
     * カラム名とIndexのマップを取得する.
     * @return カラム名とIndexのマップ
     */
    public LinkedHashMap getColumnIndexMap() {
        // A new map is built on each call, so callers may change the result freely.
        LinkedHashMap map = new LinkedHashMap();
        int colIndex = 0;
        for (Iterator<Map.Entry<String, String>> iterator = this.columns.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry<String, String> column = iterator.next();
            // Positions follow definition order, which matches cursor columns only for
            // buildSelectAllQuery. Example: {_id, name, maker} gives _id=0, name=1, maker=2.
            map.put(column.getKey(), colIndex);
            colIndex ++;
        }
        return map;
    }
}
