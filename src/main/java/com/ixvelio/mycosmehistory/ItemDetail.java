package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;

/**
 * @brief 明細の詳細情報
 */
public class ItemDetail {
	/**
	 * Plain data holder with package-private fields, set directly by code in this package.
	 */
	String productName;				///< 商品名
	int status;						///< 区分
	String jan;						///< JANコード
	String makerName;				///< メーカー名
	String makerKana;				///< メーカー名カナ
	String seriesName;				///< シリーズ名
	int mode;						///< 明細モード
	String releaseDate;				///< 発売日
	String caption;					///< コメント
	String affUrl;					///< アフィリエイトURL
	Bitmap image;					///< サムネイル画像
	int inMode;						///< 購入モード

}
