/*
 * Runnable whose run method does nothing.
 */
package com.ixvelio.mycosmehistory;

/**
 * 何も実行しないランナブルクラス
 */
class EmptyRunnable implements Runnable {
	@Override
	public void run() {}
}
