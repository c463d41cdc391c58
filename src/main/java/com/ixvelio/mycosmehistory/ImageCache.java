package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * アプリ共通の画像キャッシュ
 */
public class ImageCache
{
	/**
	 * The cache budget is one eighth of the maximum heap, in KB. For example, a 64 MB heap gives
	 * 65536 KB and an 8192 KB cache.
	 */
	private static int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	private static int cacheSizeKb = maxKb / 8;
	private static LruCache bitmapCache = new BitmapLruCache(cacheSizeKb);


	/**
	 * キャッシュされたBitmapを返す
	 * 
	 * @param urlStr 画像URL
	 * @return Bitmap オブジェクト
	 */
	public static Bitmap getCachedBitmap(String urlStr) {
		Bitmap ret;
		try {
			// Any failure is treated as a cache miss.
			ret = (Bitmap) bitmapCache.get(urlStr);
		} catch (Exception e) {
			ret = null;
		}
		return (ret);
	}


	/**
	 * Bitmapをキャッシュする
	 * 
	 * @param urlStr 画像URL
	 * @param bmp 画像
	 */
	public static void cacheBitmap(String urlStr, Bitmap bmp) {
		// かきこみ可否チェック
		if (ImageCache.getCachedBitmap(urlStr) == null) {
			// An existing entry is never replaced; LruCache.put throws on a null key or bitmap.
			bitmapCache.put(urlStr, bmp);
		}
	}


}
