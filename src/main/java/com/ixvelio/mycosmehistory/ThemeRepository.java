package com.ixvelio.mycosmehistory;

import android.content.Context;

/**
 * カラーテーマの一覧
 * 設定 ini_value_color の値 (pink / blue / green / black, 空は pink) からテーマを返す。
 */
public class ThemeRepository {

    /**
     * テーマを取得する
     * @param name ini_value_color の値 (null・空・未知の値は pink)
     */
    public ColorTheme findTheme(String name) {
        if ("blue".equals(name)) {
            return new ColorTheme(new int[] { R.color.blue_background, R.color.blue_list_background,
                    R.color.blue_empty_text, R.color.blue_divider, R.color.blue_item_background,
                    R.color.blue_item_text, R.color.blue_select_line, R.color.blue_select_line_text,
                    R.color.blue_folder_button, R.color.blue_folder_button_text });
        }
        if ("green".equals(name)) {
            return new ColorTheme(new int[] { R.color.green_background, R.color.green_list_background,
                    R.color.green_empty_text, R.color.green_divider, R.color.green_item_background,
                    R.color.green_item_text, R.color.green_select_line, R.color.green_select_line_text,
                    R.color.green_folder_button, R.color.green_folder_button_text });
        }
        if ("black".equals(name)) {
            return new ColorTheme(new int[] { R.color.black_background, R.color.black_list_background,
                    R.color.black_empty_text, R.color.black_divider, R.color.black_item_background,
                    R.color.black_item_text, R.color.black_select_line, R.color.black_select_line_text,
                    R.color.black_folder_button, R.color.black_folder_button_text });
        }
        return new ColorTheme(new int[] { R.color.pink_background, R.color.pink_list_background,
                R.color.pink_empty_text, R.color.pink_divider, R.color.pink_item_background,
                R.color.pink_item_text, R.color.pink_select_line, R.color.pink_select_line_text,
                R.color.pink_folder_button, R.color.pink_folder_button_text });
    }

    /**
     * dp をピクセルに変換する
     */
    public float toPixels(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
