/*
 * Shows one help tip. onCreate reads an "id" from the intent and, when it is 0, picks one at
 * random from 1 to 5. It then shows the matching image and message and binds the close button.
 * getMessage and getImageResource map the same id through separate switches. An id without a case
 * gives an empty message or a hidden image.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class InterHelpActivity extends Activity {
	
	// ============================
	// ランダム表示するメッセージ番号の最大値
	// ============================
	final private int maxIndex = 5 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ==================
		// メインビューを設定
		// ==================
		setContentView(R.layout.activity_inter_help);
		
		// ============================
		// 選択されたメッセージ番号を取得
		// （0の場合はランダムに選ぶ）
		// ============================
		Bundle extras = getIntent().getExtras();
		// extras must be present. A missing "id" key reads as 0, so it also triggers the random
		// choice.
		int id = extras.getInt("id");
		
		if (id == 0) {
			Random rand = new Random();
	        // nextInt(5) yields 0-4, so id ends up in 1-5, the ids that have a message.
	        id  = rand.nextInt(maxIndex) + 1;
		}
        
        // *======================================================*
        // * ImageViewに画像もbindする（空欄の場合はGoneにする    *
        // *======================================================*
		ImageView mInterHelpImage = (ImageView) findViewById(R.id.img_inter_help_top);
		int imgId = getImageResource(id) ;
        // Ids 1 and any unknown id map to no image, so the image view is hidden and takes no
        // space.
        if (imgId == 0) {
        	mInterHelpImage.setVisibility(View.GONE);
        } else {
        	Bitmap image = BitmapFactory.decodeResource(this.getResources(),imgId);
        	mInterHelpImage.setImageBitmap(image) ;
        }
        
		// ====================================================
		// 指定されたIDに該当するメッセージを取得する
		// =====================================================
		String msg = getMessage(id);

		// =============================================
		// メッセージを表示する
		// =============================================
		TextView textView = (TextView)findViewById(R.id.msg_inter_help);
		textView.setText(msg);
		
		View btnClose = findViewById(R.id.btn_inter_help_close);
		btnClose.setOnClickListener(new InterHelpCloseListener(this));
	}

	// =============================
	//指定された番号に該当するメッセージを取得する
	// =============================
	private String getMessage(int id) {
		
		// Ids outside 1-5 leave resourceId at 0, so the empty string is returned and the text view
		// shows nothing.
		String ret = "" ;
		int resourceId = 0 ;

		switch (id) {
		case 1 :
			resourceId = R.string.inter_help_00001 ;
			break ;
		case 2 :
			resourceId = R.string.inter_help_10001 ;
			break ;
		case 3 :
			resourceId = R.string.inter_help_10002 ;
			break ;
		case 4 :
			resourceId = R.string.inter_help_10003 ;
			break ;
		case 5 :
			resourceId = R.string.inter_help_10004 ;
			break ;
		}
		
		if (resourceId!= 0) {
			ret = this.getResources().getString(resourceId);
		}
		return ret;
	}

	// =============================
	//指定された番号に該当する画像リソースを取得する
	// =============================
	private int getImageResource(int id) {
		
		// Only ids 2-5 have a drawable; 1 and any other id return 0, which onCreate takes as no
		// image.
		int ret = 0 ;
		int resourceId = 0 ;
		switch (id) {
		case 2 :
			resourceId = R.drawable.ih_change_color ;
			break ;
		case 3 :
			resourceId = R.drawable.ih_folder ;
			break ;
		case 4 :
			resourceId = R.drawable.ih_multi_select ;
			break ;
		case 5 :
			resourceId = R.drawable.ih_power ;
			break ;
		}
		
		if (resourceId!= 0) {
			ret = resourceId ;
		}
		return ret;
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
