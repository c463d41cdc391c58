package com.ixvelio.mycosmehistory;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * @brief 一覧のパラメータを保持するためのクラス
 */
class ProductItemHolder
{
	/**
	 * Cached child views of one row, stored as the row's tag so each bind skips findViewById.
	 */
	ProgressBar progressBar;				///< プログレス
	ImageView thumb;						///< サムネイル画像
	TextView nameText;						///< 名前
	TextView infoText;						///< コメント
	TextView sortNumberText;				///< 表示番号
	ImageView statusIcon;					///< ステータス
	TextView inModeText;					///< 購入モード
	ImageButton shopButton;					///< ショップボタン
}
