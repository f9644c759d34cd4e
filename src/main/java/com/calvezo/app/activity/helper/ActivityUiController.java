/*
 * Changes the status bar colour and the drawer lock of the activity it wraps. The drawer is found
 * by the id drawer_layout.
 */
package com.calvezo.app.activity.helper;

import android.app.Activity;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;

import com.calvezo.app.R;

/**
 * Changes the hosting activity's chrome: its status bar colour and its drawer.
 */
public class ActivityUiController {
    private final Activity mActivity;

    public ActivityUiController(Activity activity) {
        mActivity = activity;
    }

    public void applyStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21; older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(color);
        }
    }

    public void lockDrawer(boolean lock) {
        DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        // A layout without drawer_layout gives null here and is left as it is.
        if (drawerLayout != null) {
            // Locked means held closed; unlocked lets the user open it again.
            drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
}
