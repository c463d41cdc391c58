package com.ixvelio.mycosmehistory;

import android.graphics.Bitmap;

/**
 * 商品情報 (bookTable の1行分)
 * ProductLoader と BookListAdapter が詰め、一覧のアダプタが表示する。
 */
public class BookInfo {
    public Bitmap thumbnail;        // サムネイル
    public String productName;      // 商品名
    public String productKana;      // 商品名(よみ)
    public String jan;              // JANコード
    public String makerName;        // メーカ
    public String makerKana;        // メーカ(よみ)
    public String seriesName;       // シリーズ名
    public String seriesKana;       // シリーズ名(よみ)
    public String releaseDate;      // 発売日
    public String caption;          // キャプション
    public String affiliateUrl;     // アフィリエイトURL
    public String inmode;           // 入手経路
    public String buyDate;          // 購入日 (bdate)
    public float rate;              // 評価
}
