package com.ixvelio.mycosmehistory;

import java.util.LinkedHashMap;

/**
 * ★ 쉽사 표시용 아이템 데이터
 *
 */
public class ItemData {
	/**
	 * ■ 표시용 데이터
	 */
	private LinkedHashMap values = null;
	private Boolean inStock = false;
	
	/**
	 * ★ 생성자
	 */
	public ItemData(LinkedHashMap line, boolean out_of_stock) {
		this.values = line;
		this.inStock = out_of_stock;
	}

	/**
	 * ★ 표시용 데이터의 취득
	 */
	public LinkedHashMap getValues() {
		return this.values; 
	}
	
	/**
	 * ★ 재고상태 취득
	 */
	public Boolean getInStock() {
		return this.inStock; 
	}
}
