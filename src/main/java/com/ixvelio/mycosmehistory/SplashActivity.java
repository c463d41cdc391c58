package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * スプラッシュ画面
 * 起動時にメイン画面の上に表示し、一定時間後に SplashFinisher が閉じる。
 */
public class SplashActivity extends Activity {
	private static final long DISPLAY_MILLIS = 2000;					///< 表示時間

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new SplashFinisher(this), DISPLAY_MILLIS);
	}
}
