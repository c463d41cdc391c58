/*
 * Callback that ItemClickHandler invokes with the HistoryItem at the clicked position.
 */
package com.ixvelio.mycosmehistory;

import java.util.EventListener;

// 履歴アイテム選択イベント
public interface HistoryItemSelectListener extends EventListener
{
	public void onItemSelected(HistoryItem historyItem);
}
