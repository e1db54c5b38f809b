/*
 * Shows one of two documents in the shared text layout, choosing both the screen title and the
 * body from the intent's "type" extra.
 */
package com.tortetec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tortetec.bkcam.R;

/** Shows the privacy policy (type "privacy") or the user agreement (type "user"). */
public class IntroductionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // Comparing from the literal means a missing extra (null) or any other value gives false,
        // and so shows the user agreement.
        boolean privacy = "privacy".equals(getIntent().getStringExtra("type"));
        setTitle(privacy ? R.string.content2 : R.string.content4);
        ((TextView) findViewById(R.id.text)).setText(privacy ? R.string.privacy_text : R.string.user_text);
    }
}
