package com.rendalia.ui.activity;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

    /** Dark status bar icons on a light status bar, or light icons on a dark one. */
    protected void initStatusBar(boolean lightStatusBar) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
