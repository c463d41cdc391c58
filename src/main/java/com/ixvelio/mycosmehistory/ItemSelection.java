package com.ixvelio.mycosmehistory;

import java.util.ArrayList;
import java.util.Iterator;

// 選択アイテム
public class ItemSelection
{
	/**
	 * Stays -1 until one of the setters is called.
	 */
	private long selectedId = -1;				// リスト選択されたID
	private ArrayList items = new ArrayList();						// リスト選択された項目リスト
	
	// 選択項目を初期化 (１項目だけの場合)
	public int setSingleItem(long selId, BookItem bItem)
	{
		// Unlike setItems, this adds the item without checking isSelected().
		this.selectedId = selId;
		
		// リストをクリア
		this.items.clear();
		this.items.add(bItem);
		return 1;								// 設定項目数を返す
	}
	
	// 選択項目を初期化
	public int setItems(long selId, ArrayList bookItems)
	{
		this.selectedId = selId;
		
		// リストをクリア
		this.items.clear();
		
		// 有効な選択項目をアイテムに設定
		int validCount = 0;
		// Only items whose isSelected() is true are kept. The returned count can be lower than
		// bookItems.size(), and is 0 when none are valid.
		Iterator bookItemIter = bookItems.iterator();
		while (bookItemIter.hasNext())
		{
			BookItem bItem = (BookItem)bookItemIter.next();
			if (bItem.isSelected())
			{
				this.items.add(bItem);
				validCount++;
			}
		}
		
		return validCount;
	}
	
	
	// 選択されたアイテムを取得
	public ArrayList getItems()
	{
		// This is the live list, so changes the caller makes affect the selection.
		return this.items;
	}
	
	// エントリコード0の項目(フォルダ)のうち、fIdがその中にあるもの(fId自身を含む)が存在するかどうかを返す
	public boolean containsMatch(FolderTable folderTable, long fId)
	{
		if (this.items == null)
		{
			return false;
		}
		
		Iterator bookItems = this.items.iterator();
		while (bookItems.hasNext())
		{
			BookItem itm = (BookItem)bookItems.next();
			// Returns true at the first item with entry code 0 that fId lies in or equals, and also
			// when the database cannot be opened (-1). Items with any other code never match.
			if (itm.getKind() != 0)
			{
				continue;			// エントリコードが0以外の場合はチェックしない
			}
			// fIdから親をたどってこのフォルダに行き着くかを調べる
			int res = folderTable.checkParentChain(fId, itm.getId());
			if (res < 1)
			{
				return true;		// 貼り付け先が切り取ったフォルダの中にある
			}
		}

		return false;				// 該当する選択項目を含んでいない
	}
	
	// リストをクリア
	public void clearItems()
	{
		this.items.clear();
	}
	
	// アイテム項目数を取得
	public int size()
	{
		return this.items.size();
	}
	
	// 選択されたIDを取得
	public long getSelectedId()
	{
		return this.selectedId;
	}
	
}
