/*
 * Lets the user view and edit the IM and xmas server addresses, ports, key code and encryption
 * flag held in ServerConfig. setData fills the fields from ServerConfig. save writes the fields as
 * XML to server_2.xml, then either encrypts that file into server.xml or renames it to server.xml,
 * and saveServerConfig then reloads ServerConfig from the result. The reset button deletes
 * server.xml and re-runs ConfigServerUtil init. The reStart flag is set by a successful save or by
 * a reset, and it makes leaving the screen delete the databases folder and restart the IM service.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.xmlpull.v1.XmlSerializer;

/**
 * 修改地址
 *
 */
public class ICServerSetAcitvity extends SwipeBackActivity {

    private TextView title;
    private TextView back;
    private TextView more;
    private EditText imServerET;
    private EditText imPortET;
    private EditText resPortET;
    private Button saveBtn;
    /**
     * 标记地址是否已经保存 如果已经保存则重启服务获取消息
     */
    private boolean reStart = false;
    //xmas 参数
    private EditText xmasServerET;
    private EditText xmasPortET;
    private EditText xmasKeyCodeET;
    private CheckBox xmasEncryParamsCB;

    //隐藏开关
    private LinearLayout mXmasLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_set);
        findView();

        // When no header colour is cached yet, ParseXmlFile is run before the colour is read again
        // for setColor.
        if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("top-backgroud-color"))) {
            new ParseXmlFile().parseXml(this);
        }

        ICViewUtil.setColor(this, CacheUtil.getInstance().getAppData("top-backgroud-color"), 0);
        ICViewUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
    }

    private void findView() {
        title = (TextView) findViewById(R.id.header_bar_tv_title);
        back = (TextView) findViewById(R.id.header_bar_tv_back);
        more = (TextView) findViewById(R.id.header_bar_tv_more);

        back.setVisibility(View.VISIBLE);
        more.setVisibility(View.VISIBLE);
        title.setText(R.string.base_title_set_server_address);
        more.setText(R.string.base_label_reset);
        //IM consts
        imServerET = (EditText) findViewById(R.id.login_set_im_server);
        imPortET = (EditText) findViewById(R.id.login_set_im_port);
        resPortET = (EditText) findViewById(R.id.login_set_res_port);


        //xmas consts
        xmasServerET = (EditText) findViewById(R.id.login_set_h5_server);
        xmasKeyCodeET = (EditText) findViewById(R.id.login_set_xmas_keycode);
        xmasPortET = (EditText) findViewById(R.id.login_set_h5_port);
        xmasEncryParamsCB = (CheckBox) findViewById(R.id.encry_params_cb);

        // Runs only after every EditText and the checkbox have been found, because setData writes
        // into all of them.
        setData();
        saveBtn = (Button) findViewById(R.id.save_btn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveDataToFile();
            }

        });

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset re-initialises the config from scratch, refills the fields from it and
                // sets reStart, so leaving the screen restarts the IM service.
                resetServerConfig(ICServerSetAcitvity.this);
                setData();
                reStart = true;
            }
        });

        mXmasLayout = (LinearLayout) findViewById(R.id.layout);
        findViewById(R.id.otherLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap while the xmas section is hidden starts a HideClick thread that keeps
                // sIsAlive one higher for 3000 ms. When three of these windows overlap, a tap
                // shows the section. For example, taps at 0 s, 1 s and 2 s can bring the count to
                // 3.
                if (mXmasLayout.getVisibility() != View.VISIBLE) {
                    HideClick hideClick = new HideClick();
                    hideClick.start();
                }
                if (HideClick.sIsAlive >= 3) {
                    mXmasLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void saveDataToFile() {
        try {
            if (save(this)) {
                reStart = true;
                //保存之后， 再重新加载下ServerConfig
                saveServerConfig(this);
                Toast.makeText(this, R.string.base_toast_save_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.base_toast_set_right_address, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.base_toast_save_fail, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setData() {
        // Scheme and host are stored separately in ServerConfig and joined with :// for display;
        // save splits them again.
        imServerET.setText(ServerConfig.getInstance().netType + "://" + ServerConfig.getInstance().imServer);
        imPortET.setText(ServerConfig.getInstance().imPort);
        resPortET.setText(ServerConfig.getInstance().httpPort);
        xmasServerET.setText(ServerConfig.getInstance().xmasNetType + "://" + ServerConfig.getInstance().xmasHost);
        xmasPortET.setText(ServerConfig.getInstance().xmasPort);
        xmasKeyCodeET.setText(ServerConfig.getInstance().xmasKey);
        // Only the exact string "true" checks the box; null or any other value leaves it
        // unchecked.
        if (TextUtils.equals(ServerConfig.getInstance().encryptdata, "true")) {
            xmasEncryParamsCB.setChecked(true);
        } else {
            xmasEncryParamsCB.setChecked(false);
        }
    }

    private void resetServerConfig(Context context) {
        File file = new File(context.getFilesDir(), "server.xml");
        file.delete();
        ConfigServerUtil.getInst().init(context);
    }

    private void saveServerConfig(Context context) {
        InputStream is = null;
        try {
            File file = new File(context.getFilesDir(), "server.xml");
            // Prefers the server.xml written into the files directory and falls back to the
            // bundled asset of the same name when none exists.
            if (file.exists()) {
                is = new FileInputStream(file);
            }
            else {
                is = context.getResources().getAssets().open("server.xml");
            }
            ConfigServerUtil.getInst().init(context, is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean save(Context context) throws IllegalArgumentException, IllegalStateException, IOException {
        //保存地址  检查地址
        String ims = imServerET.getText().toString();
        String netType;
        if (ims.startsWith("https://")) {
            netType = "https";
        } else if (ims.startsWith("http://")) {
            netType = "http";
        } else {
            return false;
        }
        // replace removes every occurrence of the scheme prefix in the text, not only the leading
        // one.
        ims = ims.replace(netType + "://", "");

        String xmasIms = xmasServerET.getText().toString();
        // The xmas scheme is optional. With no recognised prefix, xmasNetType stays empty and the
        // replace below removes any "://" found in the text.
        String xmasNetType = "";
        if (xmasIms.startsWith("https://")) {
            xmasNetType = "https";
        } else if (xmasIms.startsWith("http://")) {
            xmasNetType = "http";
        }
        xmasIms = xmasIms.replace(xmasNetType + "://", "");

        // The XML is written to server_2.xml first, and server.xml is produced from it only after
        // the whole document is complete.
        File file = new File(context.getFilesDir(), "server_2.xml");
        FileOutputStream fos = new FileOutputStream(file);
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fos, "UTF-8");
        serializer.startDocument("UTF-8", true);
        //开始元素
        serializer.startTag(null, "config");
        //nettype
        serializer.startTag(null, "net-type");
        serializer.text(netType);
        serializer.endTag(null, "net-type");
        //im-server
        serializer.startTag(null, "im-server");
        // Each field follows the same rule: when it is empty, the current ServerConfig value is
        // written instead, and a null value becomes an empty element, so a blank field keeps the
        // existing setting.
        if (TextUtils.isEmpty(ims)) {
            serializer.text(ServerConfig.getInstance().imServer == null ? "" : ServerConfig.getInstance().imServer);
        } else {
            serializer.text(ims);
        }
        serializer.endTag(null, "im-server");
        //im-port
        serializer.startTag(null, "im-port");
        if (TextUtils.isEmpty(imPortET.getText().toString())) {
            serializer.text(ServerConfig.getInstance().imPort == null ? "" : ServerConfig.getInstance().imPort);
        } else {
            serializer.text(imPortET.getText().toString());
        }
        serializer.endTag(null, "im-port");
        //http-port
        serializer.startTag(null, "http-port");
        if (TextUtils.isEmpty(resPortET.getText().toString())) {
            serializer.text(ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort);
        } else {
            serializer.text(resPortET.getText().toString());
        }
        serializer.endTag(null, "http-port");
        //xmas加密参数
        //xmas-net-type
        serializer.startTag(null, "xmas-net-type");
        serializer.text(xmasNetType);
        serializer.endTag(null, "xmas-net-type");
        //xmas-host
        serializer.startTag(null, "xmas-host");
        if (TextUtils.isEmpty(xmasServerET.getText().toString())) {
            serializer.text(ServerConfig.getInstance().xmasHost == null ? "" : ServerConfig.getInstance().xmasHost);
        } else {
            serializer.text(xmasIms);
        }
        serializer.endTag(null, "xmas-host");
        //xmas-port
        serializer.startTag(null, "xmas-port");
        if (TextUtils.isEmpty(xmasPortET.getText().toString())) {
            serializer.text(ServerConfig.getInstance().xmasPort == null ? "" : ServerConfig.getInstance().xmasPort);
        } else {
            serializer.text(xmasPortET.getText().toString());
        }
        serializer.endTag(null, "xmas-port");
        //xmas-encryptData
        serializer.startTag(null, "xmas-encryptdata");
        // Always written as "true" or "false", which matches the exact "true" test in setData.
        if (xmasEncryParamsCB.isChecked()) {
            serializer.text("true");
        } else {
            serializer.text("false");
        }
        serializer.endTag(null, "xmas-encryptdata");
        //xmas-keycode
        serializer.startTag(null, "xmas-keycode");
        if (TextUtils.isEmpty(xmasKeyCodeET.getText().toString())) {
            serializer.text(ServerConfig.getInstance().xmasKey != null ? ServerConfig.getInstance().xmasKey : "");
        } else {
            serializer.text(xmasKeyCodeET.getText().toString());
        }
        serializer.endTag(null, "xmas-keycode");
        //结束元素
        serializer.endTag(null, "config");
        serializer.endDocument();

        fos.flush();
        fos.close();
        // When the init files are encrypted, JQEncrypt writes the encrypted form of server_2.xml
        // into server.xml. Otherwise the temp file is renamed into place.
        if (AppManagerUtil.isICInitFileEncript(context)) {
            JQEncrypt.encriptFile(file.getAbsolutePath(), context.getFilesDir() + "/server.xml");
        } else {
            //不加密文件 写入缓存文件到server.xml
            file.renameTo(new File(context.getFilesDir(), "server.xml"));
        }
        // After the encrypt branch this removes the leftover temp file. After a successful rename,
        // server_2.xml no longer exists under that name.
        file.delete();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only after a save or reset: the app's databases directory is deleted, and the IM service
        // is restarted if a message controller exists.
        if (reStart) {
            FileUtil.deleteFiles("/data/data/" + getPackageName() + "/databases");
            if (ICContext.getInstance().getMessageController() != null) {
                ICContext.getInstance().getMessageController().restartIMService();
            }
        }
        super.onBackPressed();
    }

    /**
     * 隐藏开关，启动线程，一定时间内若有3次及以上点击，则显示
     */
    static class HideClick extends Thread {
        /**
         * Number of HideClick threads still inside their 3000 ms window; it is read by the UI
         * thread in the click handler.
         */
        public static volatile int sIsAlive = 0;

        @Override
        public void run() {
            sIsAlive = sIsAlive + 1;
            try {
                sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Lowers the count after the wait and never takes it below zero. An interrupt ends the
            // wait early, but the count is still lowered.
            if (sIsAlive > 0) {
                sIsAlive = sIsAlive - 1;
            }
            super.run();
        }
    }

}
