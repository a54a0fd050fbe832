package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileManagerListVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从系统媒体库查询本地文件，按所在文件夹分组
 */
public class MediaStoreDBUtil {
    private static final String[] DOC_MIME_TYPES = {
            "text/plain", "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static MediaStoreDBUtil instance;

    private MediaStoreDBUtil() {
    }

    public static synchronized MediaStoreDBUtil getInstance() {
        if (instance == null) {
            instance = new MediaStoreDBUtil();
        }
        return instance;
    }

    public FileManagerListVo queryAllPicFile() {
        return queryGrouped(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
    }

    public FileManagerListVo queryAllVideoFile() {
        return queryGrouped(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
    }

    public FileManagerListVo queryAllMusicFile() {
        return queryGrouped(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
    }

    public FileManagerListVo queryAllDocFile() {
        return queryGrouped(MediaStore.Files.getContentUri("external"), mimeSelection(DOC_MIME_TYPES.length), DOC_MIME_TYPES);
    }

    /**
     * 其他文件：媒体库中非图片、视频、音频、文档、安装包的文件
     */
    public FileManagerListVo queryOtherFile() {
        String[] excluded = new String[DOC_MIME_TYPES.length + 1];
        System.arraycopy(DOC_MIME_TYPES, 0, excluded, 0, DOC_MIME_TYPES.length);
        excluded[DOC_MIME_TYPES.length] = APK_MIME_TYPE;
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL AND NOT (" + mimeSelection(excluded.length) + ")";
        return queryGrouped(MediaStore.Files.getContentUri("external"), selection, excluded);
    }

    public List<String> queryAllApkFile() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = query(MediaStore.Files.getContentUri("external"),
                MediaStore.Files.FileColumns.MIME_TYPE + " = ?", new String[]{APK_MIME_TYPE});
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    private String mimeSelection(int count) {
        StringBuilder sb = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE).append(" IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    private Cursor query(Uri uri, String selection, String[] selectionArgs) {
        Context context = ICContext.getInstance().getAndroidContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED},
                    selection, selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private FileManagerListVo queryGrouped(Uri uri, String selection, String[] selectionArgs) {
        FileManagerListVo result = new FileManagerListVo();
        Cursor cursor = query(uri, selection, selectionArgs);
        if (cursor == null) {
            return result;
        }
        try {
            List<String> groupPaths = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                String groupPath = parent == null ? "" : parent.getAbsolutePath();
                int index = groupPaths.indexOf(groupPath);
                if (index < 0) {
                    index = groupPaths.size();
                    groupPaths.add(groupPath);
                    result.getGroupList().add(new FileListGroupUiVo(parent == null ? "" : parent.getName(), groupPath));
                    result.getListHashMap().put(index, new ArrayList<FileListItemUiVo>());
                }
                result.getListHashMap().get(index).add(new FileListItemUiVo(path, cursor.getLong(1) * 1000L));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
