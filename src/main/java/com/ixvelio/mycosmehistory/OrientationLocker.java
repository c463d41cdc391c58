/*
 * Holds an activity at the orientation the screen has at the moment of the call, then releases it.
 * matchDeviceRotation maps the display's current rotation to a fixed SCREEN_ORIENTATION value, and
 * unlockOrientation hands the choice back to the system. The activity reference is held for the
 * lifetime of this object.
 */
package com.ixvelio.mycosmehistory;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Activityの画面向きをデバイスの回転に合わせてロックするヘルパークラス。
 */
public class OrientationLocker {

    private Activity activity;

    public OrientationLocker(Activity activity) {
        this.activity = activity;
    }

    public void matchDeviceRotation() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = activity.getResources().getConfiguration();
        int deviceRotation = wm.getDefaultDisplay().getRotation();
        // Detects displays whose natural orientation is landscape: landscape at rotation 0 or 180,
        // or portrait at 90 or 270. For these the mapping shifts by a quarter turn. For example,
        // ROTATION_90 on such a display shows portrait upside down and is locked as
        // REVERSE_PORTRAIT.
        if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE && (deviceRotation == Surface.ROTATION_0 || deviceRotation == Surface.ROTATION_180))
                || (config.orientation == Configuration.ORIENTATION_PORTRAIT && (deviceRotation == Surface.ROTATION_90 || deviceRotation == Surface.ROTATION_270))) {
            switch (deviceRotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
            }
        } else {
            // A natural-portrait display maps 0 to portrait, 90 to landscape, 180 to reverse
            // portrait and 270 to reverse landscape.
            switch (deviceRotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
            }
        }
    }

    /**
     * UNSPECIFIED lets the system pick the orientation again, undoing matchDeviceRotation.
     */
    public void unlockOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
