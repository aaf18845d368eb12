// Stand-in for the Baidu ad SDK's news feed view (com.baidu.mobads.sdk.api), which no registry serves:
// a plain view in the feed's place that names the app id and channel it was made for.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CpuAdView extends FrameLayout {
    /**
     * The request parameters are ignored here and nothing is fetched, whereas the SDK's view loads
     * its news feed over the network.
     */
    public CpuAdView(Context context, String appId, int channelId, CPUWebAdRequestParam requestParam) {
        super(context);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setText("News feed (app " + appId + ", channel " + channelId + ")");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The feed has no pages of its own to go back through, so the key is never taken. */
    public boolean onKeyBackDown(int keyCode, KeyEvent event) {
        return false;
    }
}
