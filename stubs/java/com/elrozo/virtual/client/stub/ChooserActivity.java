// Stand-in for the virtual-app engine's app-chooser stub activity (host code, not rebuilt).
package com.elrozo.virtual.client.stub;

import android.app.Activity;

public class ChooserActivity extends Activity {
}
