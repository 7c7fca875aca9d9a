/*
 * Shows the info layout and closes with an OK result when its button is tapped.
 */
package com.mibenex.oceans.flying.cc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mibenex.oceans.flying.R;

/**
 * Info screen started by ATop for a result. Its button answers RESULT_OK; leaving it any other
 * way keeps the default RESULT_CANCELED.
 */
public class AInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ainfo);

        findViewById(R.id.info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before finish so that the caller's onActivityResult receives it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
