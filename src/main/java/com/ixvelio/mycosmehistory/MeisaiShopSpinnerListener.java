/*
 * Switches the detail form between its shop section and its image section according to the
 * purchase method chosen in the spinner. Mode 0 shows the shop table and hides the image area, and
 * every other mode does the reverse. The activity maps the spinner position to a mode number and
 * updates its shop button afterwards.
 */
package com.ixvelio.mycosmehistory;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

/**
 * ショップ（購入方法）スピナーの選択リスナー。
 * 選択に応じて店舗欄・画像領域の表示を切り替える。
 */
class MeisaiShopSpinnerListener implements AdapterView.OnItemSelectedListener {

    private final BookMeisaiActivity activity;

    MeisaiShopSpinnerListener(BookMeisaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        // The position is read back from the spinner, and the activity translates it, so spinner
        // order and mode numbers need not match.
        int selectedPosition = spinner.getSelectedItemPosition();
        int mode = activity.getModeNo(selectedPosition);

        TableLayout tblShop = (TableLayout) activity.findViewById(R.id.tblShop);
        LinearLayout imageLayout = (LinearLayout) activity.findViewById(R.id.layout_image);
        tblShop.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        imageLayout.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);

        activity.updateShopButton();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
