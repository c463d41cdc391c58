/*
 * Reads stored products from the database into BookItem objects. findById opens the database from
 * the helper and builds a select for one id with the book table's query builder. It then hands
 * each row to readRecord together with the table's map from column name to index. readRecord
 * decodes the image blob and fills a BookInfo.
 */
package com.ixvelio.mycosmehistory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ProductLoader
{
	// アプリケーション共通定義
	public CosmeDatabaseHelper helper = null;		///< データベースヘルパ


	/**
	 * コンストラクタ
	 * 
	 * @param appDatabaseHelper データベースヘルパーオブジェクト
	 */
	public ProductLoader(CosmeDatabaseHelper appDatabaseHelper)
	{
		helper = appDatabaseHelper;
	}



	/**
	 * 商品データを読み込んで帳簿データに変換する
	 * 
	 * @param cur DB読み取りカーソル
	 * @param columnIndex 商品テーブルのカラム情報
	 * @return 帳簿データ
	 */
	public BookItem readRecord(Cursor cur, LinkedHashMap columnIndex) {
		// Every key read here must map to an Integer index in columnIndex; a missing key fails the
		// cast or unboxing.
		long id = cur.getLong((Integer)columnIndex.get("_id"));
		long parent = cur.getLong((Integer)columnIndex.get("parent_id"));
		String name = cur.getString((Integer)columnIndex.get("product_name"));
		long bdate = 0;
		cur.getString((Integer)columnIndex.get("bdate"));
		String date = cur.getString((Integer)columnIndex.get("c_dtm"));
		byte[] blob = cur.getBlob((Integer)columnIndex.get("img"));

		Bitmap image = null;
		// A null or zero-length blob leaves the thumbnail null; decodeByteArray also returns null
		// for bytes it cannot decode.
		if (blob != null) {
			if (blob.length != 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				image = BitmapFactory.decodeByteArray(blob, 0, blob.length, opts);
			}
		}

		// 商品情報クラスに各種情報を入れる
		BookInfo info = new BookInfo();
		info.thumbnail = image;

		info.productKana = cur.getString((Integer)columnIndex.get("product_kana"));
		info.jan = cur.getString((Integer)columnIndex.get("jan"));
		info.makerName = cur.getString((Integer)columnIndex.get("maker_name"));
		info.makerKana = cur.getString((Integer)columnIndex.get("maker_kana"));
		info.seriesName = cur.getString((Integer)columnIndex.get("series_name"));
		info.seriesKana = cur.getString((Integer)columnIndex.get("series_kana"));
		info.releaseDate = cur.getString((Integer)columnIndex.get("release_date"));
		info.caption = cur.getString((Integer)columnIndex.get("caption"));
		info.affiliateUrl = cur.getString((Integer)columnIndex.get("aff_url"));
		info.inmode = cur.getString((Integer)columnIndex.get("inmode"));
		info.rate = cur.getFloat((Integer)columnIndex.get("rate"));
		info.buyDate = cur.getString((Integer)columnIndex.get("bdate"));

		// 帳簿リストのアイテムを返却
		return (new BookItem(1, id, parent, name, bdate, date, 0, info));
	}



	/**
	 * IDから商品情報を読み込む
	 * 
	 * @param bookId IDから商品情報を読み込む
	 * @return BookItem 読み込んだ帳簿データ：失敗したらNULL
	 */
	public BookItem findById(Long bookId) {
		// Stays null on every failure path, and callers check for null before using the result.
		BookItem ret = null;
		SQLiteDatabase db;

		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			// Returns null when the database cannot be opened.
			return ret;
		}

		ArrayList columns = new ArrayList();
		String query = helper.bookTable.buildSelectQuery(columns) +
				" WHERE _id=" + bookId + " ORDER BY product_name";

		// カラム位置情報読み込み
		LinkedHashMap columnIndex = helper.bookTable.getColumnIndexMap();

		// カレントレコード取得
		Cursor cur;
		try {
			cur = db.rawQuery(query, null);
			// If several rows match, the last one read is returned; no match leaves ret null.
			while (cur.moveToNext()) {
				ret = this.readRecord(cur, columnIndex);
			}
			cur.close();
		} catch (Exception e) {
			// nop.
		} finally {
			// Runs even when the query throws; the failure is swallowed and the method returns
			// whatever ret held, which is null if no row had been read.
			db.close();
		}
		return ret;
	}



}
