/*
 * Writes the date chosen in the date dialog back onto the detail screen's date button, using the
 * activity's formatDate.
 */
package com.ixvelio.mycosmehistory;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

/**
 * 日付ピッカーで日付が選択されたときのリスナー。ボタンのテキストを更新する。
 */
class MeisaiDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final BookMeisaiActivity activity;

    MeisaiDateSetListener(BookMeisaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Button btnMeiDate = (Button) activity.findViewById(R.id.txt_meisai_meidate);
        // DatePicker months are zero-based, so March arrives as 2 and is passed to formatDate as
        // 3.
        btnMeiDate.setText(activity.formatDate(year, monthOfYear + 1, dayOfMonth));
    }
}
