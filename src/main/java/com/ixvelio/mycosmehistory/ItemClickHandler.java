/*
 * Turns list item clicks into HistoryItemSelectListener callbacks: onItemClick takes the item at
 * the clicked position from the adapter and passes it on, and does nothing when no listener is
 * set.
 */
package com.ixvelio.mycosmehistory;

import android.view.View;
import android.widget.AdapterView;

// リストのアイテムクリックイベントリスナ
public class ItemClickHandler implements AdapterView.OnItemClickListener
{
	// ハンドルするイベント
	private HistoryItemSelectListener itemSelectListener = null;			// アイテム選択イベント
	private ExtraListener extraListener = null;						// 拡張選択イベント

	private MeisaiListAdapter adapter = null;			// リストに対応づいたアダプタ
	
	public ItemClickHandler(MeisaiListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	
	public void setItemSelectListener(HistoryItemSelectListener listener)
	{
		this.itemSelectListener = listener;
	}
	
	public void setExtraListener(ExtraListener listener)
	{
		this.extraListener = listener;
	}	
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// アイテムをクリックした場合
		HistoryItem item = (HistoryItem)adapter.getItem(position);
		if (itemSelectListener != null)
		{
			itemSelectListener.onItemSelected(item);
		}
	}

}
