/*
 * Shows the help screen. onCreate loads the layout, binds the close button to a HelpCloseListener,
 * and shows how many books are saved, read through the book table and placed between two resource
 * strings.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class HelpActivity extends Activity {

	// ===============
	// データベース関係
	// ===============
	private CosmeDatabaseHelper dbHelper = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		// ---------------------
		// DBヘルパ
		// ---------------------
		this.dbHelper = new CosmeDatabaseHelper(this);
		
		// --------------------
		// Close
		// --------------------
		final int resourceIdList[] = {
		 R.id.btn_help_close 
		};
		for (final int resourceId : resourceIdList) {
			findViewById(resourceId).setOnClickListener(new HelpCloseListener(this));
		}

		// ----------------------
		// 登録商品数を取得して表示
		// ----------------------
		showSavedCount();
	}

	private void showSavedCount() {
		
		// The count comes straight from the book table through dbHelper each time the screen is
		// created.
		Integer bookCount = dbHelper.bookTable.countBooks();
		
		String saveCountsMsg = this.getResources().getString(R.string.msg_list_book_saved);
		// With 12 books, the label reads the saved-message string, then "12", then the unit
		// string.
		saveCountsMsg += bookCount.toString() + this.getResources().getString(R.string.msg_list_book_tani);
		TextView tv = (TextView)findViewById(R.id.saved_book_count) ;
		tv.setText(saveCountsMsg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
