package com.ixvelio.mycosmehistory;

/**
 * 並び順設定の1項目 (DBカラム・表示名・表示順位・並び方向)
 * direction 0:昇順 1:降順
 */
public class SortItem {
	private int id;					// 保存キーのID
	private String column;			// DBカラム名
	private String title;			// 表示名
	private int defaultPosition;	// 既定の順位
	private int position;			// 順位
	private int direction;			// 並び方向

	public SortItem(int id, String column, String title, int defaultPosition, int direction) {
		this.id = id;
		this.column = column;
		this.title = title;
		this.defaultPosition = defaultPosition;
		this.position = defaultPosition;
		this.direction = direction;
	}

	public int getId() {
		return id;
	}

	public String getColumn() {
		return column;
	}

	public String getTitle() {
		return title;
	}

	public int getDefaultPosition() {
		return defaultPosition;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
