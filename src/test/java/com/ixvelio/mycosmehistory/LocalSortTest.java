/*
 * Checks that the sort option screen and the stored sort preferences produce the expected ORDER BY
 * text from SortPreferences. One test changes the order by touch and saves it with OK. The other
 * writes the preference file directly and reads the clause back.
 */
package com.ixvelio.mycosmehistory;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalSortTest {

    /**
     * Sends one touch at the middle of row, using the row's position inside the list, with down
     * time and event time both set to now.
     */
    private static void touch(ListView list, int action, View row) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, row.getWidth() / 2f, (row.getTop() + row.getBottom()) / 2f, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    // 11: 1行目を3行目へドラッグ、先頭行をタップで降順、OK で保存 -> 一覧の並び順が従う
    @Test
    public void dragTapAndOkSaveTheOrder() {
        SortOptionActivity a = Robolectric.buildActivity(SortOptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(R.id.sort_list);
        View row0 = list.getChildAt(0);
        View row2 = list.getChildAt(2);
        // Down on the first row, then move and up on the third row, drags it two places down.
        touch(list, MotionEvent.ACTION_DOWN, row0);
        touch(list, MotionEvent.ACTION_MOVE, row2);
        touch(list, MotionEvent.ACTION_UP, row2);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        a.findViewById(R.id.btn_sort_ok).performClick();

        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // The prefix shows product_name moved behind product_kana and jan, and the tap on the new
        // first row marked that row DESC.
        assertTrue(new SortPreferences(a).buildOrderClause()
                .startsWith("product_kana DESC,jan,product_name,maker_name,"));
    }

    // 保存した順位が既定より優先され、重なった順位は次の空きへずれる
    @Test
    public void savedPositionsWinAndCollisionsMoveToTheNextFreeSlot() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Writes sort.dat directly before any SortPreferences is created, without going through
        // the screen.
        ctx.getSharedPreferences("sort.dat", Context.MODE_PRIVATE).edit()
                .putInt("SKEY_1_190", 0)          // rate を先頭へ
                .putInt("SKEY_1_200", 1).putInt("SKEY_2_200", 1)  // c_dtm は 1 と重なる
                .commit();
        // Expected: rate first, c_dtm pushed back to the slot just before inmode with DESC, and
        // the remaining keys in the order shown.
        assertEquals("rate,product_name,product_kana,jan,maker_name,maker_kana,series_name,series_kana,c_dtm DESC,inmode",
                new SortPreferences(ctx).buildOrderClause());
    }
}
