/*
 * Bound service that copies a content URI's data into the app's private "va_sdcard" tree.
 * copySdcardFileToVirual resolves the URI to a real path. creatTempFileByUri rebuilds that path
 * under files/va_sdcard, refuses any result that resolves outside it, creates the parent
 * directories and streams the content across. The caller gets back the resolved external path, not
 * the copy's location, and is not told whether the copy succeeded.
 */
package com.elrozo.virtual.server.EMMInit;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lanretia.appiron.virtual.aidl.IEMMVirtualManager;
import com.elrozo.virtual.client.core.VirtualCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EMMVirtualManagerService extends Service {

    private IEMMVirtualManager.Stub mEMMVirtualManager = new IEMMVirtualManager.Stub() {
        @Override
        public String copySdcardFileToVirual(Uri uri) throws RemoteException {
            String realPath = null;
            // A null uri returns null without copying anything.
            if (uri != null) {
                realPath = GetPhotoFromPhotoAlbum.getRealPathFromUri(VirtualCore.get().getContext(), uri);
                creatTempFileByUri(uri);
            }
            return realPath;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return mEMMVirtualManager;
    }


    /**
     * 通过 URI 将要编辑的数据存入本地
     */
    private static String creatTempFileByUri(Uri uri) {
        File newFile = null;
        InputStream inputStream = null;
        try {
            String sdcardPath = GetPhotoFromPhotoAlbum.getRealPathFromUri(VirtualCore.get().getContext(), uri);

            // Strips the external storage prefix, e.g. "/storage/emulated/0/Download/a.txt"
            // becomes "/Download/a.txt", which is then appended to files + "/va_sdcard". Only one
            // of the two prefixes is tried, and replace removes every occurrence of it.
            if (sdcardPath.contains("storage/emulated/0/")) {
                sdcardPath = sdcardPath.replace("storage/emulated/0/", "");
            }else if (sdcardPath.contains("mnt/sdcard/")){
                sdcardPath = sdcardPath.replace("mnt/sdcard/", "");
            }


            String virutalPath = VirtualCore.get().getContext().getFilesDir() + "/va_sdcard" + sdcardPath;

            newFile = new File(virutalPath);
            // Canonical paths resolve ".." segments, so a path that climbs out of va_sdcard fails
            // startsWith and nothing is written. The trailing separator stops a sibling such as
            // "va_sdcard2" from passing.
            String basePath = new File(VirtualCore.get().getContext().getFilesDir(), "va_sdcard").getCanonicalPath() + File.separator;
            if (!newFile.getCanonicalPath().startsWith(basePath)) {
                return "";
            }
            // 将文件放置在临时路径下
            String prentPath = newFile.getParent();
            if (!TextUtils.isEmpty(prentPath)) {
                File prentFile = new File(prentPath);
                if (!prentFile.exists()) {
                    prentFile.mkdirs();
                }
            }
            inputStream = VirtualCore.get().getContext().getContentResolver().openInputStream(uri);
            // createNewFile leaves an existing file in place; FileOutputStream then truncates and
            // overwrites it.
            newFile.createNewFile();
            copyFileUsingFileStreams(inputStream, newFile);
            return newFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the last "/" segment, e.g. "a/b/c.txt" gives "c.txt" and "a/b/" gives "b" because
     * split drops trailing empty strings; null or empty input gives "".
     */
    private static String getFileNameByUri(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] splits = path.split("/");
            if (splits != null && splits.length >= 1) {
                return splits[splits.length - 1];
            }
        }
        return "";
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the finally block closes the streams even
     * when a read or write throws.
     */
    private static void copyFileUsingFileStreams(InputStream input, File dest)
            throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            input.close();
            input.close();
            output.close();
        }
    }
}
