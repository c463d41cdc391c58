/*
 * Opens the folder whose id is stored in the tapped path button's tag, without adding a
 * back/forward history entry.
 */
package com.ixvelio.mycosmehistory;

import android.view.View;

/**
 * フォルダボタンクリックリスナー
 */
class FolderButtonClickListener implements View.OnClickListener {
    final FolderListAdapter folderAdapter;

    FolderButtonClickListener(FolderListAdapter adapter) {
        this.folderAdapter = adapter;
    }

    public void onClick(View v) {
        Long folderId = (Long)v.getTag();
    	folderAdapter.openFolder(folderId);
        folderAdapter.notifyDataSetChanged();
    }
}
