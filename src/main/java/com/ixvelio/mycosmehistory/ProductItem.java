package com.ixvelio.mycosmehistory;

import java.util.LinkedHashMap;

/**
 * 検索結果の1行 (SearchResultAdapter.addItem が作る)
 */
public class ProductItem {
	private LinkedHashMap map;		///< 商品情報
	private Boolean status;			///< TRUE:データ存在 FALSE:新規データ
	private String bookName;			///< 行に表示する登録済み商品名

	ProductItem(LinkedHashMap map, Boolean status, String bookName) {
		this.map = map;
		this.status = status;
		this.bookName = bookName;
	}

	public LinkedHashMap getMap() {
		return map;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String name) {
		this.bookName = name;
	}
}
