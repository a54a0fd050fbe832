/*
 * Closes the hosting browser page when a web page calls this plugin, and returns the name of the
 * JS function to run on return; other host activities stay open.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

public class ClosePlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod jSMethod) {
        Activity activity = ctx.getActivity();
        if(activity instanceof ICBrowserActivity){
            Intent intent = new Intent();
            // The caller reads this extra from the activity result under the key
            // "backRefreshJsName".
            intent.putExtra("backRefreshJsName", ((ICBrowserActivity)activity).getBackRereshJsName());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        return true;
    }
}
