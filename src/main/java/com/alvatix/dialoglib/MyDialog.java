/*
 * Builds a white, title-less dialog in code: a centered title, a centered message, an optional
 * caller view, then a row of two equal-width buttons. Every size and color comes from the
 * constructor, and colors are strings that Color.parseColor must accept. Each button closes the
 * dialog first and then reports to the single MyDialogOnClick passed in, so that listener must not
 * be null.
 */
package com.alvatix.dialoglib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 提示框：标题、内容、确定和取消两个按钮，点任一按钮后关闭 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int icon, String title, String message, View contentView, String sureText,
            String cancelText, float titleSize, float messageSize, String titleColor, String messageColor,
            String sureColor, String cancelColor, final MyDialogOnClick onClick) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels, so at density 2.0 it is 32 px. The bottom padding is 0 so the
        // button row sits on the dialog's lower edge.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, 0);
        root.addView(text(context, title, titleSize, titleColor));
        root.addView(text(context, message, messageSize, messageColor));
        // A null contentView is skipped, which leaves only the title, message and buttons.
        if (contentView != null) {
            root.addView(contentView);
        }
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = button(context, cancelText, cancelColor);
        Button sure = button(context, sureText, sureColor);
        // Width 0 with weight 1 on both buttons splits the row in half, with cancel on the left
        // and sure on the right.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so the callback already sees a closed dialog.
                dismiss();
                onClick.sureOnClick(v);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClick.cancleOnClick(v);
            }
        });
    }

    private static TextView text(Context context, String text, float size, String color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // parseColor throws IllegalArgumentException for a string it cannot read, which ends the
        // dialog's construction.
        tv.setTextColor(Color.parseColor(color));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 0, 0, 12);
        return tv;
    }

    private static Button button(Context context, String text, String color) {
        Button b = new Button(context);
        b.setText(text);
        b.setTextColor(Color.parseColor(color));
        b.setBackgroundColor(Color.WHITE);
        return b;
    }
}
