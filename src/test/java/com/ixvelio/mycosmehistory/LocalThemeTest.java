/*
 * Verifies that the ini_value_color preference recolors the search screen. One product is seeded
 * and black is committed. The screen opened on that product's series must show the black
 * background and the black row text color.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalThemeTest {

    // 25: ini_value_color = black で画面の背景と一覧の行の文字色が黒テーマになる
    @Test
    public void colorPreferenceColorsScreenAndRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new CosmeDatabaseHelper(ctx).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("parent_id", -1);
        v.put("product_name", "Lip A");
        v.put("series_name", "S1");
        db.insert(BookTable.TABLE_NAME, null, v);
        db.close();
        // Committed before the activity is built, so the screen reads black while it sets up.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ini_value_color", "black").commit();

        Intent in = new Intent(ctx, SysSearchActivity.class).putExtra("series_name", "S1");
        SysSearchActivity a = Robolectric.buildActivity(SysSearchActivity.class, in).setup().get();
        // Idles so the series search has filled the list before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        int black = ctx.getResources().getColor(R.color.black_background);
        assertEquals(black, ((ColorDrawable) a.findViewById(R.id.container_syssearch).getBackground()).getColor());
        ListView list = (ListView) a.findViewById(R.id.syssearch_list);
        // The first visible row is the only seeded product, and its name view carries the themed
        // text color.
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.bookName);
        assertEquals("Lip A", name.getText().toString());
        assertEquals(ctx.getResources().getColor(R.color.black_item_text), name.getCurrentTextColor());
    }
}
