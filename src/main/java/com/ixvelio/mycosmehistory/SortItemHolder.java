/*
 * Holds the title and direction icon views of one sort-list row.
 */
package com.ixvelio.mycosmehistory;

import android.widget.ImageView;
import android.widget.TextView;

class SortItemHolder {
	// ¶ view_item_sort.xml
	TextView title;
	ImageView icon;
}
