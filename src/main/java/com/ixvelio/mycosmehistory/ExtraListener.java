package com.ixvelio.mycosmehistory;

import java.util.EventListener;

// 拡張選択イベント
public interface ExtraListener extends EventListener
{

}
