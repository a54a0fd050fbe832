package com.velnevik.base.ui.selector.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.velnevik.base.ui.selector.file.FileChooserActivity;
import com.velnevik.base.ui.selector.file.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件选择器中的一级目录列表：目录在前，文件在后，各自按名称排序；隐藏文件不显示
 */
public class FileListFragment extends ListFragment {

    private static final String PATH = "path";
    private static final String OPEN_FILE = "openFile";

    /**
     * 列表项被点击时回调宿主 Activity
     */
    public interface Callbacks {
        /**
         * @return 选中状态是否改变（改变时刷新列表）
         */
        boolean onFileSelected(File file);
    }

    private FileListAdapter mAdapter;
    private String mPath;
    private boolean openFile;
    private Callbacks mCallbacks;

    public static FileListFragment newInstance(String path, boolean openFile) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putBoolean(OPEN_FILE, openFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity + " must implement FileListFragment.Callbacks");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mPath = args != null ? args.getString(PATH) : null;
        openFile = args != null && args.getBoolean(OPEN_FILE, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new FileListAdapter(getActivity(), openFile);
        if (getActivity() instanceof FileChooserActivity) {
            mAdapter.setSelected(((FileChooserActivity) getActivity()).getSelected());
        }
        mAdapter.setListItems(loadFiles(mPath));
        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        File file = mAdapter.getItem(position);
        if (mCallbacks != null && mCallbacks.onFileSelected(file)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private static List<File> loadFiles(String path) {
        List<File> result = new ArrayList<File>();
        if (path == null) {
            return result;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return result;
        }
        List<File> dirs = new ArrayList<File>();
        List<File> plain = new ArrayList<File>();
        for (File file : files) {
            if (file.getName().startsWith(".") || !file.canRead()) {
                continue;
            }
            if (file.isDirectory()) {
                dirs.add(file);
            } else {
                plain.add(file);
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }
        };
        Collections.sort(dirs, byName);
        Collections.sort(plain, byName);
        result.addAll(dirs);
        result.addAll(plain);
        return result;
    }
}
