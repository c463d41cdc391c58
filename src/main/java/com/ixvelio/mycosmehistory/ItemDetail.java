package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;

/**
 * @brief 明細の詳細情報
 */
public class ItemDetail {
	/**
	 * Plain data holder with package-private fields, set directly by code in this package.
	 */
	String memo;					///< メモ
	int amount;						///< 数量
	String itemCode;				///< 商品コード
	String itemName;				///< 商品名
	String shopCode;				///< ショップコード
	String shopName;				///< ショップ名
	int price;						///< 価格
	String affUrl;					///< アフィリエイトURL
	String catchcopy;				///< キャッチコピー
	String caption;					///< コメント
	Bitmap image;					///< サムネイル画像
	int inMode;						///< 購入モード

}
