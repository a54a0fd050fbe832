// Stand-in for the zbar QR scanner screen (com.xch.scanzbar.zbar.CaptureActivity). This host has no
// camera, so nothing is ever scanned: the screen says so and activityResult is never called.
package com.xch.scanzbar.zbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("No camera on this device");
        setContentView(hint);
    }

    /** Called with the decoded text of a scanned code; subclasses handle it. */
    protected void activityResult(String result) {
    }
}
