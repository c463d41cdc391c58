/*
 * Callback fired after a row's check flag is toggled outside normal mode.
 */
package com.ixvelio.mycosmehistory;

import java.util.EventListener;

public interface ItemCheckListener extends EventListener {
	/**
	 * アイテムがChecked状態になったときに呼び出されるメソッド
	 * @param item 選択したアイテム
	 */
	public void onItemChecked(BookItem item);
}
