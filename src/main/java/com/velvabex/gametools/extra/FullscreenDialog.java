/*
 * Dialog that drops the title bar, makes the window background transparent and stretches the
 * window to fill the screen whenever a layout resource is set.
 */
package com.velvabex.gametools.extra;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

public class FullscreenDialog extends Dialog {

    public FullscreenDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Window features must be requested before content is added, so this call precedes
        // super.setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置window背景
        // Only the layout-ID overload is overridden; content set as a View keeps the default
        // window settings.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
