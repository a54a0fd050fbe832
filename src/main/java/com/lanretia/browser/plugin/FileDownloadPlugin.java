/*
 * Handles a JavaScript file-download call. execute copies the web view's cookie, app code and
 * sandbox and download switches into fields, parses fileName, url and optional request params and
 * headers, and rewrites the url through the proxy when one exists. downloadFile keeps only the
 * last segment of the name and picks a folder by encryption mode and sandbox switch. If the file
 * already exists it asks whether to download again or open it; otherwise it downloads straight
 * away. startDownloadService chooses a free name, records an Attachment at the head of the app's
 * saved list, and starts AttachmentDownloadService with the same details.
 */
package com.lanretia.browser.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanretia.base.entity.EMMVAEncryptType;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.entity.EMMSerializableMap;
import com.lanretia.browser.proxy.EMMProxy;
import com.lanretia.browser.service.AttachmentDownloadService;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.globalization.R;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.velnevik.hook.AppIronHook;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 〈文件下载〉插件 fileDownload(option,callback,errorcallback){}
 *
 */
public class FileDownloadPlugin extends EMMJSPlugin {
    /**
     * These four fields are overwritten on every execute call and read by every later step,
     * including the dialog listeners that run after execute returns.
     */
    private String cookie;    // cookie
    private String appCode;   // appCode
    private boolean isDisableSandbox;// 是否关闭沙箱
    private boolean isDisableDownload;// 是否关闭下载文件
    /**
     * This segment goes under the sandbox root, under the external files dir, or stays a
     * container-relative path, depending on the branch chosen in downloadFile.
     */
    private String PLUGIN_APP_FILE_FLODER = "/plugin_app_file";// 下载文件到本地的路径

    /**
     * 判断文件名是否存在，存在情况下修改文件名的命名规则
     *
     * @param folder   文件夹绝对路径
     * @param fileName 文件名
     * @return 返回一个可用文件名
     */
    private String chooseUniqueFilename(String folder, String fileName) {
        // counter ends as the number of the first free "(n)" variant. For example, if report.pdf
        // and report(1).pdf both exist, the loops stop at 2 and the method returns report(2).pdf.
        int counter = 0;
        // Only the last dot splits the name, so a.tar.gz becomes a.tar(1).gz. A name with no dot,
        // such as readme, gets an empty suffix and becomes readme(1).
        int suffixIndex = fileName.lastIndexOf(".");
        // 没有后缀名时整个文件名作为前缀
        if (suffixIndex == -1) {
            suffixIndex = fileName.length();
        }
        String prefix = fileName.substring(0, suffixIndex);  //不含后缀的文件名
        String suffix = fileName.substring(suffixIndex, fileName.length());//后缀名
        // This uses the same routing as downloadFile, so existence is checked where the file will
        // really live: as a plain File for a disabled sandbox or content encryption, otherwise
        // through the FileContainer. folder must already end with "/", because names are appended
        // to it directly.
        if (isDisableSandbox || EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType() == EMMVAEncryptType.CONTENT_ENCRYPTION.getValue()) {
            File file = new File(folder + fileName);
            while (file.exists()) {
                file = new File(folder + prefix + "(" + (++counter) + ")" + suffix);
            }
        } else {
            FileContainer fileContainer = EMMSandboxUtil.getFileContainer(mContext);
            StringBuilder path = new StringBuilder(folder).append(fileName);
            while (fileContainer.getFile(path.toString()).exists()) {
                counter++;
                path = new StringBuilder(folder).append(prefix).append("(")
                    .append(counter).append(")").append(suffix);
            }
        }

        // A counter of zero means the name given was free.
        if (counter == 0) {
            return fileName;
        } else {
            return (prefix + "(" + counter + ")" + suffix);
        }
    }

    /**
     * 取文件名中最后一段，不含目录部分
     *
     * @param fileName 文件名
     * @return 文件名，无法作为文件名时返回null
     */
    private String toBaseFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Backslashes become slashes first, so dir\x.pdf also yields x.pdf. Empty names, "." and
        // ".." are rejected so the result cannot point outside the folder.
        String name = new File(fileName.replace('\\', '/')).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * 开启AppService，进行文件的下载
     *
     * @param folderPath        文件夹绝对路径
     * @param originalFileName  文件名
     * @param url               文件路径
     * @param requestParam      请求参数
     * @param requestHeaderBean 请求头参数
     */
    private void startDownloadService(String folderPath, String originalFileName, String url, String requestParam, EMMSerializableMap requestHeaderBean) {
        // When called after the user chooses to download again, the existing file makes this
        // return a new name such as name(1).ext, so the old copy is kept.
        String fileName = chooseUniqueFilename(folderPath, originalFileName);
        Toast.makeText(mContext, mContext.getResources().getString(R.string.file_download_begin), Toast.LENGTH_SHORT)
            .show();

        // A missing list is treated as empty. The new entry goes to index 0, so the list stays
        // newest-first, and it is saved before the service starts.
        List<Attachment> list = AttachmentDataUtil.getAttachmentList(mContext, appCode);
        if (list == null) {
            list = new ArrayList<Attachment>();
        }
        Attachment attachment = new Attachment();
        attachment.setUuid(UUID.randomUUID().toString());
        attachment.setUrl(url);
        attachment.setTimestamp(System.currentTimeMillis());
        attachment.setFileName(fileName);
        attachment.setPath(folderPath + fileName);
        attachment.setAppCode(appCode);
        attachment.setDisableSandbox(isDisableSandbox);
        attachment.setCookie(cookie);
        attachment.setHeaderMap(requestHeaderBean);
        list.add(0, attachment);
        AttachmentDataUtil.saveAttachmentList(mContext, list, appCode);

        Intent intent = new Intent(mContext, AttachmentDownloadService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service receives the Attachment and also the cookie, request params, headers and
        // sandbox flag as separate extras.
        intent.putExtra("attachment", attachment);

        intent.putExtra("cookie", cookie);
        intent.putExtra("data", requestParam);
        intent.putExtra("header", requestHeaderBean);
        intent.putExtra("disable_sandbox", isDisableSandbox);

        DebugLogger.log(Log.DEBUG, "FileDownloadPlugin", "startDownloadService isDisableSandbox :" + isDisableSandbox);
        mContext.startService(intent);
    }

    /**
     * 文件下载，加密开启情况下，使用{@link FileContainer#getFile(String)}来获取Java中的file对象
     *
     * @param url               文件下载地址
     * @param originalFileName  文件名
     * @param requestParam      请求参数
     * @param requestHeaderBean 请求头
     */
    public void downloadFile(String url, String originalFileName, String requestParam, EMMSerializableMap requestHeaderBean) {
        // If no usable name remains, the method returns without any callback to the page.
        originalFileName = toBaseFileName(originalFileName);
        if (originalFileName == null) {
            return;
        }
        // 1.存储路径选择
        File file;
        String folderPath;
        // Content encryption is checked first, so it wins even when the sandbox is disabled. In
        // the third branch, folderPath stays relative and is resolved only through the
        // FileContainer.
        if (EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType() == EMMVAEncryptType.CONTENT_ENCRYPTION.getValue()) {
            //沙箱存储路径
            folderPath = new StringBuilder(AppIronHook.getInstance().getSandboxRootPath())
                .append(PLUGIN_APP_FILE_FLODER).append("/").append(appCode).append("/").toString();
            file = new File(folderPath, originalFileName);

        } else if (isDisableSandbox) {
            //公共存储路径
            folderPath = new StringBuilder(mContext.getExternalFilesDir(null).getAbsolutePath())
                .append(PLUGIN_APP_FILE_FLODER).append("/").append(appCode).append("/").toString();
            file = new File(folderPath, originalFileName);
        } else {
            FileContainer fileContainer = EMMSandboxUtil.getFileContainer(mContext);
            folderPath = PLUGIN_APP_FILE_FLODER + "/" + appCode + "/";
            // Without a container nothing is downloaded, and the page gets no callback.
            if (fileContainer == null) {
                return;
            }
            file = fileContainer.getFile(folderPath + originalFileName);
        }

        if (file == null) {
            return;
        }

        // 2.文件路径 存在检查，以及下载
        if (file.exists()) {
            // These final copies let the dialog listeners use the chosen folder and name after
            // this method has returned.
            final String fileFloderPath = folderPath;
            final String fileName = originalFileName;
            // The first button downloads again under a fresh unique name. The second opens the
            // existing file through the host, building an Attachment with only its path and name
            // set.
            ctx.showActionDialog(
                mContext.getResources().getString(R.string.file_exit_download_list),
                mContext.getResources().getString(R.string.redownload),
                mContext.getResources().getString(R.string.directly_open),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownloadService(fileFloderPath, fileName, url, requestParam,
                            requestHeaderBean);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Attachment attachment = new Attachment();
                        attachment.setPath(fileFloderPath + fileName);
                        attachment.setFileName(fileName);
                        ctx.openFile(attachment);
                    }
                });
        } else {
            startDownloadService(folderPath, originalFileName, url, requestParam, requestHeaderBean);
        }
    }

    /**
     * H5传入fileName 、url、requestParam、requestHeaders 参数来解析
     *
     * @param method JS调用的方法和参数
     * @return boolean 方法是否可以执行
     */
    @Override
    public boolean execute(final EMMJSMethod method) {
        final EMMProxy eos = mWebView.getEMMSettings().getProxy();
        cookie = mWebView.getEMMSettings().getCookie();
        appCode = mWebView.getEMMSettings().getAppCode();
        isDisableSandbox = mWebView.getEMMSettings().isDisableSanbox();
        isDisableDownload = mWebView.getEMMSettings().isDisableDownload();
        // 加密模块下载控制
        if (isDisableDownload) {
            ctx.showActionDialog(mContext.getString(R.string.h5_download_control), null, null, null, null);
            return false;
        }
        String fileName = null;
        String url = null;
        String requestParam = null;
        EMMSerializableMap requestHeaderBean = null;

        try {
            JSONObject optionObj = new JSONObject(method.getParam());
            // getString throws if a key is missing. The exception is only logged, and execution
            // continues with whatever was parsed. A missing fileName stays null, which makes
            // downloadFile return early.
            fileName = optionObj.getString("fileName");
            url = optionObj.getString("url");

            // 下载文件请求的参数
            if (optionObj.has("requestParam")) {
                requestParam = optionObj.getString("requestParam");
            }

            //下载文件请求的requestHeaders
            if (optionObj.has("requestHeaders")) {
                // Header pairs are gathered into a plain map and wrapped in EMMSerializableMap.
                // That same object is stored on the Attachment and passed as the header extra.
                requestHeaderBean = new EMMSerializableMap();

                Map<String, Object> objectMap = new HashMap<>();
                JSONObject requestHeaders = optionObj.getJSONObject("requestHeaders");
                for (Iterator<String> iterator = requestHeaders.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    Object val = requestHeaders.getString(key);
                    objectMap.put(key, val);
                }
                requestHeaderBean.setMap(objectMap);
            }
        } catch (JSONException e) {
            DebugLogger.log("fileDownload", e);
        }

        // With no proxy configured, the url is used unchanged.
        if (eos != null) {
            url = eos.formatUrl(url);
        }
        downloadFile(url, fileName, requestParam, requestHeaderBean);

        // The result is true whenever downloading is allowed, even if downloadFile later returns
        // without starting anything.
        return true;
    }

}
