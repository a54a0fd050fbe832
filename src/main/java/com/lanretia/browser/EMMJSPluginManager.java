package com.lanretia.browser;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.lanretia.browser.plugin.EMMJSPluginEntry;
import com.lanretia.browser.plugin.FileDownloadPlugin;
import com.lanretia.browser.plugin.FileUploadPlugin;
import com.lanretia.log.DebugLogger;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * js 插件管理：页面以 emm-services://?apiname=..&oncallback=..&errorcallback=..&invokeID=..&param=..
 * 或 jqXxx:param 调用，按接口名交给插件执行
 */
public class EMMJSPluginManager {

    private final EMMBrowserInterface ctx;
    private final EMMWebView mWebView;

    private final Map<String, EMMJSPluginEntry> entries = new HashMap<String, EMMJSPluginEntry>();

    public EMMJSPluginManager(EMMBrowserInterface ctx, EMMWebView webView) {
        this.ctx = ctx;
        this.mWebView = webView;
        addService(new EMMJSPluginEntry(new String[]{"fileDownload"}, FileDownloadPlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[]{"fileUpload"}, FileUploadPlugin.class.getName()));
    }

    public EMMBrowserInterface getCtx() {
        return ctx;
    }

    /**
     * 注册插件，同名接口以后注册的为准
     */
    public void addService(EMMJSPluginEntry entry) {
        for (String name : entry.service) {
            entries.put(name, entry);
        }
    }

    public EMMJSPlugin getPlugin(String service) {
        EMMJSPluginEntry entry = entries.get(service);
        return entry == null ? null : entry.createPlugin(ctx, mWebView);
    }

    /**
     * 处理 emm-services:// 调用，不是该协议时返回 false
     */
    boolean conversionLink(String url) {
        if (!url.startsWith("emm-services")) {
            return false;
        }
        try {
            int start = url.indexOf("?");
            String query = start < 0 ? "" : url.substring(start + 1);
            Map<String, String> data = new HashMap<String, String>();
            for (String p : query.split("&")) {
                int eq = p.indexOf('=');
                if (eq < 0) {
                    data.put(p, "");
                } else {
                    data.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
                }
            }
            String apiName = data.get("apiname");
            EMMJSMethod method = new EMMJSMethod(apiName, data.get("oncallback"), data.get("errorcallback"),
                    data.get("param"), data.get("invokeID"));
            EMMJSPlugin plugin = apiName == null ? null : getPlugin(apiName);
            if (plugin != null) {
                plugin.execute(method);
            } else if (method.getErrorcallback() != null
                    && method.getErrorcallback().matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                mWebView.loadUrl("javascript:" + method.getErrorcallback() + "(" + jsString(method.getInvokeID())
                        + "," + jsString("{\"msg\":\"" + apiName + " undefine \"}") + ")");
            }
        } catch (Exception e) {
            DebugLogger.log(3, "EMMJSPluginManager", "conversionLink", e);
        }
        return true;
    }

    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder("'");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * 处理 jqXxx:param 调用，不是该协议时返回 false
     */
    boolean conversionICLink(String url) {
        if (!url.startsWith("jq") || url.indexOf(':') < 0) {
            return false;
        }
        try {
            String apiName = url.substring(0, url.indexOf(':'));
            String param = url.substring(url.indexOf(':') + 1);
            EMMJSPlugin plugin = getPlugin(apiName);
            if (plugin != null) {
                plugin.execute(new EMMJSMethod(apiName, "", "", param, ""));
            }
        } catch (Exception e) {
            DebugLogger.log(3, "EMMJSPluginManager", "conversionICLink", e);
        }
        return true;
    }
}
