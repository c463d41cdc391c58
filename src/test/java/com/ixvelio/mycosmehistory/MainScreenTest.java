package com.ixvelio.mycosmehistory;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.ixvelio.mycosmehistory.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 起動・新しいフォルダ・フォルダ移動 (ジョブ1〜3) と戻る・進むの履歴 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startOpensRootWithFoldersThenProductsAndSplash() {
        SQLiteDatabase db = db();
        book(db, -1, "Lip", "", "M", "S");
        long base = folder(db, -1, "Base");
        book(db, base, "Foundation", "", "M", "S");
        db.close();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertEquals(2, a.folderAdapter.getCount());
        assertEquals("Base", name(a, 0));
        assertEquals(1, ((BookItem) a.folderAdapter.getItem(0)).getAmount());
        assertEquals("Lip", name(a, 1));
        assertEquals("/", path(a));
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.buttons_folder_path)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.lbl_folder_null).getVisibility());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void newFolderIgnoresBlankName() {
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lbl_folder_null).getVisibility());
        menu(a, R.id.action_new_folder);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("  ");
        ok();
        assertEquals(0, a.folderAdapter.getCount());
        menu(a, R.id.action_new_folder);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Eye");
        ok();
        assertEquals(1, a.folderAdapter.getCount());
        assertEquals("Eye", name(a, 0));
    }

    @Test
    public void movesThroughFolders() {
        SQLiteDatabase db = db();
        long f = folder(db, -1, "A");
        folder(db, f, "B");
        db.close();
        MainActivity a = start();
        assertEquals(R.drawable.arrow_up_hide, arrow(a, R.id.btn_u_up));
        tap(a, 0);
        tap(a, 0);
        assertEquals("/A/B", path(a));
        assertEquals(R.drawable.arrow_up, arrow(a, R.id.btn_u_up));
        assertEquals(R.drawable.arrow_left, arrow(a, R.id.btn_u_prev));
        assertEquals(R.drawable.arrow_right_hide, arrow(a, R.id.btn_u_next));
        click(a, R.id.btn_u_prev);
        assertEquals("/A", path(a));
        assertEquals(R.drawable.arrow_right, arrow(a, R.id.btn_u_next));
        click(a, R.id.btn_u_next);
        assertEquals("/A/B", path(a));
        click(a, R.id.btn_u_up);
        assertEquals("/A", path(a));
        click(a, R.id.btn_u_home);
        assertEquals("/", path(a));
        assertEquals(R.drawable.arrow_up_hide, arrow(a, R.id.btn_u_up));
        tap(a, 0);
        tap(a, 0);
        // パスボタン [/][A]/[B] の A
        LinearLayout buttons = (LinearLayout) a.findViewById(R.id.buttons_folder_path);
        assertEquals(4, buttons.getChildCount());
        buttons.getChildAt(1).findViewById(R.id.btn_folder).performClick();
        idle();
        assertEquals("/A", path(a));
        ((Button) buttons.getChildAt(0).findViewById(R.id.btn_folder)).performClick();
        idle();
        assertEquals("/", path(a));
    }

    @Test
    public void newMoveDropsForwardHistory() {
        SQLiteDatabase db = db();
        folder(db, -1, "A");
        folder(db, -1, "C");
        db.close();
        MainActivity a = start();
        assertEquals(R.drawable.arrow_left_hide, arrow(a, R.id.btn_u_prev));
        tap(a, 0);
        click(a, R.id.btn_u_prev);
        assertEquals(R.drawable.arrow_right, arrow(a, R.id.btn_u_next));
        tap(a, 1);
        assertEquals("/C", path(a));
        assertEquals(R.drawable.arrow_right_hide, arrow(a, R.id.btn_u_next));
        click(a, R.id.btn_u_next);
        assertEquals("/C", path(a));
        click(a, R.id.btn_u_prev);
        assertEquals("/", path(a));
        assertEquals(R.drawable.arrow_left_hide, arrow(a, R.id.btn_u_prev));
    }
}
