// Stand-in: the six module screens (WeChat clean, boost, Wi-Fi security, security, CPU cooler, battery
// saver) are not part of this program. This one plain screen takes their place and shows the title of
// the module that was opened.
package com.oh.app.modules;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ModuleStandInActivity extends Activity {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        setContentView(titleView);
    }
}
