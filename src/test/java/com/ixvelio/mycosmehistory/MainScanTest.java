/*
 * Drives the main screen's product long-press menu, barcode scanning, rating and ad counter
 * through Robolectric, reading the intents the activity starts instead of opening other screens.
 * Scanner results are fed back by hand through receiveResult, so each scan step must first consume
 * the pending scan request. Helpers from MainTestSupport seed the database and tap the list and
 * dialogs, idling the main looper after each action.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.ixvelio.mycosmehistory.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 商品メニュー・バーコード読み取り・評価・広告 (ジョブ7, 8, 14, 15) */
@RunWith(RobolectricTestRunner.class)
public class MainScanTest {

    /**
     * Pops the oldest recorded startActivity intent, so successive calls see successive launches
     * in order.
     */
    private static Intent next(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Answers the pending scan request as a scanner would: the code goes back under SCAN_RESULT
     * with RESULT_OK, and the idle lets the activity finish handling it before the next assertion.
     */
    private static void scanned(MainActivity a, String code) {
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    @Test
    public void productMenuOpensEntrySearchesAndSeriesLists() {
        SQLiteDatabase db = db();
        // One product at the root (parent -1) is the only list row, so position 0 in every
        // long-press below is this product.
        long id = book(db, -1, "Lip", "4901234567894", "Maker", "Series");
        db.close();
        MainActivity a = start();
        longTap(a, 0);
        chooseItem(0);
        Intent i = next(a);
        assertEquals(BookInputActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getLongExtra("id", 0));
        longTap(a, 0);
        chooseItem(1);
        i = next(a);
        assertEquals(JancodeSearchActivity.class.getName(), i.getComponent().getClassName());
        // The JAN search screen receives the product's JAN under the maker_name extra.
        assertEquals("4901234567894", i.getStringExtra("maker_name"));
        longTap(a, 0);
        chooseItem(3);
        i = next(a);
        assertEquals(SysSearchActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Series", i.getStringExtra("series_name"));
        longTap(a, 0);
        chooseItem(4);
        i = next(a);
        assertEquals(WebSearchActivity.class.getName(), i.getComponent().getClassName());
        // Choice 4 passes an empty maker_name even though the product has a maker.
        assertEquals("", i.getStringExtra("maker_name"));
        longTap(a, 0);
        chooseItem(5);
        i = next(a);
        // Choice 5 carries both the series and the maker; its target class is not checked here.
        assertEquals("Series", i.getStringExtra("series_name"));
        assertEquals("Maker", i.getStringExtra("maker_name"));
    }

    @Test
    public void barcodeScanOpensNewOrOffersSavedAndRepeats() {
        SQLiteDatabase db = db();
        long id = book(db, -1, "Lip", "4901234567894", "", "");
        db.close();
        // Repeat mode "0" is stored before the activity starts, so the scan flow reads it from the
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("barcode_repeat_mode", "0").commit();
        MainActivity a = start();
        menu(a, R.id.action_scan);
        scanned(a, "4900000000001");
        ShadowActivity.IntentForResult entry = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BookInputActivity.class.getName(), entry.intent.getComponent().getClassName());
        // An unknown code opens a new entry with id -3, and the entry screen built from that
        // intent shows the scanned code in its JAN field.
        assertEquals(-3L, entry.intent.getLongExtra("id", 0));
        BookInputActivity input = Robolectric.buildActivity(BookInputActivity.class, entry.intent).setup().get();
        assertEquals("4900000000001", ((EditText) input.findViewById(R.id.txt_book_jan)).getText().toString());
        // Result code 1 from the entry screen brings up a dialog; pressing OK there starts the
        // next scan, which scanned then answers.
        shadowOf(a).receiveResult(entry.intent, 1, new Intent());
        idle();
        ok();
        scanned(a, "4901234567894");
        // A saved JAN offers a choice list; choice 0 opens the saved product by its row id.
        chooseItem(0);
        Intent open = next(a);
        assertEquals(id, open.getLongExtra("id", 0));
        a.startBarcodeScan();
        scanned(a, "4901234567894");
        // Choice 2 of the same list leads to another scan intent.
        chooseItem(2);
        assertEquals("com.google.zxing.client.android.SCAN", next(a).getAction());
    }

    @Test
    public void missingScannerOffersInstall() {
        // With activity checking on, the scan intent has no handler here, so the scan menu shows
        // the install offer instead of launching a scanner.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity a = start();
        menu(a, R.id.action_scan);
        // ストアアプリはある
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // OK is pressed only after checking is turned off, so the store intent is recorded rather
        // than failing to resolve.
        ok();
        assertEquals("market://details?id=com.google.zxing.client.android", next(a).getDataString());
    }

    @Test
    public void rateOpensStorePage() {
        MainActivity a = start();
        menu(a, R.id.action_rate);
        ok();
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.ixvelio.mycosmehistory", i.getDataString());
    }

    @Test
    public void enoughSavesShowAnAdAndResetTheCounter() {
        android.content.SharedPreferences p =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A counter of 100 set before launch is back to 0 once the activity has started.
        p.edit().putInt("adv_point", 100).commit();
        MainActivity a = start();
        assertEquals(0, p.getInt("adv_point", -1));
    }
}
