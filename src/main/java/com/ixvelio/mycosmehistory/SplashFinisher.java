/*
 * Runnable that closes the given splash activity when it runs, and holds a reference to that
 * activity until then.
 */
package com.ixvelio.mycosmehistory;

/**
 * スプラッシュ画面の終了処理用クラス
 */
class SplashFinisher implements Runnable {
	final SplashActivity activity;

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 *            SplashActivity
	 */
	SplashFinisher(SplashActivity activity) {
		this.activity = activity;
	}

	/**
	 * 終了処理
	 */
	public void run() {
		activity.finish();
	}
}
