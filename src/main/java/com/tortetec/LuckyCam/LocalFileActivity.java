package com.tortetec.LuckyCam;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tortetec.bkcam.R;

/** Lists the files the app keeps on the phone, in its own files folder. */
public class LocalFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        String[] names = getFilesDir().list();
        TextView text = findViewById(R.id.text);
        if (names == null || names.length == 0) {
            text.setText(R.string.no_file);
        } else {
            text.setText(TextUtils.join("\n", names));
        }
    }
}
