/*
 * Callback that receives a tapped result row's product, its position and the thumbnail bitmap
 * shown for it.
 */
package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;

import java.util.EventListener;

/**
 * イベントリスナ
 */
public interface ThumbClickCallback extends EventListener {
	void onThumbClick(ProductItem item, int pos, Bitmap bmp);
}
