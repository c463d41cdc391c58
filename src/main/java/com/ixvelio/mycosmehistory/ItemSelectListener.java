/*
 * Callback fired when a non-folder row is tapped in normal mode.
 */
package com.ixvelio.mycosmehistory;

import java.util.EventListener;

public interface ItemSelectListener extends EventListener {
	/**
	 * アイテムが選択されたときに呼び出されるメソッド
	 * @param item 選択したアイテム
	 */
	public void onItemSelected(BookItem item);
}
