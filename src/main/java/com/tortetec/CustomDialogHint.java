/*
 * A hint dialog built from the dialog_hint layout without a window title, filled in through a
 * Builder. The Builder creates the dialog up front, then sets the title, the message and each
 * button's text and click handler on views found inside it. Its message gets link movement, so
 * clickable spans in it respond to taps.
 */
package com.tortetec;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tortetec.bkcam.R;

/** A dialog with a title, a message whose links can be tapped, and two buttons. */
public class CustomDialogHint extends Dialog {

    public CustomDialogHint(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint);
    }

    /**
     * Each Builder owns exactly one dialog, made in its constructor, so every setter changes that
     * same dialog and create returns it unchanged.
     */
    public static class Builder {
        private final CustomDialogHint dialog;

        public Builder(Context context) {
            dialog = new CustomDialogHint(context);
        }

        public Builder setTitle(CharSequence title) {
            ((TextView) dialog.findViewById(R.id.hint_title)).setText(title);
            return this;
        }

        /**
         * Without LinkMovementMethod, ClickableSpans in the message would be drawn but taps on
         * them would do nothing.
         */
        public Builder setMessage(CharSequence message) {
            TextView messageView = dialog.findViewById(R.id.hint_message);
            messageView.setText(message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setButton(R.id.hint_positive, text, listener, DialogInterface.BUTTON_POSITIVE);
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setButton(R.id.hint_negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
        }

        /**
         * The click forwards the dialog and the button constant to the listener and does nothing
         * else. Any dismissing is left to the listener, and a null listener fails only when the
         * button is clicked.
         */
        private Builder setButton(int id, int text, final DialogInterface.OnClickListener listener, final int which) {
            TextView button = dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
            return this;
        }

        /**
         * Calling create twice returns the same dialog instance.
         */
        public CustomDialogHint create() {
            return dialog;
        }
    }
}
