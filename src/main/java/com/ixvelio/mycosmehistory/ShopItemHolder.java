/*
 * Caches the child views of one shop search row so ShopItemAdapter can reuse them without repeated
 * lookups.
 */
package com.ixvelio.mycosmehistory;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ShopItemHolder {
	// 구입후보콘테나
	ProgressBar waitBar;
	ImageView thumb;
	TextView name;
	TextView info;
	TextView expText;
	TextView sortNumber;
	ImageView status;
	ImageButton shopButton;
}
