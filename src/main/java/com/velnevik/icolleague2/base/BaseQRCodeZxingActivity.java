/*
 * Sends the text of a scanned code either back to the caller as it is or on to the screen that
 * handles it. onCreate reads the unNeedDealResult flag and activityResult checks it. dealResult
 * then tests the text in a fixed order: configured third-party prefixes first, then the auth-login
 * and user paths on the URL with its query removed, and only if neither of those succeeded, the
 * icAppStore, jqcustom, http and vCard forms. addToLocal turns a vCard into a contact-insert
 * intent, and dealAppStore builds a light-app URL from an appCode and an optional detailId. The
 * activity finishes once non-empty text has been routed.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.encrypt.SM4Utils;
import com.xch.scanzbar.zbar.CaptureActivity;

import org.json.JSONObject;

public class BaseQRCodeZxingActivity extends CaptureActivity {

    /**
     * Set once in onCreate from the launching intent. When true, the scanned text is returned as
     * it is and none of the routing in dealResult runs.
     */
    private boolean unNeedDealResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra reads as false, so a plain launch(Context) always routes the result.
            unNeedDealResult = getIntent().getBooleanExtra("unNeedDealResult", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void activityResult(String url) {
        // Raw mode hands the text back under the "result" key to whichever activity started this
        // one for a result, then closes without opening any other screen.
        if (unNeedDealResult) {
            //只返回扫描结果，不做处理
            Intent intent = new Intent();
            intent.putExtra("result", url);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            dealResult(url);
        }
    }

    /**
     * 处理结果数据
     * */
    private void dealResult(String url) {
        // Empty or null text skips everything below, including finish(), so the scanner stays
        // open.
        if (!TextUtils.isEmpty(url)) {
            //优先判断是不是第三方，如果配了第三方，则以第三方优先
            boolean isThirdModuleUrl = false;
            // The config is a list of URL prefixes separated by semicolons. A match on any prefix
            // sends the text to the business message controller, and none of the built-in handlers
            // run.
            String thirdModuleUrlsConfig = CacheUtil.getInstance().getAppDataUnClear("ic_scanner_appScannerByThird");
            thirdModuleUrlsConfig = thirdModuleUrlsConfig.trim();
            if (!TextUtils.isEmpty(thirdModuleUrlsConfig)){
                String urlArray[] = thirdModuleUrlsConfig.split(";");
                for (String url1 : urlArray){
                    if (url.startsWith(url1)){
                        isThirdModuleUrl = true;
                        break;
                    }
                }
            }
            // The text goes out as {"type":"scanner","data":url}. Without a message controller
            // nothing is done, but the activity still finishes.
            if (isThirdModuleUrl){
                if (ICContext.getInstance().getIcBizMessageController() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "scanner");
                        jsonObject.put("data", url);
                        ICContext.getInstance().getIcBizMessageController().processBiz(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                String pattern = url;
                if (pattern.lastIndexOf("?") > -1) {
                    pattern = url.substring(0, pattern.lastIndexOf("?"));
                }
                boolean isOk = false;
                if (pattern.endsWith("qrcode/auth")) {//扫描授权登录二维码
                    String code = DataUtil.getValueByKeyFromUrl(url, "code");
                    // An auth URL with no code leaves isOk false, so it falls through to the
                    // generic checks below. An http auth URL then opens in a web view.
                    if (!TextUtils.isEmpty(code)) {
                        BaseAuthLoginActivity.launch(this, code);
                        isOk = true;
                    }
                } else if (pattern.endsWith("qrcode/user")) {//扫描用户信息二维码
                    // The data parameter is SM4-decoded into JSON. A failed parse or a missing
                    // userId throws into the catch below, which leaves isOk false and lets the
                    // generic checks run.
                    String codeStr = SM4Utils.decodeSMS4toString(DataUtil.getValueByKeyFromUrl(url, "data"));
                    try {
                        JSONObject codeObj = new JSONObject(codeStr);
                        String userId = codeObj.getString("userId");
                        if (!TextUtils.isEmpty(userId)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                                intent.putExtra("userid", userId);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // isOk is set even if starting the contacts-detail activity failed, so
                            // the generic checks are skipped in that case.
                            isOk = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The scheme checks run only when neither of the special paths above handled the
                // text. The first matching prefix wins.
                if (!isOk) {
                    if (url.startsWith("icAppStore://")) {//icAppStore://appCode={term("appCode")}&detailId=
                        String appCode = DataUtil.getValueByKeyFromUrl(url, "appCode");
                        String detailId = DataUtil.getValueByKeyFromUrl(url, "detailId");
                        dealAppStore(appCode, detailId);
                    } else if (url.startsWith("jqcustom://")) {//自定义类型
                        if (ICContext.getInstance().getCustomController() != null) {
                            ICContext.getInstance().getCustomController().dealScanner(this, url);
                        }
                    } else if (url.startsWith("http")) {
                        // With an app-store controller, the URL opens in its web-view plugin;
                        // without one, it opens in the built-in WebViewActivity under the
                        // "icolleague_url" extra.
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(this, url, "", "", "4", "");
                        } else {
                            Intent intent = new Intent(this, WebViewActivity.class);
                            intent.putExtra("icolleague_url", url);
                            startActivity(intent);
                        }
                    } else if (url.startsWith("BEGIN:VCARD\n") && url.endsWith("END:VCARD")) {//名片
                        addToLocal(url);
                    } else {
                        Toast.makeText(this, R.string.base_toast_qrcode_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Reached for all non-empty text, so the scanner closes after routing, after an error
            // toast, and after the third-party hand-off.
            finish();
        }
    }

    /**
     * Pulls the name, mobile, work phone, email and organisation out of the vCard and opens the
     * system contact-insert screen with them filled in. Only the first occurrence of each tag is
     * read, and each value runs up to the next "\n". Any exception is printed, and no screen
     * opens.
     */
    private void addToLocal(String url) {
        try {
            // Each offset skips its tag including the leading newline: 3 for "\nN:", 10 for
            // "\nTEL;CELL:" and "\nTEL;WORK:", and 5 for "\nORG:". For example, "\nN:Li\n" yields
            // "Li".
            int nIndex = url.indexOf("\nN:");
            String name = "";
            if (nIndex > -1) {
                String temp = url.substring(nIndex + 3);
                name = temp.substring(0, temp.indexOf("\n"));
            }
            int celIndex = url.indexOf("\nTEL;CELL:");
            String celPhone = "";
            if (celIndex > -1) {
                String temp = url.substring(celIndex + 10);
                celPhone = temp.substring(0, temp.indexOf("\n"));
            }
            int workIndex = url.indexOf("\nTEL;WORK:");
            String workPhone = "";
            if (workIndex > -1) {
                String temp = url.substring(workIndex + 10);
                workPhone = temp.substring(0, temp.indexOf("\n"));
            }
            // "\nEMAIL;PREF;INTERNET:" is 21 characters long, so the value starts right after the
            // colon.
            int emalIndex = url.indexOf("\nEMAIL;PREF;INTERNET:");
            String emal = "";
            if (emalIndex > -1) {
                String temp = url.substring(emalIndex + 21);
                emal = temp.substring(0, temp.indexOf("\n"));
            }
            int orgIndex = url.indexOf("\nORG:");
            String org = "";
            if (orgIndex > -1) {
                String temp = url.substring(orgIndex + 5);
                org = temp.substring(0, temp.indexOf("\n"));
            }
            Intent intent = new Intent(
                    Intent.ACTION_INSERT,
                    Uri.withAppendedPath(
                            Uri.parse("content://com.android.contacts"),
                            "contacts"));
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");
            // The name is always put, even when empty. The other fields are added only when found
            // and non-empty.
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            if (!TextUtils.isEmpty(celPhone)) {
                intent.putExtra(
                        ContactsContract.Intents.Insert.PHONE,
                        celPhone);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }
            if (!TextUtils.isEmpty(workPhone)) {
                intent.putExtra(
                        ContactsContract.Intents.Insert.SECONDARY_PHONE,
                        workPhone);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            }
            if (!TextUtils.isEmpty(emal)) {
                intent.putExtra(
                        ContactsContract.Intents.Insert.EMAIL,
                        emal);
            }
            if (!TextUtils.isEmpty(org)) {
                intent.putExtra(
                        ContactsContract.Intents.Insert.COMPANY,
                        org);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the light app by its code and opens its install URL, either through the EMM browser
     * when the EMM_OPEN meta-data is true, or through the H5 web-view plugin otherwise. Nothing
     * opens without an app-store controller, or if any call in the chain throws.
     */
    private void dealAppStore(String appCode, String detailId) {
        try {
            if (ICContext.getInstance().getAppStoreController() != null) {
                AppInfoVo appInfoVo = ICContext.getInstance().getAppStoreController().queryAppInfoByCode(appCode);//根据appCode查询信息
                String url = appInfoVo.getInstallUrl();//轻应用的地址
                //如果有详情id，就添加详情id到url
                if (!TextUtils.isEmpty(detailId)) {
                    url = url + "#/detail/" + detailId;
                }
                boolean isOpen = AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN");
                if (isOpen) {//如果配置了EMM平台，就走EMM插件的方式打开
                    if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                        ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(this, url, appInfoVo.getAppCode(), appInfoVo.getAppName());
                    }
                } else {//如果没有配置EMM平台，就走H5框架的方式打开轻应用
                    if (ICContext.getInstance().getAppStoreController() != null) {
                        // The app type's value is passed as a string by concatenating it with an
                        // empty string.
                        ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(this, url, appInfoVo.getAppCode(), appInfoVo.getAppName(), appInfoVo.getType().getValue() + "", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the scanner in routing mode. The two-argument overload can switch on raw-result mode
     * instead.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BaseQRCodeZxingActivity.class);
        context.startActivity(intent);
    }

    public static void launch(Context context, boolean unNeedDealResult) {
        Intent intent = new Intent(context, BaseQRCodeZxingActivity.class);
        intent.putExtra("unNeedDealResult", unNeedDealResult);
        context.startActivity(intent);
    }
}
