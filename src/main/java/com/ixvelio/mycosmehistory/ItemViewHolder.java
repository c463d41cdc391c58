/*
 * Caches one list row's subviews, looked up once at inflation and kept as the row's tag for reuse.
 */
package com.ixvelio.mycosmehistory;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class ItemViewHolder {
   ImageView cover;
   TextView titleText;
   TextView infoText;
   TextView includeFileText;
   RatingBar ratingBar;
   TextView bdateText;
   TextView datetimeText;
   Button detailButton;
}
