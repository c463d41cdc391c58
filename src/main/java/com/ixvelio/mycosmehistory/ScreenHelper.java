package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * 画面サイズ取得ヘルパー。
 */
public class ScreenHelper {

	/**
	 * 画面の幅・高さ（ピクセル）を返す。
	 */
	public Point getDisplaySize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
}
