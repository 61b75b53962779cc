/*
 * Shows a bare spinning ProgressBar as the whole dialog content on a transparent window, so only
 * the spinner is visible. A touch outside does not close it.
 */
package com.alvatix.myviewlib.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** 加载中的圆形进度框 */
public class CircularProgressDialog extends Dialog {

    private final ProgressBar progressBar;

    public CircularProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        setContentView(progressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /** 进度圈颜色，如 "#C30D23" */
    public void setColor(String color) {
        // parseColor throws IllegalArgumentException for a string it cannot read. The tint goes on
        // the spinner's indeterminate drawable.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(color)));
    }
}
