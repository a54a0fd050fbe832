/*
 * Extracts a zip or rar archive passed as "filePath" and browses the result as a file list.
 * onCreate sets up the views, works out the extraction folder and deletes it, then unpacks on a
 * background thread with a progress dialog. The listener and the non-archive path both reach
 * showResult, which moves to the UI thread and lists the folder. Tapping a folder or a nested
 * archive pushes the parent onto cache, which onBackPressed pops to step back. cacheZip records
 * extracted folders so they are hidden from the listing next to their archive.
 */
package com.velnevik.icolleague2.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.base.tools.ICompressFile;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.tools.RarCompressFile;
import com.velnevik.base.tools.ZipCompressFile;
import com.velnevik.icolleague2.adapter.BaseFileAdapter;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.FileUncompresUtil;
import com.velnevik.icolleague2.utils.FileUncompressListener;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开压缩文件详情页面
 */

public class BaseOpenCompressFileActivity extends BaseActivity {
    private BaseFileAdapter mAdapter;
    private String filePath;//外部传递过来的文件路径
    /**
     * Folder that the current archive is extracted into; it stays null when the name has no
     * extension after its first character.
     */
    private String zipFilePath;//压缩文件名称:作为压缩文件的展示目录使用
    private TextView mBackTv;
    private TextView mTitleTv;
    private ListView mListView;
    private TextView mErrorTv;
    private List<File> mDatas = new ArrayList<File>();
    /**
     * Keys are extraction folders of nested archives; refreshFileList hides any directory whose
     * absolute path is a key here.
     */
    private Map<String, String> cacheZip = new HashMap<>();
    private List<String> cache = new ArrayList<>();//存储压缩文件的 父级目录路径
    /**
     * Maps lowercase extensions to archive handlers; lookups are case-sensitive, so "A.ZIP" is
     * opened as a plain file.
     */
    private final Map<String, Class<? extends ICompressFile>> mapHelperImpl = new HashMap<String, Class<? extends ICompressFile>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_open_uncompress_file);
        initView();
        initData();
        onCompressZipFile();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mErrorTv = (TextView) findViewById(R.id.error_tv);
        mListView = (ListView) findViewById(R.id.listview);
    }

    private void initData() {
        mapHelperImpl.put("zip", ZipCompressFile.class);
        mapHelperImpl.put("rar", RarCompressFile.class);
        filePath = getIntent().getStringExtra("filePath");
        String fileName = FileUtil.getFileName(filePath);
        if (!TextUtils.isEmpty(fileName)) {
            // A dot at index 0, as in ".zip", does not count as an extension here, yet the title
            // below still strips from it.
            if (fileName.lastIndexOf(".") > 0) {
                zipFilePath = FileUtil.getFilePath(BaseOpenCompressFileActivity.this) + fileName.substring(0, fileName.lastIndexOf("."));
            }
            // 文件名没有扩展名时直接显示全名
            mTitleTv.setText(fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
        }
        // Clears any earlier extraction, so each opening unpacks the archive again.
        FileUtil.deleteFiles(zipFilePath);//打开页面先清空一次文件

        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAdapter = new BaseFileAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File mFile = mDatas.get(position);
                // A folder's parent is pushed before descending so that back returns to the
                // current level.
                if (mFile.isDirectory()) {
                    cache.add(mFile.getParent());
                    refreshFileList(mFile);
                } else {
                    filePath = mFile.getAbsolutePath();
                    final String fileName = FileUtil.getFileName(filePath);
                    // With no dot, lastIndexOf gives -1, so extName becomes the whole name and
                    // usually matches no handler.
                    String extName = fileName.substring(fileName.lastIndexOf('.') + 1);
                    if (mapHelperImpl.containsKey(extName)) {
                        cache.add(mFile.getParent());
                        if (fileName.lastIndexOf(".") > 0) {
                            // Example: "/x/docs/a.zip" extracts to "/x/docs/a", and that path is
                            // added to cacheZip so listing "/x/docs" hides the "a" folder beside
                            // the archive.
                            zipFilePath = mFile.getParent() + "/" + fileName.substring(0, fileName.lastIndexOf("."));
                            cacheZip.put(mFile.getParent() + "/" + fileName.substring(0, fileName.lastIndexOf(".")), mFile.getParent() + "/" + fileName.substring(0, fileName.lastIndexOf(".")));
                        }
                        File resultFile = new File(zipFilePath);
                        // An archive already extracted in this session is shown again without
                        // unpacking it a second time.
                        if (resultFile.exists()) {
                            showResult(new File(zipFilePath));
                        } else {
                            onCompressZipFile();
                        }
                    } else {
                        JQFileOpenHelper.open(BaseOpenCompressFileActivity.this, mFile);
                    }
                }
            }
        });
    }


    /**
     * 刷新文件列表
     */
    private void refreshFileList(File f) {
        List<File> mDirsList = new ArrayList<>();
        List<File> mFileList = new ArrayList<>();
        if (f != null && f.exists()) {
            File[] files = f.listFiles();
            // listFiles returns null for a non-directory or an I/O error, which becomes an empty
            // list here.
            if (files == null) files = new File[0];
            for (File file : files) {
                if (file.isDirectory()) {
                    if (!cacheZip.containsKey(file.getAbsolutePath())) {
                        mDirsList.add(file);
                    }
                } else {
                    mFileList.add(file);
                }
            }
        }
        mDatas.clear();
        if (mDirsList.size() > 0) {
            // Folders come first and files after; FileComparator sorts each group by name in
            // descending order.
            Collections.sort(mDirsList, new FileComparator());
            mDatas.addAll(mDirsList);
        }
        if (mFileList.size() > 0) {
            Collections.sort(mFileList, new FileComparator());
            mDatas.addAll(mFileList);
        }
        mAdapter.notifyDataSetChanged();
        mTitleTv.setText(f.getName());
    }

    /**
     * 显示结果
     *
     * @param file 解压成功之后返回跳转对象
     */
    private void showResult(final File file) {
        if (isFinishing()) {
            return;
        }
        // Results arrive from the worker thread or the uncompress listener, so view changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // A null or missing file shows the error text instead of the list; fail() passes
                // null to reach this branch.
                if (file == null || !file.exists()) {
                    mErrorTv.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mErrorTv.setVisibility(View.GONE);
                    refreshFileList(file);
                }
            }
        });
    }

    private FileUncompressListener listener = new FileUncompressListener() {
        @Override
        public void success() {
            showResult(new File(zipFilePath));
        }

        @Override
        public void fail() {
            showResult(null);
        }
    };

    private void onCompressZipFile() {
        DialogUtil.getInstance().showProgressDialog(this);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String fileName = FileUtil.getFileName(filePath);
                // A path that is not a known archive type is passed straight to showResult as its
                // own folder to list.
                String extName = fileName.substring(fileName.lastIndexOf('.') + 1);
                if (mapHelperImpl.containsKey(extName)) {
                    FileUncompresUtil.onFileUncompresByPath(BaseOpenCompressFileActivity.this, filePath, zipFilePath, listener);
                } else {
                    showResult(new File(filePath));
                }
            }
        }.start();
    }


    @Override
    public void onBackPressed() {
        if (cache.isEmpty()) {
            super.onBackPressed();
        } else {
            // Pops the most recently pushed parent and also stores it in filePath.
            filePath = cache.remove(cache.size() - 1);
            refreshFileList(new File(filePath));
        }
    }

    /**
     * Orders files by lastModified, newest first.
     */
    public static class FileComparator2 implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            return o2.getName().compareTo(o1.getName());
        }
    }

}
