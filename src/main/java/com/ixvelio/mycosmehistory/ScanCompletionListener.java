package com.ixvelio.mycosmehistory;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scan completion callback. It holds its RestoreTask and does nothing on completion.
 */
class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {

    final RestoreTask owner;

    ScanCompletionListener(RestoreTask owner){
        this.owner = owner;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

}
