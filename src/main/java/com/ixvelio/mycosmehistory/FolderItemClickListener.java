package com.ixvelio.mycosmehistory;

import android.view.View;
import android.widget.AdapterView;

public class FolderItemClickListener implements AdapterView.OnItemClickListener {
	private FolderListAdapter folderAdapter;
	private ItemSelectListener itemSelectListener = null;
	private ItemCheckListener itemCheckListener = null;
    
	/**
	 * コンストラクタ
	 * @param adapter 対象のFolderListAdapter
	 */
    public FolderItemClickListener(FolderListAdapter adapter){
        this.folderAdapter = adapter;
    }

    /**
     * ItemSelect用リスナーの設定
     * @param listener 設定したいItemSelectListener
     */
    public void setItemSelectListener(ItemSelectListener listener){
    	this.itemSelectListener = listener;
    }
    
    /**
     * 
     * @param listener 設定したいItemCheckListener
     */
    public void setItemCheckListener(ItemCheckListener listener){
    	this.itemCheckListener = listener;
    }
    
	@Override
	//リストクリック時 ====================================================
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		//ListViewからアイテムを取得
		BookItem item = (BookItem)folderAdapter.getItem(position);
		
	    // In mode 0, folders open and are pushed to history; books go to the select listener, if
	    // one is set.
	    if(this.folderAdapter.getSelectMode() == 0){
	    	//ノーマルモード選択時はフォルダ移動
	        if(item.getKind()==0){
		        //フォルダ遷移
	        	this.folderAdapter.enterFolder(item);
	        	this.folderAdapter.notifyDataSetChanged();
	        }else{
	        	//アイテム選択時はアクションメニュー
	        	if(this.itemSelectListener != null){
	        		this.itemSelectListener.onItemSelected(item);
	        	}
	        }
	    }else{
	    	//チェックを反転
	        // In any other mode the check is toggled and the list redrawn before the listener sees
	        // the new state.
	        item.setSelected(!item.isSelected());
            this.folderAdapter.notifyDataSetChanged();
            if(itemCheckListener != null){
            	itemCheckListener.onItemChecked(item);
            }
	    }
	}
}
