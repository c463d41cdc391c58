package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LRU型のキャッシュ機能ヘルパ
 */
class BitmapLruCache extends LruCache
{
	/**
	 * コンストラクタ
	 * @param cacheSize キャッシュサイズ(KB)
	 */
	BitmapLruCache(int cacheSize) {
		// cacheSize is in KB, matching the units returned by sizeOf.
		super(cacheSize);
	}


	/**
	 * ImageBitmapのサイズをチェックする
	 * 
	 * @param key 画像URL
	 * @param value イメージ
	 * @return int サイズ(KB)
	 */
	protected int bitmapSizeKb(String key, Bitmap value) {
		// rowBytes times height is the pixel byte count. For example, 100x100 ARGB_8888 gives
		// 400*100/1024 = 39 KB, and anything under 1024 bytes counts as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}


	/**
	 * キャッシュ要素のサイズ(KB)を返す
	 */
	@Override
	protected int sizeOf(Object key, Object value) {
		// Keys must be Strings and values Bitmaps, or the casts throw.
		return (bitmapSizeKb((String)key, (Bitmap)value));
    }

}
