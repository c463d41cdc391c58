/*
 * Lists the history records of one product, newest first, in the detail screen's ListView.
 * loadItems queries the history table for the current cosmeId, builds one HistoryItem per row, and
 * switches between the list and an empty label. reload runs it and then notifies the list. getView
 * binds each item through a HistoryItemHolder, starts a BitmapLoadTask for the thumbnail, and
 * applies the theme chosen with applyColorScheme. The context must be the Activity that holds
 * list_meisai and lbl_meisai_null.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 商品の明細リストを表示するアダプタ。
 *
 * @see HistoryItem
 */
public class MeisaiListAdapter extends BaseAdapter {

    // Cosmeデータベースヘルパー
    public CosmeDatabaseHelper dbHelper = null;
    // リスト要素一覧
    private ArrayList items;

    // Context
    private Context context;
    /**
     * Product whose records are listed. A change through setCosmeId only shows up on the next
     * refresh or reload.
     */
    private long cosmeId;

    private LayoutInflater inflater;
    private String themeName;
    private ThemeRepository themeRepository;
    private ColorTheme selectedTheme = null;

    /**
     * コンストラクタ
     *
     * @param parent
     *            コンテキスト
     * @param db
     *            データベースヘルパー
     * @param layoutInflater
     *            LayoutInflater
     * @param cosme_id
     *            商品のId
     */
    public MeisaiListAdapter(Context parent, CosmeDatabaseHelper db, LayoutInflater layoutInflater, long cosme_id) {

        // items starts empty; nothing is read until refresh or reload is called.
        context = parent;
        dbHelper = db;
        inflater = layoutInflater;
        cosmeId = cosme_id;
        themeRepository = new ThemeRepository();
        items = new ArrayList();
    }

    /**
     * Returns the number of rows turned into items. It also returns 0 when the database cannot be
     * opened, and then it returns before the list and empty-label visibility are updated. Columns
     * are read by name through the history table's index map, so that map must match the columns
     * of the built select.
     */
    private long loadItems(){
        long count = 0;
        LinkedHashMap col_idx_map = dbHelper.historyTable.getColumnIndexMap();

        // 履歴データ情報の取得
        SQLiteDatabase db;
        // items is cleared before anything else, so an open failure leaves an empty list.
        items.clear();

        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e2) {
            return count;
        }
        ArrayList<String> cols = new ArrayList<String>();
        cols.add("img");

        // -- サブクエリ
        String subQuery = dbHelper.historyTable.buildSelectQuery(cols);

        // -- メインクエリ
        String query = subQuery;
        // The id is appended as a number. Rows with the latest meidate come first, and rows on the
        // same date are ordered by newest creation time.
        query += " WHERE cosme_id=" + cosmeId;
        query += " ORDER BY meidate DESC, c_dtm DESC";
        try {
            Cursor c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                long id = c.getLong((Integer) col_idx_map.get("_id"));
                long cosmeId = c.getLong((Integer) col_idx_map.get("cosme_id"));
                int mode = c.getInt((Integer) col_idx_map.get("mode"));
                String meidate = c.getString((Integer) col_idx_map.get("meidate"));
                String createdDtm = c.getString((Integer) col_idx_map.get("c_dtm"));

                ItemDetail detail = new ItemDetail();
                detail.memo = c.getString((Integer) col_idx_map.get("memo"));
                detail.amount = c.getInt((Integer) col_idx_map.get("amount"));
                detail.itemCode = c.getString((Integer) col_idx_map.get("item_code"));
                detail.itemName = c.getString((Integer) col_idx_map.get("item_name"));
                detail.shopCode = c.getString((Integer) col_idx_map.get("shop_code"));
                detail.shopName = c.getString((Integer) col_idx_map.get("shop_name"));
                detail.price = c.getInt((Integer) col_idx_map.get("price"));
                detail.affUrl = c.getString((Integer) col_idx_map.get("aff_url"));
                detail.catchcopy = c.getString((Integer) col_idx_map.get("catchcopy"));
                detail.caption = c.getString((Integer) col_idx_map.get("caption"));
                // Every loaded detail is marked MODE_FIRST.
                detail.inMode = HistoryItem.MODE_FIRST;

                count++;
                HistoryItem item = new HistoryItem(dbHelper, id, cosmeId, mode, meidate, createdDtm, detail);
                items.add(item);
            }
            c.close();
        } catch (Exception e) {
            // 読めなかったことを知らせる (一覧は読めたところまで)
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            db.close(); // close the database
        }

        // context is cast to Activity here to reach the views that this adapter toggles.
        ListView meisaiList = (ListView)((Activity)context).findViewById(R.id.list_meisai);
        TextView lbl_meisai_null = (TextView)((Activity)context).findViewById(R.id.lbl_meisai_null);
        // An empty result hides the list and shows the empty label; any row reverses that.
        if(count == 0){
            meisaiList.setVisibility(View.GONE);
            lbl_meisai_null.setVisibility(View.VISIBLE);
        }
        else{
            meisaiList.setVisibility(View.VISIBLE);
            lbl_meisai_null.setVisibility(View.GONE);
        }
        return count;
    }

    /**
     * Reloads items without notifying the list; reload adds the notification.
     */
    public void refresh(){
        loadItems();
    }

    /**
     * 商品のIDを指定する
     *
     * @param cosme_id
     *            商品のID
     */
    public void setCosmeId(long cosme_id) {
        cosmeId = cosme_id;
    }

    /**
     * selectedTheme must be non-null; getView calls this only when it is set.
     */
    public void applyColors(View itemView){
        // Sets the row background and one text color from the theme on the six text labels. The
        // thumbnail and progress bar keep their look.
        Resources res = itemView.getResources();
        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.view_item_meisai);
        layout.setBackgroundResource(selectedTheme.itemBackground);
        int fontColor = res.getColor(selectedTheme.itemTextColor);

        TextView[] views = { (TextView)itemView.findViewById(R.id.meiMeiDate),
                (TextView)itemView.findViewById(R.id.meiMode),
                (TextView)itemView.findViewById(R.id.meiPrice),
                (TextView)itemView.findViewById(R.id.meiShopName),
                (TextView)itemView.findViewById(R.id.meiMemo),
                (TextView)itemView.findViewById(R.id.meiDatetimeText)};

        for(TextView v : views){
            v.setTextColor(fontColor);
        }
    }
    /**
     * If themeRepository were null, selectedTheme would keep its earlier value.
     * notifyDataSetChanged makes every visible row pass through getView again with the new colors.
     */
    public void applyColorScheme(String colorName){
        themeName = colorName;

        if(themeRepository != null){
            selectedTheme = themeRepository.findTheme(themeName);
        }

        notifyDataSetChanged();
    }

    /**
     * Only forwards to the history table's onTableReady; the list itself is not reloaded here.
     */
    public void toggleDisplay(){
        dbHelper.historyTable.onTableReady();
    }

    /**
     * リストビューをリロードする
     */
    public void reload() {
        refresh();
        notifyDataSetChanged();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change after a reload. The record id comes from
        // HistoryItem.getId.
        return position;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // リスト要素データ
        HistoryItem item = (HistoryItem) getItem(position);

        HistoryItemHolder holder;

        // Child views are looked up once per inflated row and stored in the tag; recycled rows
        // reuse them.
        if (convertView == null) {
            holder = new HistoryItemHolder();
            convertView = inflater.inflate(R.layout.view_item_meisai, null);

            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.WaitBar);

            holder.thumbnail = (ImageButton) convertView.findViewById(R.id.small_img);
            holder.dateText = (TextView) convertView.findViewById(R.id.meiMeiDate);
            holder.modeText = (TextView) convertView.findViewById(R.id.meiMode);
            holder.priceText = (TextView) convertView.findViewById(R.id.meiPrice);
            holder.shopNameText = (TextView) convertView.findViewById(R.id.meiShopName);
            holder.memoText = (TextView) convertView.findViewById(R.id.meiMemo);
            holder.datetimeText = (TextView) convertView.findViewById(R.id.meiDatetimeText);
            convertView.setTag(holder);
        } else {
            holder = (HistoryItemHolder) convertView.getTag();
        }

        ItemDetail detail = item.getDetail();

        // Clears only the left padding of the thumbnail and keeps the other three sides.
        holder.thumbnail.setPadding(0, holder.thumbnail.getPaddingTop(),
                holder.thumbnail.getPaddingRight(), holder.thumbnail.getPaddingBottom());
        // Each row starts in the loading state; a detail that already holds a bitmap makes the
        // thumbnail visible again just below.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.GONE);

        Bitmap image = item.getDetail().image;
        //-- 画像の処理
        if (image == null) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.noimage);
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageBitmap(image);
        }
        //-- 日付
        holder.dateText.setText(item.getName());

        String name = item.getModeName();

        //   価格を付け加え、Modeが0ならショップ名も付け加える
        int price = item.getDetailPrice();
        // Price is appended only when positive, with locale grouping; for example, 1500 becomes
        // "￥1,500".
        if(price > 0){
            NumberFormat nf = NumberFormat.getNumberInstance();
            String pricestr = "￥" + nf.format(price);
            name += " " + pricestr;
        }
        // For mode 0 a non-empty shop name is appended in 【】 brackets, giving text such as "name
        // ￥1,500 【shop】".
        if (item.getMode() == 0) {
            String shopName = detail.shopName;
            if(!shopName.equals(""))
                name += " " + "【" + shopName + "】";
        }
        holder.modeText.setText(name);

        //-- メモ
        holder.memoText.setText(detail.memo);
        holder.datetimeText.setText("");

        try{
            // The id string is placed in the thumbnail tag before the load task starts. At the end
            // of getView the tag is replaced by the HistoryItem.
            String idStr = String.valueOf(item.getId());
            holder.thumbnail.setTag(idStr);
            new BitmapLoadTask(this, dbHelper, holder.thumbnail, holder.progressBar).execute(new String[]{idStr});
        }catch(Exception e){
            // If the task cannot start, the spinner is hidden and the thumbnail is shown with
            // whatever it already holds.
            holder.progressBar.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        // Without a scheme from applyColorScheme, rows keep the layout's own colors.
        if(selectedTheme != null){
            applyColors(convertView);
        }

        holder.thumbnail.setTag(item);
        return convertView;
    }

}
