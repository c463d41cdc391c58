package com.ixvelio.mycosmehistory;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定画面
 * 各画面が読む設定 (画面の色・画像サイズ・回転・入力元・バーコード読み取り・バックアップ形式) を
 * res/xml/preferences.xml から表示し、既定の SharedPreferences に保存する。
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
