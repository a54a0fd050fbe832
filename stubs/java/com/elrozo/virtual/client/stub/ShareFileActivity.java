// Stand-in for the virtual-app engine's share-file stub activity (host code, not rebuilt).
package com.elrozo.virtual.client.stub;

import android.app.Activity;

public class ShareFileActivity extends Activity {
}
