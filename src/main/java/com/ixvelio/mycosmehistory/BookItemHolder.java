package com.ixvelio.mycosmehistory;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * リストアイテム用の表示ホルダークラス
 */
class BookItemHolder {
	/**
	 * Child views of one list row, stored as the row's tag so that getView looks them up only
	 * once.
	 */
	ImageView thumbnail; // 画像サムネイル
	TextView title; // タイトル
	TextView info; // おまけ情報
	TextView fileInfo; // 入手経路
	TextView dateTime; // 日時部
	TextView bookDate;//購入日
	RatingBar rating; // 評価
	Button detailButton;// 詳細ボタン
}
