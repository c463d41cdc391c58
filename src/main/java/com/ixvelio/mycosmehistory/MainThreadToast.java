package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 作業スレッドのメッセージをメインスレッドでトースト表示するランナブルクラス
 * (ルーパーのないスレッドでは Toast を作れないため)
 */
class MainThreadToast implements Runnable {
	final Context context;
	final String message;

	MainThreadToast(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	/**
	 * どのスレッドからでも呼べる: 表示はメインルーパーに任せる
	 */
	static void post(Context context, String message) {
		new Handler(Looper.getMainLooper()).post(new MainThreadToast(context, message));
	}

	public void run() {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
