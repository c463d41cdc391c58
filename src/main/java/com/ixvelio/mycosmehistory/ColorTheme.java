package com.ixvelio.mycosmehistory;

/**
 * カラーテーマ (色リソースIDの組)
 * 画面の色 (背景・リスト背景・メッセージ・仕切り線) と行の色 (行背景・文字・選択帯・フォルダボタン)。
 * ThemeRepository.findTheme が ini_value_color の値から作る。
 */
public class ColorTheme {
    public int backgroundColor;             // 画面の背景色
    public int listBackgroundColor;         // リストエリアの背景色
    public int emptyTextColor;              // メッセージ(0件表示)の文字色
    public int dividerColor;                // リストの区切り線
    public int itemBackground;              // 行の背景
    public int itemTextColor;               // 行の文字色
    public int selectLineColor;             // 選択帯の色
    public int selectLineTextColor;         // 選択帯の文字色
    public int folderButtonBackground;      // フォルダパスボタンの背景
    public int folderButtonTextColor;       // フォルダパスボタンの文字色

    ColorTheme(int[] ids) {
        backgroundColor = ids[0];
        listBackgroundColor = ids[1];
        emptyTextColor = ids[2];
        dividerColor = ids[3];
        itemBackground = ids[4];
        itemTextColor = ids[5];
        selectLineColor = ids[6];
        selectLineTextColor = ids[7];
        folderButtonBackground = ids[8];
        folderButtonTextColor = ids[9];
    }
}
