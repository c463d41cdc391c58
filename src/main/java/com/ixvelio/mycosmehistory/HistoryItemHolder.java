/*
 * Caches the row's child views after the first inflation, so MeisaiListAdapter.getView can fetch
 * them from the view tag on reuse.
 */
package com.ixvelio.mycosmehistory;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * MeisaiListAdapter 用のViewHolder。
 */
class HistoryItemHolder {

    ImageButton thumbnail;

    TextView dateText;
    TextView modeText;
    TextView priceText;
    TextView shopNameText;
    TextView memoText;
    TextView datetimeText;
    ProgressBar progressBar;
}
