/*
 * Works out where e-mail attachments live for three storage types: an emm folder on external
 * storage, the sandbox file container, or a fixed virtual-app path. It also saves, deletes and
 * renames files there. The ignoreExcepition flag decides whether a write goes straight to a File
 * or into the sandbox container, and chooseUniqueFilename checks the same two places. One static
 * DownloadProgressDialog is shared by initProgressDialog, setDownloadProgress and cancelDownload,
 * so only one progress dialog is tracked at a time.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.EMMEmailFilePathType;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.listener.ProgressListenner;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.velnevik.icolleague2.emmmine.view.DownloadProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EMMICDownloadUtil {
    /*
     *附件路径的配置项
     */
    public static final int EMAIL_FILE_TYPE = EMMEmailFilePathType.SANDBOX.getValue();
    public static final String EMAIL_FOLDER_NAME = "email";
    /**
     * Shared by the three progress methods; it is null until initProgressDialog runs and again
     * after cancelDownload.
     */
    private static DownloadProgressDialog downloadProgressDialog;

    /*
    *获取根目录地址,如果无可用容器则返回空字符串
    */
    public static String getRootFilePath(Context context, int filePathType) {
        // Unknown type values also fall through to the empty string; the external path has no
        // trailing separator, unlike getFolderFilePath.
        if (filePathType == EMMEmailFilePathType.EXTERNALSTORAGE.getValue()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "emm";
        } else if (filePathType == EMMEmailFilePathType.SANDBOX.getValue()) {
            if (EMMSandboxUtil.getFileContainer(context) != null) {
                return EMMSandboxUtil.getFileContainer(context).getFileBasePath();
            }
        } else if (filePathType == EMMEmailFilePathType.VIRTUAL.getValue()) {
            return VirtualAppContants.VP_EMAIL_ATTACHMENT_PATH;
        }
        return "";
    }

    /**
     * 获取目录根目录+文件夹名的路径,例如用户邮箱账号名的文件夹
     */
    public static String getFolderFilePath(Context context, int filePathType, String folder) {
        if (filePathType == EMMEmailFilePathType.EXTERNALSTORAGE.getValue()) {
            // Same branches as getRootFilePath, but folder and a trailing separator are appended,
            // so folder x gives .../emm/x/ on external storage; the virtual type ignores folder
            // and returns the fixed path.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "emm" + File.separator + folder + File.separator;
        } else if (filePathType == EMMEmailFilePathType.SANDBOX.getValue()) {
            if (EMMSandboxUtil.getFileContainer(context) != null) {
                return EMMSandboxUtil.getFileContainer(context).getFileBasePath() + File.separator + folder + File.separator;
            }
        } else if (filePathType == EMMEmailFilePathType.VIRTUAL.getValue()) {
            return VirtualAppContants.VP_EMAIL_ATTACHMENT_PATH;
        }
        return "";
    }

    /**
     * @param context
     * @param filePathType
     * @param inputStream      流
     * @param email            为邮箱账号——-》文件夹
     * @param fileName         文件名
     * @param ignoreExcepition 为true时直接写入文件,否则写入沙盒容器
     */
    public static void saveInputStream(Context context, int filePathType, InputStream inputStream, String email, String fileName, boolean ignoreExcepition) {
        // The target is plain concatenation of root, email and fileName, so any separators must
        // already be part of those arguments.
        String rootPath = getRootFilePath(context, filePathType);
        File file = new File(rootPath + email + fileName);
        // Any file already at that path is removed before writing.
        if (file.exists()) {
            file.delete();
        }
        try {
            if (ignoreExcepition) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                //写入文件
                copyStream(inputStream, fileOutputStream);
                //释放
                fileOutputStream.flush();
                // In this branch the input stream stays open for the caller to close.
                fileOutputStream.close();
            } else {
                //向容器添加文件
                EMMSandboxUtil.getFileContainer(context).putFile(inputStream, email + fileName, new ProgressListenner() {
                    @Override
                    public void onProgress(long progress) {

                    }
                });
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is only logged; the method returns without telling the
            // caller.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A copy cut short leaves no partial file behind.
            file.delete();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. A read or write error ends the copy and
     * goes to the caller; neither stream is closed here.
     */
    public static void copyStream(InputStream source, OutputStream target) throws IOException {
        int bytes_read = 0;
        byte[] buf = new byte[1024];
        while ((bytes_read = source.read(buf, 0, 1024)) != -1) {
            target.write(buf, 0, bytes_read);
        }
    }

    /**
     *
     * @param context
     * @param filePathType 存储路径类型值
     * @param email 账号号邮箱
     * @param folder  文件夹建,可以为null
     *@param deleteDate 记录被删除文件的json串,可以为null
     */
    public static void deleteAllFile(Context context, int filePathType, String email, String  folder,StringBuffer deleteDate) {
        // The email argument picks the folder to empty; folder is only passed on to the JSON
        // record of each deleted entry.
        String path = getFolderFilePath(context, filePathType, email);

        if (TextUtils.isEmpty(path)) {
            DebugLogger.log(Log.DEBUG, "FileUtil", "deleteAllFile path is null");
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        // Only direct children are deleted; a subdirectory that still has contents is not removed
        // by File.delete.
        File[] files = file.listFiles();
        if (files.length < 1) {
            return;
        }

        for (File f : files) {
            if (f == null) {
                continue;
            }

            if (f.exists()) {
                // 判断文件路径是否不为空
                if (deleteDate != null) {
                    // 删除的文件的文件相对路经封装到json串中
                    EMMThirdAppOperateDataUtil.file2JsonStr(deleteDate, f, folder, true);
                }
                f.delete();
            }
        }
    }

    /**
     * 检查文件名，如果同名则重命名
     * @param context
     * @param folderFilePath 文件夹路径
     * @param fileName  文件名不能为空
     * @param ignoreExcepition   是外部空间还是沙盒空间,为ture时按外部空间处理
     * @return
     */
    public static String chooseUniqueFilename(Context context,String folderFilePath,String fileName,boolean ignoreExcepition) {
        // A fileName without a '.' is treated as having an empty extension.
        int idx = fileName.lastIndexOf(".");
        if (idx < 0) {
            idx = fileName.length();
        }
        //0-idx的字母为文件名字母
        String filename = fileName.substring(0, idx);
        //idx-length为文件后缀
        String fileExtension = fileName.substring(idx, fileName.length());
        // Counts up until a name is free. With report.pdf and report(1).pdf taken, report(2).pdf
        // comes back; a name without a dot, such as notes, becomes notes(1).
        int count = 0;

        //检查文件是否已经存在
        File file ;
        if (ignoreExcepition) {
              file = new File(folderFilePath + fileName);

            while (file.exists()) {
                count = count + 1;
                fileName = filename + "(" + count + ")" + fileExtension;
                file = new File(folderFilePath + fileName);
            }
            // Both return forms give the same string, since fileName was last rebuilt with the
            // final count.
            if (count == 0) {
                return fileName;
            } else {
                return filename + "(" + count + ")" + fileExtension;
            }

        }else {
            //沙盒文件容器
            FileContainer fileContainer = EMMSandboxUtil.getFileContainer(context);
              // In sandbox mode names are checked through the container's getFile, so a file
              // container must be available.
              file = fileContainer.getFile(folderFilePath + fileName);
            while (file.exists()) {
                count = count + 1;
                fileName = filename + "(" + count + ")" + fileExtension;
                file = fileContainer.getFile(folderFilePath + fileName);
            }
            if (count == 0) {
                return fileName;
            } else {
                return filename + "(" + count + ")" + fileExtension;
            }
        }
    }

    public static DownloadProgressDialog initProgressDialog(Context mContext, DownloadProgressDialog.CancelDownloadInterface cancelDownloadInterface){
        // A dialog still on screen is dismissed before the field is replaced, so no older dialog
        // stays visible after the reference to it is lost.
        if(downloadProgressDialog!=null&&downloadProgressDialog.isShowing()){
            downloadProgressDialog.dismiss();
        }
        downloadProgressDialog = new DownloadProgressDialog(mContext);
        downloadProgressDialog.setCancelDownloadInterface(cancelDownloadInterface);
        // The dialog is only created and given its cancel callback here; showing it is left to the
        // caller.
        return downloadProgressDialog;
    }

    public static void setDownloadProgress(int progress){
        try{
            if (downloadProgressDialog!=null){
                // Does nothing when no dialog exists, and an exception from setProgress is only
                // printed.
                downloadProgressDialog.setProgress(progress);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void cancelDownload(){
        if (downloadProgressDialog!=null){
            // Clearing the field turns later setDownloadProgress calls into no-ops until
            // initProgressDialog runs again.
            downloadProgressDialog.cancel();
            downloadProgressDialog = null;
        }
    }

    private static long currentSize=0;


}
