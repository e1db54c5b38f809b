/*
 * Shows the help text on creation, setting the help_text string into the shared text layout's
 * R.id.text view.
 */
package com.tortetec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tortetec.bkcam.R;

/** Help on reaching the camera. */
public class HelpTitleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.help_text);
    }
}
