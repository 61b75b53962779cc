/*
 * Receives which of the two dialog buttons was pressed, after the dialog has closed.
 */
package com.alvatix.dialoglib;

import android.view.View;

public interface MyDialogOnClick {
    void sureOnClick(View v);

    void cancleOnClick(View v);
}
