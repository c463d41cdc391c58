/*
 * Supplies one ImageFragment per history record id to a ViewPager, with page titles from a
 * parallel array. The image bytes of a page are read from the history table only when the pager
 * asks for that position. They reach the fragment through its arguments.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.os.Bundle;

/**
 * 画像表示用の ViewPager アダプタ。
 * 画像IDの配列を元に各 ImageFragment を生成する。
 */
public class ImagePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private Context context;
    private String[] titles;
    private Integer[] ids;
    private int count;

    private CosmeDatabaseHelper dbHelper = null;

    public ImagePagerAdapter(android.support.v4.app.FragmentManager fm, Context c, String[] items, Integer[] item_ids) {
        super(fm);
        context = c;
        titles = items;
        ids = item_ids;
        // The page count is fixed from ids at construction, and titles must have at least as many
        // entries as ids.
        count = ids.length;
        dbHelper = new CosmeDatabaseHelper(context);
    }
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // position indexes ids and titles in parallel.
        int id = ids[position];
        byte[] bytes = dbHelper.historyTable.getImage(id);

        android.support.v4.app.Fragment f = new ImageFragment();
        Bundle data = new Bundle();
        data.putByteArray("img", bytes);
        f.setArguments(data);

        return f;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
