/*
 * Lets the user reorder the sort criteria loaded from SortPreferences. The same list object is
 * handed to SortListAdapter, which the SortOptionView shows and whose row taps SortToggleListener
 * handles. The OK and cancel buttons each get a SortOptionClickListener bound to this activity,
 * and saveSortOrder passes the list back to the helper to store it.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class SortOptionActivity extends Activity {

	private ArrayList sortOptions;
	private SortPreferences sortHelper;

	// 並び順設定から表示順の整数値を求める
	public long saveSortOrder() {
		// The helper's result is narrowed to int before being widened back to long, so any part
		// beyond int range is lost.
		return sortHelper.saveSortOrder(sortOptions).intValue();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_option);

		// データ保持用オブジェクト
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Buttonの参照解決とリスナ登録
		int[] buttonIds = {R.id.btn_sort_ok, R.id.btn_sort_cancel};
		for (int id : buttonIds) {
			View view = findViewById(id);
			SortOptionClickListener listener = new SortOptionClickListener(this);
			view.setOnClickListener(listener);
		}

		// 並び順の整数値設定を取得
		sortHelper = new SortPreferences(this);
		// Must be loaded before the adapter is built, since the adapter and saveSortOrder both use
		// this same list.
		sortOptions = sortHelper.getSortedItems();

		// ListViewにアダプタを設定
		final SortOptionView listView = (SortOptionView)findViewById(R.id.sort_list);
		// SortItemのBaseAdapterを生成
		SortListAdapter adapter = new SortListAdapter(this, inflater, sortOptions);
		listView.setAdapter(adapter);
		// 行のタッチでチェックを
		SortToggleListener listener = new SortToggleListener(adapter);
		listView.setOnItemClickListener(listener);

		String sortMsg = getResources().getString(R.string.title_sort_setting);
		Toast.makeText(this, sortMsg, Toast.LENGTH_LONG).show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sort_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
