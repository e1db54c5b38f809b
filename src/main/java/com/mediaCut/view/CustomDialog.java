/*
 * A plain dialog with no title whose only content is a ProgressBar spinner, built entirely in its
 * constructor.
 */
package com.mediaCut.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** The loading dialog: a spinner. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }
}
