package com.ixvelio.mycosmehistory;

import java.util.ArrayList;

/**
 * names and ids run in parallel: names.get(i) labels ids.get(i). selectedIndex indexes both.
 */
public class SearchResult {
    public SearchResult( HistoryTable table ){
        hTable_ = table ;
    }

    final HistoryTable hTable_ ;
    ArrayList names ;
    ArrayList ids ;
    int selectedIndex ;
}
