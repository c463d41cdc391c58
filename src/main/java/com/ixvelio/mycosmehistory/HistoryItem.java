package com.ixvelio.mycosmehistory;

/**
 * @brief 履歴情報
 */
public class HistoryItem {
	/**
	 * Provides the context used to look up the mode string arrays.
	 */
	public CosmeDatabaseHelper dbHelper = null;

	// 明細モード
	public static int MODE_FIRST = 1;
	public static int MODE_SECOND = 2;
	public static int MODE_THIRD = 3;

	private long id;						///< ID
	private long parentId;					///< 親ID
	private int mode;						///< 明細モード
	private String name;					///< 名前
	private String date;					///< 日付
	private ItemDetail detail;				///< 詳細情報


	/**
	 * コンスットラクタ
	 * 
	 * @param dbHelper メイン
	 * @param id ID
	 * @param parentId 親ID
	 * @param mode 明細モード
	 * @param name 名前
	 * @param date 日付
	 * @param detail 詳細情報
	 */
	public HistoryItem(CosmeDatabaseHelper dbHelper, long id, long parentId, int mode, String name, String date, ItemDetail detail) {
		this.dbHelper = dbHelper;
		this.id = id;
		this.parentId = parentId;
		this.mode = mode;
		this.name = name;
		this.date = date;
		this.detail = detail;
	}


	/**
	 * 履歴IDを返す
	 * 
	 * @return id
	 */
	public long getId() {
		return this.id;
	}


	/**
	 * 履歴モードを返す
	 * 
	 * @return mode
	 */
	public int getMode() {
		return this.mode;
	}


	/**
	 * 履歴モード名を取得する
	 * 
	 * @return String モード名
	 */
	public String getModeName() {
		// Maps mode to a display name through two parallel arrays. For example, mode 2 with
		// numbers {"1","2","3"} matches index 1 and returns the second name.
		String key = String.valueOf(mode);
		String[] aryMode = dbHelper.context.getResources().getStringArray(R.array.meisai_mode_no);
		int pos = 0;
		// If no entry matches, pos stays 0 and the first name is returned.
		for (int i = 0; i < aryMode.length; i++) {
			if (key.equals(aryMode[i])) {
				pos = i;
				break;
			}
		}

		String[] aryName = dbHelper.context.getResources().getStringArray(R.array.meisai_mode_name);

		return (aryName[pos]);
	}


	/**
	 * 履歴名を返す
	 * 
	 * @return name
	 */
	public String getName() {
		return this.name;
	}


	/**
	 * 詳細情報の価格を返す
	 * 
	 * @return 価格
	 */
	public int getDetailPrice() {
		// detail must be non-null.
		return this.detail.price;
	}


	/**
	 * 詳細情報を返す
	 * 
	 * @return detail
	 */
	public ItemDetail getDetail() {
		return this.detail;
	}
	
}
