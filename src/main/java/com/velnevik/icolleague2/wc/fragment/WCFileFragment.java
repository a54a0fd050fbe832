/*
 * Shows a topic's attachments in a pull-to-refresh list, loaded page by page from the network, and
 * opens a tapped image, video or file. getDataList sends a request with the current page and
 * keyword, and passes page along as the callback argument. success clears the list when that page
 * was 1, appends items and advances page only when the response has items, and toggles the
 * empty-state text. Other files open from a local cache when a file of the expected size is there;
 * otherwise they are downloaded through ICResourceControl with this fragment as observer, and
 * notifyFinished opens the result.
 */
package com.velnevik.icolleague2.wc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.ICResourceControl;
import com.velnevik.icolleague2.utils.core.NetResourceObserver;
import com.velnevik.icolleague2.utils.core.ResourceMessageSubject;
import com.velnevik.icolleague2.utils.core.ResourceTask;
import com.velnevik.icolleague2.utils.core.ResourceTaskMethod;
import com.velnevik.icolleague2.utils.core.ResourceTaskResult;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCTopicFileListAdapter;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.WCGetTopicFileListRequest;
import com.velnevik.icolleague2.wcservice.response.WCTopicFileListResonse;
import com.velnevik.sdktools.util.JQFileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Response;

public class WCFileFragment extends BaseFragment implements NetWorkCallback,NetResourceObserver {
	private PullToRefreshListView mAllWcLv;
	private WCTopicFileListAdapter mAdapter;
	private List<AttachBean> dataList;
	private TextView mNodata;
	private EditText searchEt;
	/**
	 * Taken from the "topic" TopicBean argument; stays 0 when the fragment has no arguments.
	 */
	private int topicId;
	private String keyWord = "";
	/**
	 * The next page to request. success sets it to the page just answered, then increments it when
	 * items came back.
	 */
	private int page = 1;//默认请求第几页
	private int mPageSize = 20; //默认每页数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wc_topic_filelist,null);
		Bundle arg=getArguments();
		if(arg!=null){
			TopicBean topicBean=(TopicBean)arg.getSerializable("topic");
			// Integer.valueOf needs a numeric topicId string; the result is unboxed into the int
			// field.
			topicId=Integer.valueOf(topicBean.topicId);
		}
		initView(view);
		return view;
	}

	private void initView(View view) {
		try {
			// The search box comes from the host activity's layout, not this fragment's. If it is
			// absent or the lookup throws, searchEt stays null and getDataList skips keyword
			// checks.
			searchEt = ((EditText) getActivity().findViewById(R.id.search_et));
		} catch (Exception e) {
			e.printStackTrace();
		}


		mNodata = (TextView) view.findViewById(R.id.wc_topic_filelist_nodata_warning_tv);
		mAllWcLv = (PullToRefreshListView) view.findViewById(R.id.wc_topic_filelist_lv);
		// A transparent selector and zero divider height remove the default press highlight and
		// the divider lines.
		mAllWcLv.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
		mAllWcLv.getRefreshableView().setDividerHeight(0);

		dataList = new ArrayList<AttachBean>();
		mAdapter = new WCTopicFileListAdapter(getActivity(),dataList);
		mAllWcLv.setAdapter(mAdapter);

		mAllWcLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshDataList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up keeps the current page and loads the next one; pull-down restarts from
				// page 1.
				getDataList(true);
			}
		});
		// With both flags true, ImageLoader is paused while the list scrolls and while it flings.
		mAllWcLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mAllWcLv.setMode(PullToRefreshBase.Mode.BOTH);

		mAllWcLv.setForeRefresh(true);
		mAllWcLv.onRefreshComplete();
		// The first page is fetched with showWheel false, so no progress dialog appears on open.
		refreshDataList(false);
		mAllWcLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is one higher than the data index, so position 1 reads
				// dataList[0].
				final int index = position - 1;
				AttachBean item = dataList.get(index);
				// A missing name is replaced by the url plus ".mp4" before any branch uses it, so
				// the video player and the download path both get a non-empty name.
				if(TextUtils.isEmpty(item.name)){
					item.name = item.url+".mp4";
				}
				// Type "1" opens the photo viewer with a single full-size "org" URL at index 0.
				// Type "2" starts the video player with the attachment id. Any other type goes to
				// downloadFile.
				if( TextUtils.equals(item.type, "1") ) { //图片
					ArrayList<BasePhotoBean> urlList = new ArrayList<>();
					BasePhotoBean photoBean = new BasePhotoBean();
					photoBean.isNetResource = true;
					photoBean.userName = CacheUtil.getInstance().getChineseName();
					photoBean.userId = CacheUtil.getInstance().getUserId();
					photoBean.attachId = dataList.get(index).url;
					photoBean.url = ConfigUtil.getInst().getDownloadUrl(dataList.get(index).url, "org");
					urlList.add(photoBean);
					try {
						Intent photoviewIntent = new Intent();
						// The action is prefixed with the app's package name; if no activity
						// handles it, the exception is caught and only logged.
						photoviewIntent.setAction(getActivity().getPackageName()
								+ ".action.SCAN_PHOTO_ACTION");
						photoviewIntent.putExtra("image_index", 0);
						photoviewIntent.putExtra("image_urls", urlList);
						startActivity(photoviewIntent);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				} else if( TextUtils.equals(item.type, "2") ) {//视频
					try {
						Intent photoviewIntent = new Intent();
						photoviewIntent.setAction(getActivity().getPackageName()
								+ ".action.IC_VIDEO_PLAY_ACTION");
						photoviewIntent.putExtra("videoId", item.url);
						photoviewIntent.putExtra("videoName", item.name);
						photoviewIntent.putExtra("fileSize", item.size);
						startActivity(photoviewIntent);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}else{ //文件
					downloadFile(item.url,item.name,item.size,item.type);
				}
			}
		});

	}

	@Override
	public void changeRefreshData(){
		refreshDataList(true);
	}

	/**
	 * 刷新
	 */
	private void refreshDataList(boolean showWheel){
		// Resetting page makes success clear dataList before it adds the first page's items.
		page = 1;
		getDataList(showWheel);
	}

	/**
	 * 请求数据
	 * @param showWheel true为显示转圈
	 */
	private void getDataList(final boolean showWheel) {
		// When offline, a toast is shown and the refresh indicator is stopped on the UI thread, so
		// the pull gesture does not keep spinning.
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			DialogUtil.showCustomToast(getActivity(), getResources().getString(R.string.base_toast_check_network),
					Gravity.CENTER);
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run(){
					mAllWcLv.onRefreshComplete();
				}
			});
			return;
		}
		// If the search text differs from the last keyword, the new keyword is stored and the load
		// restarts from page 1. The nested call then sees equal keywords and goes on to send. E.g.
		// on a pull-up after the text changed from "" to "plan", page resets to 1 and the list is
		// replaced rather than appended.
		if(searchEt!=null){
			String tempKeyWord = searchEt.getText().toString();
			if(!TextUtils.equals(tempKeyWord,keyWord)){
				keyWord = tempKeyWord;
				refreshDataList(showWheel);
				return;
			}
		}

		if(showWheel)
			DialogUtil.getInstance().showProgressDialog(getActivity());

		// page is passed as the extra argument so the callback knows which page the response
		// answers.
		ICWCNetWork.getInstance().sendRequest(new WCGetTopicFileListRequest(topicId,page,mPageSize,keyWord), this, page);
	}

	@Override
	public void success(final String responseString, final Response response, final Object... args) {
		// The callback can arrive after the fragment is detached; getActivity() is null then and
		// the result is dropped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				WCTopicFileListResonse resonse;
				// An empty body returns before onRefreshComplete, so the refresh indicator is left
				// as it is; the progress dialog was already cancelled above.
				if (TextUtils.isEmpty(responseString)) {
					return;
				}
				try {
					mAllWcLv.onRefreshComplete();
					if (response != null && response.request() != null) {
						// Only responses tagged WCGetTopicFileListRequest are processed; any other
						// response only stops the refresh indicator.
						switch (response.request().tag().toString()) {
							case "WCGetTopicFileListRequest":

								resonse = new Gson().fromJson(responseString, WCTopicFileListResonse.class);
								try {
									// args[0] is the page sent with the request. If it is missing
									// or not an Integer, the current page is kept.
									page = (Integer) args[0];
								}catch (Exception e){
								}
								// Only code "1000" updates the list; other codes leave the data
								// and the empty-state text as they were.
								if (resonse != null
										&& TextUtils.equals("1000", resonse.code)) {
									// E.g. page 1 returning 20 items clears the list, fills 20 and
									// sets page to 2. A later page that returns nothing leaves
									// page unchanged, so the next pull-up asks for the same page
									// again.
									if(page==1){
										dataList.clear();
										mAdapter.setData(dataList);
									}
									//add到数组
									if(resonse.data!=null&&resonse.data.size()>0) {
										dataList.addAll(resonse.data);
										mAdapter.setData(dataList);
										page++;
									}
								    if (dataList.size() == 0) {
										mNodata.setVisibility(View.VISIBLE);
								    } else {
                                        mNodata.setVisibility(View.GONE);
								    }
								}
								break;
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void fail(final int errorCode, final String message, final Object... args) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAllWcLv.onRefreshComplete();
				DialogUtil.getInstance().cancelProgressDialog();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Detaches from NetWorkObserver and drops the view, adapter and data references before the
		// fragment goes away.
		NetWorkObserver.getInstance().removeObserver(this, WCFileFragment.class);
		mAllWcLv = null;
		mAdapter = null;
		dataList = null;
		mNodata = null;
		super.onDestroy();
	}

	private void downloadFile(String url,String fileName,long fileSize,String mimeType){
		String basePath = FilePathUtil.getInstance().getWCFilePath();
		// fileName comes from the list item and is appended directly to the base path.
		File cacheFile = new File(basePath + fileName);
		// Names that resolve outside the download folder, such as "../x.pdf", are rejected before
		// anything is read or written.
		if (!isInsideFolder(basePath, cacheFile)) {
			return;
		}
		// A cached file is reused only when its byte length equals the expected size, so a partial
		// or changed file is downloaded again.
		if (cacheFile.exists() && cacheFile.length() == fileSize) { // 如果已经缓存到本地了
			JQBaseOpenFileUtil.openFileByJQReader(getContext(), cacheFile.getAbsolutePath(),
					JQFileUtil.getFileName(cacheFile.getAbsolutePath()), true);
			return;
		}
		// 下载文件
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			final ResourceTask task = new ResourceTask();
			task.setAdded(new Date());
			// Random message and temp-attachment ids give each download its own task identity
			// under the fixed "wc" chat id, which the cancel listener uses to remove the observer.
			task.setMessageId(UUID.randomUUID().toString());
			task.setChatId("wc");
			task.setTempAttachId(UUID.randomUUID().toString());
			task.setSourceFilePath(cacheFile.getAbsolutePath());
			task.setMethod(ResourceTaskMethod.DOWNLOAD);
			task.setUrl(ConfigUtil.getInst().getDownloadUrl(url));
			task.setMimeType(AttachmmentType.APPLICATION);
			// This fragment is set as the observer before the download starts, so notifyFinished
			// is called on it.
			ICResourceControl.getInstance().setNetResourceObserver(this);
			ICResourceControl.getInstance().stop();
			DialogUtil.getInstance().showProgressDialog(getActivity());
			// Cancelling the progress dialog removes the "wc" observer from
			// ResourceMessageSubject; notifyFinished later resets this listener to null.
			DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					ResourceMessageSubject.getInstance().removeObserver("wc");
				}
			});
			ICResourceControl.getInstance().download("wc", task);
		} else {
			Toast.makeText(getActivity(), R.string.base_toast_check_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The base directory is the parent of basePath+"x": "/sd/wc/" gives "/sd/wc". Canonical paths
	 * resolve "..", so "/sd/wc/../x.pdf" becomes "/sd/x.pdf" and fails the "/sd/wc/" prefix. The
	 * trailing separator keeps "/sd/wcx/f" from matching "/sd/wc". An IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String basePath, File file) {
		try {
			File baseDir = new File(basePath + "x").getAbsoluteFile().getParentFile();
			String base = baseDir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void notifyProgress(ResourceTask resourceTask, float progress) {

	}

	@Override
	public void notifyFinished(final ResourceTask resourceTask) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() {
	     	   final ResourceTaskMethod method = resourceTask.getMethod();
	 		   ResourceTaskResult result = resourceTask.getResult();
	 		   DialogUtil.getInstance().cancelProgressDialog();
	 		   // On a successful download, the file at the task's source path is opened. On
	 		   // failure, the dialog is dismissed and the cancel listener cleared, and no message
	 		   // is shown.
	 		   if (result.isResult()) {
	 				if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
	 					DialogUtil.getInstance().setOnCancelListener(null);
	 					File file = new File(resourceTask.getSourceFilePath());
	 					JQBaseOpenFileUtil.openFileByJQReader(getContext(), file.getAbsolutePath(),
								JQFileUtil.getFileName(file.getAbsolutePath()), true);
	 				}
	 		   } else {
	 			   	DialogUtil.getInstance().setOnCancelListener(null);
				 	DialogUtil.getInstance().cancelProgressDialog();
	 		   }
	        }  
	    });  
		
	}
	

}
