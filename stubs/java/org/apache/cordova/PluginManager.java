// Stand-in for Cordova 3's plugin manager (org.apache.cordova.PluginManager): makes each registered
// plugin on its first call and hands it the page's exec calls.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
    }

    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e(TAG, "Plugin " + service + "." + action + " failed", e);
            callbackContext.error(String.valueOf(e.getMessage()));
        }
    }

    private synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = Config.getPluginClasses().get(service);
            if (className == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "Cannot make plugin " + className, e);
                return null;
            }
            plugin.initialize(cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    public synchronized void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
