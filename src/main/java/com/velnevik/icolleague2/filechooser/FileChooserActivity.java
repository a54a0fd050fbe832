package com.velnevik.icolleague2.filechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择一个本地文件：从外部存储根目录开始逐级浏览，点中文件后以 file:// Uri（Intent.getData）返回 RESULT_OK
 */
public class FileChooserActivity extends ListActivity {

    private static final String PARENT = "..";

    private File mRoot;

    private File mCurrent;

    private final List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = Environment.getExternalStorageDirectory();
        showDir(mRoot);
    }

    private void showDir(File dir) {
        mCurrent = dir;
        setTitle(dir.getAbsolutePath());
        mFiles.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) {
                    mFiles.add(child);
                }
            }
        }
        // 文件夹在前，再按名称排序
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        List<String> names = new ArrayList<>();
        boolean hasParent = !dir.equals(mRoot) && dir.getParentFile() != null;
        if (hasParent) {
            mFiles.add(0, dir.getParentFile());
            names.add(PARENT);
        }
        for (int i = hasParent ? 1 : 0; i < mFiles.size(); i++) {
            File file = mFiles.get(i);
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            Intent data = new Intent();
            data.setData(Uri.fromFile(file));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mCurrent != null && !mCurrent.equals(mRoot) && mCurrent.getParentFile() != null) {
            showDir(mCurrent.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
