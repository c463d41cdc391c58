/*
 * Posted after the path buttons are rebuilt; it scrolls the path bar fully right so the deepest
 * folder's button is visible.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.widget.HorizontalScrollView;

class FolderPathScroller implements Runnable {
    final FolderListAdapter folderAdapter;

    FolderPathScroller(FolderListAdapter adapter) {
        folderAdapter = adapter;
    }
    public void run() {
        HorizontalScrollView scrollLayout = (HorizontalScrollView)((Activity)folderAdapter.context).findViewById(R.id.folder_path_scroll);
    	scrollLayout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }
}
