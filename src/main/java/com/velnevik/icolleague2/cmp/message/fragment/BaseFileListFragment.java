/*
 * Builds the data behind an expandable file list: groups holds group titles in display order and
 * childs maps each group's index, written as a decimal string, to that group's entries.
 * initAppFileData fills them by scanning the app's root folder, grouping files by the
 * DateUtil.getRecentFormatTime label of their modification time or, for documents, by document
 * kind. initLocalFileData fills them from media-store queries through initLocalFile or
 * initLocatAllApk. Both loaders read fileType, which onCreate takes from the arguments, so they
 * must run after it. For "image" each group's list holds one wrapper FileInfoBean whose own childs
 * list carries the files; other types list the files directly.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MediaStoreDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileManagerListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BaseFileListFragment extends BaseFragment {
    public ExpandableListView expandableListView;
    public String fileType;
    public String fromType;
    /**
     * Group titles in display order; a title's position is also its key in childs, so the two must
     * always be changed together.
     */
    public ArrayList<String> groups = new ArrayList<>();
    /**
     * Keyed by group index as text ("0", "1", ...), not by title; each new list is put under
     * groups.size() just before its title is appended, which keeps key and position equal.
     */
    public HashMap<String,ArrayList<FileInfoBean>> childs = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fileType stays null, and a switch on a null String throws; both
        // loaders catch that and produce no new data.
        if (getArguments() != null) {
            fileType = getArguments().getString("fileType");
            fromType = getArguments().getString("fromType");
        }
    }

    /***
     * 初始化APP文件数据
     *
     */
    public void initAppFileData(){
        // Rebuilds groups and childs from the paths found under the root path, keeping only files
        // whose extension fits fileType, then groups them newest first. Any exception is swallowed
        // and ends the method with groups and childs in whatever state they had reached.
        try {
            ArrayList<String> list = new ArrayList<>();
            List<String> camerapaths = FileUtil.getFilesPaths(list, FilePathUtil.getInstance().getRootPath());
            List<FileInfoBean> allList = new ArrayList<>();
            // An empty scan clears the previous groups before returning.
            if (camerapaths == null || camerapaths.size() <= 0) { groups.clear(); childs.clear(); return; }
            Iterator<String> iterator = camerapaths.iterator();
            while (iterator.hasNext()) {
                String filePath = iterator.next();
                File childFile = new File(filePath);
                FileInfoBean fileInfoBean = new FileInfoBean();
                fileInfoBean.fileName = childFile.getName();
                fileInfoBean.filePath = childFile.getPath();
                fileInfoBean.fileSize = childFile.length();
                fileInfoBean.fileFormatSize = FileUtil.getFolderSize(childFile.length());
                fileInfoBean.fileLastEditTime = childFile.lastModified();
                fileInfoBean.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(childFile.lastModified());
                // groupTitle defaults to the recency label of the modification time; only the
                // "file" case below replaces it with a document kind.
                fileInfoBean.groupTitle = DateUtil.getRecentFormatTime(childFile.lastModified());
                fileInfoBean.fileExt = FileUtil.getExtentionName(filePath);
                // Each continue below moves on to the next path rather than leaving the switch, so
                // a rejected file is never added; a fileType matching no case adds nothing and
                // leaves both lists empty after the clear below.
                switch (fileType){//筛选不同类型文件
                    case "image"://图片
                        // Image extensions are compared case-sensitively, so "photo.JPG" is
                        // dropped here, while the other cases use equalsIgnoreCase.
                        if(!TextUtils.equals(fileInfoBean.fileExt, ".png")&&!TextUtils.equals(fileInfoBean.fileExt, ".jpg")&&!TextUtils.equals(fileInfoBean.fileExt, ".jpeg")&&!TextUtils.equals(fileInfoBean.fileExt, ".bmp")) continue;
                        allList.add(fileInfoBean);
                        break;
                    case "video"://视频
                        if (!fileInfoBean.fileExt.equalsIgnoreCase(".mp3")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".wav")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".3gp")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".avi")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".mp4")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".flv")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".mrvb")) continue;
                        allList.add(fileInfoBean);
                        break;
                    case "file"://文档
                        if (!fileInfoBean.fileExt.equalsIgnoreCase(".doc")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".docx")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".txt")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".pdf")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".ppt")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".pptx")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".xls")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".xlsx")) continue;

                        // This switch is case-sensitive although the filter above is not:
                        // "Report.DOCX" passes the filter, matches no case and keeps its recency
                        // groupTitle.
                        switch (fileInfoBean.fileExt){
                            case ".doc":
                            case ".docx":
                                fileInfoBean.groupTitle = "Word";
                                break;
                            case ".txt":
                                fileInfoBean.groupTitle = "Text";
                                break;
                            case ".pdf":
                                fileInfoBean.groupTitle = "PDF";
                                break;
                            case ".ppt":
                            case ".pptx":
                                fileInfoBean.groupTitle = "PPT";
                                break;
                            case ".xls":
                            case ".xlsx":
                                fileInfoBean.groupTitle = "Excel";
                                break;
                        }
                        allList.add(fileInfoBean);
                        break;
                    case "other"://其他
                        if (!fileInfoBean.fileExt.equalsIgnoreCase(".zip")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".rar")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".log")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".htm")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".html")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".exe")&&
                                !fileInfoBean.fileExt.equalsIgnoreCase(".apk")) continue;
                        allList.add(fileInfoBean);
                        break;
                    case "all"://全部，排除无扩展名文件和图片
                        if(TextUtils.isEmpty(fileInfoBean.fileExt)) continue;
                        // Only lowercase image extensions are excluded, so "a.PNG" still appears
                        // under "all".
                        if(TextUtils.equals(fileInfoBean.fileExt, ".png")||TextUtils.equals(fileInfoBean.fileExt, ".jpg")||TextUtils.equals(fileInfoBean.fileExt, ".jpeg")||TextUtils.equals(fileInfoBean.fileExt, ".bmp")) continue;
                        allList.add(fileInfoBean);
                        break;
                }

            }
            // Clearing happens only after the scan, so a scan that throws earlier leaves the
            // previous groups in place.
            groups.clear();
            childs.clear();
            if(allList.size()>0){
                // Image grouping below merges only consecutive entries with the same title. Sorting
                // newest first keeps each recency title together. Other types add each entry to
                // the group already holding its title.
                Collections.sort(allList, new SortByTime());//最新日期文件在前
                // For "image" each childs value is a one-element list whose wrapper bean gathers
                // all of the group's files in its own childs list.
                if(TextUtils.equals(fileType , "image")){
                    groups.add(allList.get(0).groupTitle);
                    ArrayList<FileInfoBean> firstItem = new ArrayList();
                    FileInfoBean firstChild = new FileInfoBean();
                    ArrayList<FileInfoBean> firstChilds = new ArrayList();
                    firstChilds.add(allList.get(0));
                    firstChild.childs = firstChilds;
                    firstItem.add(firstChild);
                    childs.put("0",firstItem);
                    String lastTime  = groups.get(0);//最近访问最新数据分组
                    // lastTime holds the title of the newest group; with entries sorted by time,
                    // each entry either joins that group or starts the next one.
                    for(int i=1;i<allList.size();i++){
                        if(TextUtils.equals(allList.get(i).groupTitle , lastTime)){
                            childs.get(groups.indexOf(lastTime)+"").get(0).childs.add(allList.get(i));
                        }else {
                            FileInfoBean fileInfoBean1 = new FileInfoBean();
                            ArrayList<FileInfoBean> recentsList = new ArrayList();
                            recentsList.add(allList.get(i));
                            fileInfoBean1.childs = recentsList;
                            ArrayList<FileInfoBean> recentsItemList = new ArrayList();
                            recentsItemList.add(fileInfoBean1);
                            // The key is taken before the title is added: with two groups present,
                            // the new list is stored under "2" and its title then lands at index
                            // 2.
                            childs.put(groups.size()+"",recentsItemList);
                            groups.add(allList.get(i).groupTitle);
                            lastTime = allList.get(i).groupTitle;
                        }
                    }
                }else {
                    groups.add(allList.get(0).groupTitle);
                    ArrayList<FileInfoBean> fileList = new ArrayList();
                    fileList.add(allList.get(0));
                    childs.put("0",fileList);
                    String lastTime  = groups.get(0);//最近访问最新数据分组
                    // Trace for "file" with a.docx newest, then b.pdf, then c.doc: groups becomes
                    // [Word, PDF], childs "0" holds a and c, and "1" holds b.
                    for(int i=1;i<allList.size();i++){
                        if(groups.contains(allList.get(i).groupTitle)){
                            // The group already holding this title takes the file.
                            childs.get(groups.indexOf(allList.get(i).groupTitle)+"").add(allList.get(i));
                        }else {
                            ArrayList<FileInfoBean> fileList1 = new ArrayList();
                            fileList1.add(allList.get(i));
                            childs.put(groups.size()+"",fileList1);
                            groups.add(allList.get(i).groupTitle);
                            lastTime = allList.get(i).groupTitle;
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /***
     * 加载本地媒体库数据
     *
     */
    public void initLocalFileData() {
        // Clears both collections first, then fills them from the media-store query chosen by
        // fileType; "apk" is handled only here and "all" only in initAppFileData, so any other
        // value leaves the lists empty.
        try {
            groups.clear();
            childs.clear();
            switch (fileType) {
                case "image"://图片
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllPicFile(), fileType);
                    break;
                case "video"://视频
                    // Video and music results land in the same groups, because initLocalFile
                    // appends to an existing group with a matching title instead of adding a
                    // second one.
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllVideoFile(), fileType);
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllMusicFile(), fileType);
                    break;
                case "file"://文档
                    initLocalFile(MediaStoreDBUtil.getInstance().queryAllDocFile(), fileType);
                    break;
                case "other"://其他
                    initLocalFile(MediaStoreDBUtil.getInstance().queryOtherFile(), fileType);
                    break;
                case "apk":
                    initLocatAllApk();
                    break;
            }
        }catch (Exception e){

        }
    }

    /*****
     * 加载手机文件库Apk文件
     */
    private void initLocatAllApk(){
        // Splits each APK path that is still a regular file into installed and not-installed
        // lists, as PackageUtils.isInstalledByApkFilePath decides, and adds one group for each
        // list that is not empty.
        try {
            List<String> apkPaths = MediaStoreDBUtil.getInstance().queryAllApkFile();
            // A null query result returns with the groups the caller already cleared, so nothing
            // is shown.
            if(apkPaths==null)return;
            ArrayList<FileInfoBean> apkList = new ArrayList<>();
            ArrayList<FileInfoBean> noApkList = new ArrayList<>();
            for(int i =0;i<apkPaths.size();i++){
                String apkPath = apkPaths.get(i);
                File apkFile = new File(apkPath);
                if(!apkFile.isFile())continue;
                FileInfoBean fileInfoBean = new FileInfoBean();
                fileInfoBean.fileName = apkFile.getName();
                fileInfoBean.filePath = apkFile.getPath();
                fileInfoBean.fileSize = apkFile.length();
                fileInfoBean.fileFormatSize = FileUtil.getFolderSize(apkFile.length());
                fileInfoBean.fileLastEditTime = apkFile.lastModified();
                fileInfoBean.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(apkFile.lastModified());
                fileInfoBean.groupTitle = DateUtil.getRecentFormatTime(apkFile.lastModified());
                fileInfoBean.fileExt = FileUtil.getExtentionName(apkPath);
                if(PackageUtils.isInstalledByApkFilePath(getContext(),apkPath)){
                    apkList.add(fileInfoBean);
                }else {
                    noApkList.add(fileInfoBean);
                }
            }
            if(apkList.size()>0){
               groups.add(getString(R.string.base_label_has_install));
               // When present, the installed group is always first, so its key is "0".
               childs.put("0",apkList) ;
            }
            if(noApkList.size()>0){
                groups.add(getString(R.string.base_label_has_unstall));
                // The key follows the group's real position: "1" after an installed group, or "0"
                // when no installed APK was found.
                childs.put((groups.size()-1)+"",noApkList) ;
            }
        }catch (Exception e){

        }
    }
    /**
     * Converts one media-store result into FileInfoBean groups and merges them into groups and
     * childs without clearing them, so repeated calls add up. Group i of getGroupList takes its
     * items from getListHashMap under the integer key i, and paths that are no longer regular
     * files are skipped.
     */
    private void initLocalFile(FileManagerListVo result,String fileType){
        if(result==null)return;
        try {
            final ArrayList<FileListGroupUiVo> groupList = result.getGroupList();//listView父布局集合数据
            final HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap = result.getListHashMap();
            if(groupList!=null){
                for(int i =0;i<groupList.size();i++){
                    ArrayList<FileListItemUiVo> listItemUiVos = listHashMap.get(i);
                    ArrayList<FileInfoBean> items = new ArrayList<>();
                    if(listItemUiVos!=null){
                        for(int j = 0;j<listItemUiVos.size();j++){
                            FileInfoBean fileInfoBean = new FileInfoBean();
                            fileInfoBean.fileLastEditTime = listItemUiVos.get(j).getEditTime();
                            fileInfoBean.filePath = listItemUiVos.get(j).getFilePath();
                            File childFile = new File(fileInfoBean.filePath);
                            // Checking isFile before reading size and time skips entries whose
                            // path no longer names a regular file; the edit time set above is then
                            // replaced by the file's own lastModified.
                            if(!childFile.isFile())continue;
                            fileInfoBean.fileName = childFile.getName();
                            fileInfoBean.fileSize = childFile.length();
                            fileInfoBean.fileFormatSize = FileUtil.getFolderSize(childFile.length());
                            fileInfoBean.fileLastEditTime = childFile.lastModified();
                            fileInfoBean.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(childFile.lastModified());
                            fileInfoBean.groupTitle = DateUtil.getRecentFormatTime(childFile.lastModified());
                            fileInfoBean.fileExt = FileUtil.getExtentionName(fileInfoBean.filePath);
                            items.add(fileInfoBean);
                        }
                    }
                    // The title decides merging, so two query groups with the same name end up in
                    // one list group.
                    String title = groupList.get(i).getGroupName();
                    if(TextUtils.equals(fileType, "image")){//区分图片Group数据
                        // A slash is appended to the group path before comparing, so it matches a
                        // camera or image path stored with a trailing slash; a match replaces the
                        // folder name with a fixed localized title.
                        if(TextUtils.equals(groupList.get(i).getGroupPath()+"/", FilePathUtil.getInstance().getCameraPath())){//区分相机图片
                            title = getString(R.string.base_label_camera_image);
                        }else if(TextUtils.equals(groupList.get(i).getGroupPath()+"/",FilePathUtil.getInstance().getImagePath())){//区分应用下载的图片
                            title = getString(R.string.base_label_has_download_file);
                        }
                    }
                    // The parameter is tested above and the field here; the callers in this class
                    // pass the field, so both give the same answer.
                    if(TextUtils.equals(this.fileType , "image")){//图片Grid适配器
                        // An existing image group gets the new items appended to its single
                        // wrapper bean rather than as an extra wrapper.
                        if(groups.contains(title)){
                            childs.get((groups.indexOf(title))+"").get(0).childs.addAll(items);
                        }else {
                            ArrayList<FileInfoBean> items1 = new ArrayList();//头item
                            FileInfoBean fileInfoBean = new FileInfoBean();
                            fileInfoBean.childs = items;
                            items1.add(fileInfoBean);
                            // A group is created even when items is empty because every file in it
                            // was skipped, so an empty group can still appear.
                            childs.put(groups.size()+"",items1);
                            groups.add(title);
                        }
                    }else {
                        if(groups.contains(title)){
                            childs.get(groups.indexOf(title)+"").addAll(items);
                        }else {
                            // The items list itself becomes the group's list, so later merges
                            // under this title append to it.
                            childs.put(groups.size()+"",items);
                            groups.add(title);
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /***
     * 自定义比较器，时间倒序排列
     */
    public static class SortByTime implements Comparator<FileInfoBean> {

        @Override
        public int compare(FileInfoBean o1, FileInfoBean o2) {
            // Swapping the arguments sorts newest first: with o1 at time 100 and o2 at 200 this
            // returns 1, so o2 goes first; Long.compare avoids the overflow that subtracting two
            // longs could hit.
            return Long.compare(o2.fileLastEditTime, o1.fileLastEditTime);
        }

    }
}
