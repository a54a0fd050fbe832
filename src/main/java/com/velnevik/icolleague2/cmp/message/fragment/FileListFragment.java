/*
 * Builds a selectable, grouped file list. onCreateView inflates the layout and binds the views,
 * then initData loads data on a background thread. The data is either local files or app files,
 * chosen by the inherited fromType. refreshView then moves to the UI thread and copies the
 * inherited groups and childs into mGroups and mChilds with duplicate group names removed. It also
 * installs the adapter and shows the warning layout when there are no groups. Tapping a child
 * toggles that file's selected flag and reports the change to the hosting
 * MessageChoseFileActivity.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.adapter.AppFileListAdapter;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FileListFragment extends BaseFileListFragment {
    /**
     * Group names in display order, with no duplicates; each name's position is the string key of
     * its files in mChilds.
     */
    public ArrayList<String> mGroups=new ArrayList<>();
    /**
     * Files per group, keyed by the group's index in mGroups written as a string ("0", "1", ...),
     * which is the key format the click handler looks up.
     */
    public HashMap<String,ArrayList<FileInfoBean>> mChilds=new HashMap<String,ArrayList<FileInfoBean>>();
    private AppFileListAdapter mAppFileListAdapter;
    private RelativeLayout mFileWarningLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_file_list, container, false);
        findViews(rootView);
        initData();
        return rootView;
    }

    private void findViews(View view){
        expandableListView=(ExpandableListView)view.findViewById(R.id.file_list_lv);
        mFileWarningLayout = (RelativeLayout)view.findViewById(R.id.file_warning_layout);
    }

    private void initData(){
        // Loading runs off the UI thread; refreshView afterwards hands the result back to the UI
        // thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The fragment may already be detached by the time the thread runs, in which case
                // nothing is loaded or shown.
                if(getActivity()!=null) {

                    if (TextUtils.equals(fromType, "local")){
                        initLocalFileData();
                    } else {
                        initAppFileData();
                    }
                    refreshView();
                }
            }
        }.start();

    }

    private void refreshView(){
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both collections are cleared first, so each refresh rebuilds them from
                    // scratch.
                    mChilds.clear();
                    mGroups.clear();
                    if (groups != null) {
                        for (int i = 0; i < groups.size(); i++) {
                            // Only the first occurrence of a group name is kept, and its files are
                            // stored under its new index. For example, groups [A, B, A] with
                            // childs keys "0", "1", "2" give mGroups [A, B], with "0" mapped to
                            // childs "0" and "1" mapped to childs "1"; the files under childs "2"
                            // are not shown.
                            if (!mGroups.contains(groups.get(i))) {
                                mGroups.add(groups.get(i));
                                mChilds.put((mGroups.size() - 1) + "", childs.get(i + ""));
                            }
                        }
                    }

                    mAppFileListAdapter = new AppFileListAdapter(getActivity(), mGroups, mChilds, fileType);
                    expandableListView.setAdapter(mAppFileListAdapter);
                    // With no groups at all, the warning layout is shown in place of the empty
                    // list.
                    if (mGroups.size() > 0) {
                        mFileWarningLayout.setVisibility(View.GONE);

                    } else {
                        mFileWarningLayout.setVisibility(View.VISIBLE);
                    }

                    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            if (parent.isGroupExpanded(groupPosition)) {
                                parent.collapseGroup(groupPosition);
                            } else {
                                parent.expandGroup(groupPosition);
                            }
                            // Returning true marks the group click as handled, so expanding and
                            // collapsing happen only through the toggle above.
                            return true;
                        }
                    });
                    expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            // Flips the tapped file's selected flag, then passes the file and its
                            // new state to the host activity. The cast means this fragment must
                            // live inside a MessageChoseFileActivity. The adapter is then notified
                            // so the new selection state is redrawn.
                            mChilds.get(groupPosition + "").get(childPosition).selected = (!mChilds.get(groupPosition + "").get(childPosition).selected);
                            ((MessageChoseFileActivity) getActivity()).choiceFile(mChilds.get(groupPosition + "").get(childPosition), mChilds.get(groupPosition + "").get(childPosition).selected);
                            mAppFileListAdapter.notifyDataSetChanged();

                            return false;
                        }
                    });
                }
            });
        }
    }
}
