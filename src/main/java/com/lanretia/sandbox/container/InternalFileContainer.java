package com.lanretia.sandbox.container;

import android.content.Context;

import com.lanretia.sandbox.crypto.CryptFacade;
import com.lanretia.sandbox.listener.ProgressListenner;
import com.lanretia.sandbox.util.FileControl;
import com.lanretia.sandbox.util.StringUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 用户沙箱内的文件型容器，内容用沙箱密钥加密（sandbox.crypto）。
 * key 既可以是相对容器根目录的路径，也可以是已位于容器内的绝对路径。
 */
public class InternalFileContainer extends FileContainer {

    private Context mContext;
    private String basePath;

    public InternalFileContainer(Context context, String username, String subdir) throws Exception {
        mContext = context.getApplicationContext();
        String path = FileControl.getRealUserFilePath(context, username, File.separator + subdir);
        if (StringUtil.isBlank(path)) {
            throw new Exception("username is blank");
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new Exception("create container failed");
        }
        basePath = dir.getPath();
    }

    @Override
    public String getFileBasePath() {
        return basePath;
    }

    private String toPath(String key) {
        if (key == null) {
            key = "";
        }
        if (key.startsWith(basePath)) {
            return key;
        }
        return key.startsWith(File.separator) ? basePath + key : basePath + File.separator + key;
    }

    @Override
    public File getFile(String key) {
        return new File(toPath(key));
    }

    @Override
    public boolean isExistFile(String key) {
        return getFile(key).exists();
    }

    @Override
    public boolean deleteFile(String key) {
        return FileControl.deleteFile(getFile(key));
    }

    private File prepare(String key) {
        File file = getFile(key);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    @Override
    public boolean putFile(String srcPath, String key) {
        File dest = prepare(key);
        if (dest.exists()) {
            dest.delete();
        }
        return CryptFacade.checkFileMatch(srcPath, dest.getPath());
    }

    @Override
    public boolean putFile(InputStream input, String key, ProgressListenner listener) {
        File dest = prepare(key);
        return CryptFacade.decryptStream(input, dest.getPath(), false, listener);
    }

    @Override
    public byte[] getBytes(String key) {
        return CryptFacade.readFileBytes(toPath(key));
    }

    @Override
    public byte[] getBytesByKey(InputStream input, String secretKey) {
        return CryptFacade.decryptStreamToBytes(input, secretKey);
    }

    @Override
    public boolean copyFileOut(String key, String destPath) {
        return CryptFacade.decryptFile(mContext, toPath(key), destPath, false, null);
    }
}
