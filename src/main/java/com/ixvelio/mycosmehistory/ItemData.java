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
	private Boolean inDb = false;
	
	/**
	 * ★ 생성자
	 */
	public ItemData(LinkedHashMap line, boolean inDb) {
		this.values = line;
		this.inDb = inDb;
	}

	/**
	 * ★ 표시용 데이터의 취득
	 */
	public LinkedHashMap getValues() {
		return this.values; 
	}
	
	/**
	 * ★ 登録済みかどうかの取得
	 */
	public Boolean isInDb() {
		return this.inDb; 
	}
}
