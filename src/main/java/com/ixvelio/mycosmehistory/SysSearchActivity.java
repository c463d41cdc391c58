package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 登録済みコスメの検索画面 (メーカ・シリーズ・入手経路・明細メモ)
 * 通常モードでは行のタップで商品登録画面を開き、選択モードではチェックした行をまとめて削除する。
 */
public class SysSearchActivity extends Activity implements AdapterView.OnItemClickListener {

	// 商品登録画面のリクエストコード
	final private int requestCode = 31;

	BookListAdapter adapter;
	CosmeDatabaseHelper dbHelper = null;

	// 選択ダイアログの項目
	String[] makerItems;
	String[] seriesItems;
	String[] inmodeItems;

	// 再検索用の条件 (null は未検索)
	private String lastWhere = null;
	private int lastMode = 0;
	private String[] lastArgs;

	/**
	 * 検索条件を追加する (値はパラメータで渡す)
	 */
	private void addCondition(StringBuilder where, ArrayList<String> args, String column, int editId) {
		String value = ((EditText) findViewById(editId)).getText().toString();
		if (value.length() > 0) {
			if (where.length() > 0)
				where.append(" and ");
			args.add(value);
			where.append(column + "=?" + args.size());
		}
	}

	/**
	 * 入力された条件で検索する
	 */
	void search() {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		addCondition(where, args, "maker_name", R.id.txt_syssearch_maker);
		addCondition(where, args, "series_name", R.id.txt_syssearch_series);
		addCondition(where, args, "inmode", R.id.txt_syssearch_inmode);
		// 明細メモは BookListAdapter が ?N (N = mode) で組み立てる
		int mode = 0;
		String memo = ((EditText) findViewById(R.id.txt_syssearch_memo)).getText().toString();
		if (memo.length() > 0) {
			args.add(memo);
			mode = args.size();
		}
		// 未入力
		if (args.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.msg_syssearch_noinput), Toast.LENGTH_SHORT).show();
			return;
		}
		lastWhere = where.toString();
		lastMode = mode;
		lastArgs = args.toArray(new String[0]);
		resetSelection();
		refreshSearch();
	}

	/**
	 * 前回の条件で再検索する
	 */
	public void refreshSearch() {
		if (lastWhere == null)
			return;
		int cnt = adapter.loadItems(lastWhere, lastMode, lastArgs);
		TextView tv = (TextView) findViewById(R.id.msg_syssearch_null);
		tv.setVisibility(cnt == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 選択を解除して通常モードに戻す
	 */
	public void resetSelection() {
		Iterator iter = adapter.getItems().iterator();
		while (iter.hasNext()) {
			((BookItem) iter.next()).setSelected(false);
		}
		adapter.setMode(0);
	}

	/**
	 * 画面の色を設定する
	 */
	public void applyColorScheme(String colorName) {
		ThemeRepository th = new ThemeRepository();
		ColorTheme cs = th.findTheme(colorName);
		Resources res = getResources();

		LinearLayout mainview = (LinearLayout) findViewById(R.id.container_syssearch);
		mainview.setBackgroundColor(res.getColor(cs.backgroundColor));
		ListView listView = (ListView) findViewById(R.id.syssearch_list);
		listView.setBackgroundColor(res.getColor(cs.listBackgroundColor));
		TextView tv = (TextView) findViewById(R.id.msg_syssearch_null);
		tv.setTextColor(res.getColor(cs.emptyTextColor));
		listView.setDivider(new ColorDrawable(res.getColor(cs.dividerColor)));
		listView.setDividerHeight((int) th.toPixels(1, getApplicationContext()));
		// 行の色
		adapter.applyColorScheme(colorName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_search);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dbHelper = new CosmeDatabaseHelper(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		adapter = new BookListAdapter(this, dbHelper, inflater);
		ListView lv = (ListView) findViewById(R.id.syssearch_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		applyColorScheme(prefs.getString("ini_value_color", ""));

		// 同じシリーズの一覧 (series_name を入れて検索)
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("series_name")) {
			String seriesName = extras.getString("series_name");
			if (seriesName != null && seriesName.length() > 0) {
				((EditText) findViewById(R.id.txt_syssearch_series)).setText(seriesName);
				search();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		BookItem item = (BookItem) adapter.getItem(position);
		if (adapter.getMode() == 1) {
			// 選択モード: チェックを反転
			item.setSelected(!item.isSelected());
			adapter.notifyDataSetChanged();
		} else {
			// 通常モード: 商品登録画面を開く
			Intent intent = new Intent(this, BookInputActivity.class);
			intent.putExtra("id", item.getId());
			intent.putExtra("parent_id", item.getParentId());
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 1:保存 2:削除 のとき再検索
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == this.requestCode && (resultCode == 1 || resultCode == 2)) {
			refreshSearch();
		}
	}

	/**
	 * 検索ボタン
	 */
	public void onSearchClick(View view) {
		search();
	}

	/**
	 * 複数選択ボタン
	 */
	public void onMultiSelectClick(View view) {
		adapter.setMode(1);
	}

	/**
	 * 選択解除ボタン
	 */
	public void onReleaseClick(View view) {
		resetSelection();
	}

	/**
	 * 削除ボタン (確認してチェックした行を削除)
	 */
	public void onDeleteClick(View view) {
		if (!adapter.hasChecked()) {
			Toast.makeText(this, getResources().getString(R.string.msg_syssearch_nocheck), Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.title_book_delete));
		dialog.setIcon(R.drawable.caution);
		dialog.setMessage(adapter.countChecked() + getResources().getString(R.string.msg_list_book_tani)
				+ getResources().getString(R.string.msg_syssearch_delete));
		dialog.setPositiveButton(getResources().getString(R.string.btn_book_delete_ok), new DeleteClickListener(this));
		dialog.setNegativeButton(getResources().getString(R.string.btn_book_delete_cancel), null);
		dialog.show();
	}

	/**
	 * 選択ダイアログを表示する
	 */
	private void showSelectDialog(int titleId, String[] items, android.content.DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(titleId));
		dialog.setItems(items, listener);
		AlertDialog d = dialog.create();
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	private static String[] toArray(List list) {
		if (list == null)
			return new String[0];
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * メーカ選択ボタン
	 */
	public void onMakerClick(View view) {
		makerItems = toArray(dbHelper.bookTable.getMakerLabels());
		showSelectDialog(R.string.syssearch_select_maker, makerItems, new MakerSelectListener(this));
	}

	/**
	 * シリーズ選択ボタン
	 */
	public void onSeriesClick(View view) {
		seriesItems = toArray(dbHelper.bookTable.getSeriesLabels());
		showSelectDialog(R.string.syssearch_select_series, seriesItems, new SeriesSelectListener(this));
	}

	/**
	 * 入手経路選択ボタン
	 */
	public void onInmodeClick(View view) {
		inmodeItems = toArray(dbHelper.bookTable.getInmodes());
		showSelectDialog(R.string.syssearch_select_inmode, inmodeItems, new InmodeSelectListener(this));
	}
}
