package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * ★ 정렬순서 클래스
 * 
 */
public class SortPreferences {
	// 🔧 파일명
	private final String PREFS_FILE = "sort.dat";

	// 🔧 컬럼 구분키(순서)
	private final String orderKeyPrefix = "SKEY_1_";
	// 🔧 컬럼 구분키(순방향/역방향)
	private final String directionKeyPrefix = "SKEY_2_";
	
	// ⭕ 정렬순서 컬럼	
	private ArrayList sortItems;
	// ⭕ 정렬순서 컬럼(ソート済)
	private ArrayList sortedItems;

	// 🔧 콘텍스트 보존
	Context context;

	/**
	 * ★ 생성자
	 * @param context
	 */
	public SortPreferences(Context context) {
		// 📝 콘텍스트 보존
		this.context = context;
		// 📝 정렬순서 컬럼을 읽어들임
		loadSortOrder();
	}
	
	/**
	 * ★ 보존데이터 생성
	 */
	private void addSortItem(int id, String column, int titleId, int defaultPosition, int direction) {
		// The title resource is resolved to a string at load time.
		String title = this.context.getResources().getString(titleId);
		sortItems.add(new SortItem(id, column, title, defaultPosition, direction));
	}

	/**
	 * ★ 정렬순서 컬럼을 읽어들임
	 */
	private void loadSortOrder() {
		sortItems = new ArrayList();
		sortedItems = new ArrayList();
		
	    // 사전설정된 컬럼안을 추가
		addDefaultSorts();

		// 보존데이터를 읽어들임
	    SharedPreferences objPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

	    // 소트키구분
		// ⭕ 정렬순서(키) 표시순서와 정렬방향에서 소팅키 만듬
		Map<Integer, SortItem> map = new TreeMap<Integer, SortItem>(); 
		// Each item takes its saved position, or its default when none is saved. Collisions move
		// up to the next free slot. E.g. saved 1 for one item and default 1 for another gives 1
		// and 2.
		Iterator<SortItem> iterator = sortItems.iterator();
		while (iterator.hasNext()) {
			SortItem item = iterator.next();
			int id = item.getId();
			// 📝 소트키를 읽어들임
			int position = objPrefs.getInt(orderKeyPrefix + id, -1);
			// 📝 기본 순서값을 세트
			if (position < 0) {
				// -1 means the item was never saved.
				position = item.getDefaultPosition();
			}
			// 📝 동일키를 사용하고 있는 컬럼이 있는 경우는 +1
			while (map.containsKey(position)) {
				// Items are processed in addDefaultSorts order, so the earlier item keeps a
				// contested position.
				position = position + 1;
			}
			item.setPosition(position);
			// 📝 정렬순서(순방향/역방향)를 읽어들임
			item.setDirection(objPrefs.getInt(directionKeyPrefix + id, 0));
			// ⭕ 정렬 리스트
			map.put(position, item);
		}

		// 정렬리스트에 저장
		sortedItems.clear();
		Iterator <Map.Entry<Integer, SortItem>> entries = map.entrySet().iterator();
		while(entries.hasNext()) {
			Map.Entry<Integer, SortItem> row = entries.next();
			sortedItems.add(row.getValue());
		}
		
		// 📝 미사용 정렬 리스트 클리어
		sortItems.clear();
		// This is always left null, so ensureLoaded rereads the preferences on every call.
		sortItems = null;
	}

	/**
	 * ★ 정렬옵션 생성
	 */
	private void addDefaultSorts() {
		// [DBカラム名] から [選択順位] を指定しソートを決める
		// ⭕ 기본 정렬 순서를 생성
		addSortItem(100, "product_name", R.string.book_product_name, 1, 0);
		addSortItem(110, "product_kana", R.string.book_product_kana, 2, 0);
		addSortItem(120, "jan", R.string.book_jan, 3, 0);
		addSortItem(130, "maker_name", R.string.book_maker_name, 4, 0);
		addSortItem(140, "maker_kana", R.string.book_maker_kana, 5, 0);
		addSortItem(150, "series_name", R.string.book_series_name, 6, 0);
		addSortItem(160, "series_kana", R.string.book_series_kana, 7, 0);
		// Positions need not be contiguous; the TreeMap only orders them.
		addSortItem(180, "inmode", R.string.book_inmode, 9, 0);
		addSortItem(190, "rate", R.string.book_rate, 10, 0);
		addSortItem(200, "c_dtm", R.string.book_create_date, 11, 0);
	}

	/**
	 * ★ 정렬순서 클래스를 저장
	 * @param list
	 * @return 1 on success, -1 on error
	 */
	public Integer saveSortOrder(ArrayList list) {
		// Writes positions 1..n in list order and direction 0 or 1 per id. Ids absent from the
		// list keep their old values.
		int result = -1;
		try {
			// 📝 소트순서 파일 열기
		    SharedPreferences objPrefs = this.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		    SharedPreferences.Editor objEditor = objPrefs.edit();
	        // 📝 ArrayListからエディタへ追加
	        Iterator iterator = list.iterator();
	        int order = 1;
	        while (iterator.hasNext()) {
	        	SortItem item = (SortItem)iterator.next();
				int id = item.getId();
				// 📝 キー順位
				objEditor.putInt(orderKeyPrefix + id, order);
				order++;
				// 📝 キー方向
				objEditor.putInt(directionKeyPrefix + id, item.getDirection());
			}
			// 📝 保存
	        objEditor.commit();
	        result = 1;
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
	
	/**
	 * ★ 정렬순서 리스트를 돌려줌(목록화면에서 사용)
	 */
	public ArrayList getSortedItems() {
		return this.sortedItems;
	}
	
	/**
	 * ★ 컬럼리스트가 없는 경우에는 다시 읽어들임
	 */
	public void ensureLoaded() {
		if (this.sortItems == null) {
			this.loadSortOrder();
		}
	}

	/**
	 * ★ 정렬키를 조립
	 * @return ORDER BY clause
	 */
	public String buildOrderClause() {
		// 정렬키
		// 소트방법을 돌려줌
		StringBuilder order = new StringBuilder();
		// Joins columns with commas and adds DESC only for direction 1, e.g. "product_name,jan
		// DESC". Empty when there are no items.
		Iterator<SortItem> iterator = this.sortedItems.iterator();
		// 저장된 엔트리수만큼 처리
		while (iterator.hasNext()) {
			SortItem item = iterator.next();
			if (order.length() > 0) {
				order.append(",");
			}
			order.append(item.getColumn());
			if (item.getDirection() == 1) {
				order.append(" DESC");
			}
		}

		return order.toString();
	}
}
