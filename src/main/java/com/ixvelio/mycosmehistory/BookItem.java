/*
 * Holds one entry of a mixed list of folders and products: kind 0 is a folder and kind 1 a
 * product, which BookTable.moveBooks and FolderTable.moveFolders test to pick the entries they
 * update. Every value except name and the selection flag is fixed at construction.
 */
package com.ixvelio.mycosmehistory;

public class  BookItem {
    private int     kind ;              // 0:フォルダ 1:明細
    private long    id ;                // id
    private long    parentId ;          // 親フォルダのID
    private String  name ;              // 名称
    private long    imageId ;           // イメージID
    private String  text ;              // テキスト
    private int     amount ;            // 数量
    private Boolean selected ;          // 選択状態
    private BookInfo info ;             // 明細用データ

    public BookItem(int kind, long id, long parentId, String name, long imageId, String text, int amount, BookInfo info) {
        this.kind = kind;
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.imageId = imageId;
        this.text = text;
        this.amount = amount;
        // The selection flag is not a constructor argument, so every new item starts unselected
        // and only setSelected changes it.
        selected = false;
        this.info = info;
    }


    public int getKind(){
        return kind ;
    }
    public void setName( String newName ){ name = newName ;}
    public void setSelected( boolean sel ){
        selected = sel ;
    }
    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public BookInfo getInfo() {
        return info ;
    }
}
