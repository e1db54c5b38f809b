package com.tortetec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tortetec.bkcam.R;
import com.tortetec.util.Util;

/** The camera's screen, opened by ConnectionActivity once the camera passes the check. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.main_text);
        Util.isEnterMain = getIntent().getBooleanExtra("isEnterMain", false);
    }

    @Override
    public void onBackPressed() {
        // Leaving the camera with back ends the app on ConnectionActivity's next resume.
        MyApp.isExit = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.isEnterMain = false;
    }
}
