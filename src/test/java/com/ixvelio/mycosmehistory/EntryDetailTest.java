/*
 * Drives the detail entry screen under Robolectric. Each test starts the activity from an Intent
 * carrying a history row id and a product id, then acts on its views through the helpers imported
 * from EntryProductTest. It checks result codes, stored rows and view state. Clicks idle the main
 * looper, so posted work and dialogs are in place before each assertion.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import static com.ixvelio.mycosmehistory.EntryProductTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 明細入力画面（BookMeisaiActivity）: ジョブ20 と処理区分・画像の規則 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryDetailTest {

    /**
     * Builds and fully starts the screen. An id of -1 opens a new entry, and a saved row id
     * reopens that row. The product extras are fixed, so only id and cosme_id change between
     * calls.
     */
    static BookMeisaiActivity openDetail(long id, long cosmeId) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BookMeisaiActivity.class)
                .putExtra("id", id).putExtra("cosme_id", cosmeId).putExtra("product_name", "リップ")
                .putExtra("jancode", "4901234567894").putExtra("product_id", "");
        return Robolectric.buildActivity(BookMeisaiActivity.class, in).setup().get();
    }

    /**
     * Idles the main looper after changing the selection, so any posted selection callback has run
     * before the caller checks visibility.
     */
    static void select(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.spn_meisai_mode)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job20_addWithDatePickerThenEditThenDelete() {
        // Seeds a top-level product row (parent_id -1) for the detail entries to belong to.
        long cosme = insert(BookTable.TABLE_NAME, "parent_id", -1, "product_name", "リップ");
        BookMeisaiActivity a = openDetail(-1L, cosme);
        // A new entry has nothing to delete, so the delete button starts hidden.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.btn_meisai_delete).getVisibility());
        click(a, R.id.txt_meisai_meidate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month argument 2 is expected to show as 03 in
        // the date field.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024/03/05", text(a, R.id.txt_meisai_meidate));
        type(a, R.id.txt_meisai_memo, "使い始め");
        click(a, R.id.btn_meisai_save);
        // Result code 1 reports a save. The new row id comes back in the result Intent and is used
        // to reopen the same row.
        assertEquals(1, shadowOf(a).getResultCode());
        long id = shadowOf(a).getResultIntent().getLongExtra("id", 0);

        BookMeisaiActivity b = openDetail(id, cosme);
        assertEquals("使い始め", text(b, R.id.txt_meisai_memo));
        assertEquals("2024/03/05", text(b, R.id.txt_meisai_meidate));
        type(b, R.id.txt_meisai_memo, "半分");
        click(b, R.id.btn_meisai_save);
        // Saving a reopened row returns the same id and updates it in place, which the single
        // history row confirms.
        assertEquals(id, shadowOf(b).getResultIntent().getLongExtra("id", 0));
        assertEquals(1, count(HistoryTable.TABLE_NAME));

        BookMeisaiActivity c = openDetail(id, cosme);
        assertEquals("半分", text(c, R.id.txt_meisai_memo));
        click(c, R.id.btn_meisai_delete);
        // Deletion waits for the confirmation dialog's positive button. Result code 2 then reports
        // the delete and the screen finishes.
        positive();
        assertEquals(2, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        assertEquals(0, count(HistoryTable.TABLE_NAME));
    }

    @Test
    public void modeSpinnerSwitchesShopFieldsAndImageArea() {
        // Mode position 0 shows the shop table and shop button and hides the image area. Position
        // 1 reverses all three.
        BookMeisaiActivity a = openDetail(-1L, 1L);
        select(a, 0);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.tblShop).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.layout_image).getVisibility());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.btn_meisai_shop).getVisibility());
        select(a, 1);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.tblShop).getVisibility());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.layout_image).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.btn_meisai_shop).getVisibility());
    }

    @Test
    public void galleryImageIsResizedThenRotatedZoomedAndCleared() {
        // The preference is committed before the activity starts, so the screen reads it as it
        // builds. With this value a 1000×500 pick is expected to become 256×128, keeping the 2:1
        // ratio.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ini_value_meiimage_size", "0").commit();
        BookMeisaiActivity a = openDetail(-1L, 1L);
        click(a, R.id.meisai_image);
        // With no image yet the image menu has two items, and item 1 launches a GET_CONTENT pick.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] photo = png(1000, 500);
        // The shadow resolver serves the generated PNG for the picked URI, so the activity decodes
        // real bitmap bytes when the result arrives.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("256 × 128", text(a, R.id.meisai_image_size));

        click(a, R.id.meisai_image);
        // Once an image exists the same menu has more items. Item 2 rotates the image, swapping
        // width and height to 128×256.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("128 × 256", text(a, R.id.meisai_image_size));
        click(a, R.id.meisai_image);
        // Item 3 opens a dialog showing the image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.meisai_image);
        // Item 4 clears the image after confirmation, leaving the field null and the size label
        // empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        positive();
        assertNull(a.image);
        assertEquals("", text(a, R.id.meisai_image_size));
    }
}
