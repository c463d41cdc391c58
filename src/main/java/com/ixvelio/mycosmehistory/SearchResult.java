package com.ixvelio.mycosmehistory;

import java.util.ArrayList;

/**
 * dates and ids run in parallel: dates.get(i) labels ids.get(i). selectedIndex indexes both.
 */
public class SearchResult {
    public SearchResult( HistoryTable table ){
        historyTable = table ;
    }

    final HistoryTable historyTable ;
    ArrayList dates ;
    ArrayList ids ;
    int selectedIndex ;
}
