/*
 * Text-file viewer that reads a file, HTML-escapes its content and shows it in a WebView, with an
 * optional share button in the header. launch passes the path, the title and an optional
 * JQSerializableMap as extras, and onCreate configures the WebView before setData reads them. When
 * the map's jq_share_to_chat value is true, setData shows the right header button. Clicking it
 * sends the map to the chat control, first adding the file's name and path as JSON when the share
 * type is a file message.
 */
package com.velnevik.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.sdktools.entity.JQSerializableMap;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 类描述：文本预览Activity
 */
public class JQBaseTxtReaderActivity extends JQBaseActivity {

    private WebView mWebView;

    private String filePath;
    private JQSerializableMap jqSerializableMap;

    public static void launch(Context context, String filePath, String fileName, JQSerializableMap jqSerializableMap) {
        Intent intent = new Intent(context, JQBaseTxtReaderActivity.class);
        // NEW_TASK allows launch to be called with a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jq_file_name", fileName);
        intent.putExtra("jq_file_path", filePath);
        intent.putExtra("jq_serializable_map", jqSerializableMap);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jq_base_read_txt);
        showBackButton();
        initView();
        initWebViewSettings();
        setData();
    }

    /**
     * 描述：初始化控件
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);

    }

    private void initWebViewSettings() {
        // WebView 设置
        WebSettings settings = mWebView.getSettings();
        // Password saving is turned off, and the three named JavaScript interfaces are removed so
        // scripts in the page cannot reach them.
        settings.setDefaultFontSize(15);
        settings.setSavePassword(false);
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    @Override
    protected void onClickRightButton() {
        //文件分享到聊天
        if (JQModuleControlManager.getInstance().getiChatControl() != null) {
            // Content is built only for the file share type; any other type sends the map exactly
            // as received.
            if (TextUtils.equals((String) jqSerializableMap.getMap().get("jq_share_message_type"), "jq_share_message_type_file")) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileName", JQFileUtil.getFileName(filePath));
                    jsonObject.put("filePath", filePath);
                    // The JSON is written back into the same map, so repeated clicks overwrite the
                    // content key instead of adding new ones.
                    jqSerializableMap.getMap().put("jq_share_message_content", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JQModuleControlManager.getInstance().getiChatControl().shareExpandMessage(this, jqSerializableMap);
        }
    }

    /**
     * 加载文本内容
     */
    private void setData() {
        filePath = getIntent().getStringExtra("jq_file_path");

        setTitle(getIntent().getStringExtra("jq_file_name"));
        if (getIntent().hasExtra("jq_serializable_map")) {
            jqSerializableMap = (JQSerializableMap) getIntent().getSerializableExtra("jq_serializable_map");
            try {
                if (this.jqSerializableMap != null) {
                    // The flag must be present and true; a null value skips the button entirely.
                    if (jqSerializableMap.getMap().get("jq_share_to_chat") != null && (Boolean) jqSerializableMap.getMap().get("jq_share_to_chat")) {
                        //文件分享到聊天
                        String shareBtnText;
                        // A missing or empty jq_share_btn_text falls back to the
                        // jq_base_label_share string.
                        if (jqSerializableMap.getMap().get("jq_share_btn_text") != null && !TextUtils.isEmpty((String) jqSerializableMap.getMap().get("jq_share_btn_text"))) {
                            shareBtnText = (String) jqSerializableMap.getMap().get("jq_share_btn_text");
                        } else {
                            shareBtnText = getString(R.string.jq_base_label_share);
                        }
                        showRightButton(shareBtnText);
                    }
                }
            } catch (Exception e) {
                // A map value of an unexpected type throws ClassCastException, which is printed
                // and skipped, leaving the header without the share button.
                e.printStackTrace();
            }
        }

        try {
            // The detected encoding is used both to decode the bytes and as the WebView's declared
            // encoding, so the two always match.
            String encode = JQFileUtil.getEncode(filePath);
            String data = JQFileUtil.getStringFromInputStream(new FileInputStream(filePath), encode);
            if (data != null) {
                // Escaping turns characters such as < and & into entities, so the file shows as
                // literal text rather than being parsed as markup.
                data = TextUtils.htmlEncode(data);
            }
            mWebView.loadDataWithBaseURL(null, data, "text/html", encode, null);
        } catch (FileNotFoundException e) {
            // For a missing file the stack trace is printed and the WebView stays empty.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView's cache is cleared and the view is destroyed and nulled before
            // super.onDestroy, and removing every child of the decor view detaches the rest of the
            // hierarchy as well.
            mWebView.clearCache(true);
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
            mWebView = null;
        }
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.onDestroy();
    }

}
