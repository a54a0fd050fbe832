/*
 * Shows the company contact directory as a drill-down: a horizontal breadcrumb of visited
 * departments sits above a pull-to-refresh list of the current department's sub-departments and
 * users. getContactData sends a request tagged with id, name and an increasing requestCode. A
 * success whose tag still matches is parsed on a worker thread by parserCompanyData, which then
 * hands a CompanyListBean to refreshView. refreshView runs on the UI thread, appends the bean to
 * the breadcrumb and shows its rows. Row clicks drill into departments or pass users to
 * mFragmentCallback, and a local broadcast updates a listed user's contact status in place.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CompanyContactsAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CompanyHeaderAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.CompanyListBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.CompanyRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.response.CompanyDataResponse;
import com.velnevik.icolleague2.cmp.mycontacts.view.ContactOperateLayout;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 公司列表
 * 
 */
public class CompanyFragment extends BaseContactFragment{
    private CompanyHeaderAdapter mCompanyHeaderAdapter;
    /**
     * Breadcrumb path from the company root to the department on screen; the same list instance is
     * given to mCompanyHeaderAdapter, so changing it and calling notifyDataSetChanged redraws the
     * header.
     */
    private List<CompanyListBean> allDeptList = new ArrayList<CompanyListBean>();
    private HorizontalListView mHeaderListView;
    private PullToRefreshListView mListview;
    /**
     * Rows of the department on screen, departments first, then users; refreshView replaces it
     * with the datas of the newest breadcrumb entry.
     */
    private List<ContactBean> mDataList = new ArrayList<ContactBean>();
    private CompanyContactsAdapter contactAdapter;
    /**
     * Department last opened from a row or the breadcrumb; refreshData reloads it instead of the
     * company root when it is set.
     */
    private ContactBean companyDataBean;
    private Map<String, String> selectedMap = new HashMap<String, String>();
    
    /**
     * Incremented on every request and sent along with it, so only the response to the newest
     * request is applied.
     */
    private int requestCode = 0;
    private Thread mThread;
    private RelativeLayout mOperateLayout;
	private ContactOperateLayout mContactOperateLayout;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化类型
		contactType = getArguments().getInt("CONTACT_TYPE");
		//注册更新联系人广播
		updateContactListReceiver = new UpdateContactListReceiver(this);
		// Unregistered in onDestroy; registering here rather than in onCreateView keeps one
		// receiver for the fragment's whole life.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateContactListReceiver, new IntentFilter(Constants.getContactsStatusUpdateAction(getActivity())));
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_contact, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
            // When isShow is true, data loads as soon as views exist; otherwise loading waits for
            // setIsCurrentFragment.
            if(isShow){
                refreshData();
            }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(mOperateLayout != null){
			mOperateLayout.setVisibility(View.GONE);
		}
    }
    
    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
    	this.isCurrentFragment = isCurrentFragment;
    	if(mOperateLayout != null){
    		mOperateLayout.setVisibility(View.GONE);
    	}
    	// Loads the company root only while the breadcrumb is empty, so switching back to this tab
    	// keeps the department already being browsed.
    	if(isCurrentFragment){
        	//当没有数据的时候加载通讯录
        	if(allDeptList == null || allDeptList.size() == 0){
        		mStartTime = System.currentTimeMillis();
        		getContactData(InitConfig.getInstance().companyId,InitConfig.getInstance().companyName);
        	}
        }
    }
    
    public void refreshData() {
    	String id = InitConfig.getInstance().companyId;
        String name = InitConfig.getInstance().companyName;
        if(companyDataBean != null) {
            id = companyDataBean.deptId;
            name = companyDataBean.deptName;
        }
        getContactData(id,name);
    }
    
    private void findViews(View view) {
    	mOperateLayout = (RelativeLayout) view.findViewById(R.id.operateLayout);
        mHeaderListView = (HorizontalListView)view.findViewById(R.id.header_listview);
        mCompanyHeaderAdapter = new CompanyHeaderAdapter(getActivity(), allDeptList);
        mHeaderListView.setAdapter(mCompanyHeaderAdapter);


        mListview = (PullToRefreshListView)view.findViewById(R.id.listview);
        mListview.getRefreshableView().setDividerHeight(0);
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
        contactAdapter = new CompanyContactsAdapter(getActivity());
        contactAdapter.setIsEmail(isEmail);
        mListview.setAdapter(contactAdapter);
        contactAdapter.setShowEmailLabel(showEmailLabel);
        contactAdapter.setItemOperateListener(mAdapterOnItemOperte);

        // The list's positions include one leading row, so position 1 maps to mDataList index 0.
        mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				companyDataBean = mDataList.get(position - 1);
				// Departments are fetched and pushed onto the breadcrumb; users are only reported
				// to the host when it exists and email labels are off.
				if(companyDataBean.isDept){ //部门
				    getContactData(companyDataBean.deptId,companyDataBean.deptName);
				}else{//用户
					if(!showEmailLabel && mFragmentCallback != null){
		    			ContactVo contact = new ContactVo();
						contact.setContactId(companyDataBean.userId);
						contact.setContactName(companyDataBean.userName);
						contact.setContactCode(companyDataBean.userCode);
						contact.setDepartmentId(companyDataBean.deptId);
						contact.email = companyDataBean.email;
		        	    mFragmentCallback.onFragmentOperate("1", contact);
		        	}
				}
			}
		});
        
        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View currentView, int position, long id) {
			    CompanyListBean model = allDeptList.get(position);
			    try {
			        model = allDeptList.get(position);
			        // Drops the clicked entry and everything after it; refreshView then re-adds
			        // the clicked entry. For example, with [Company, Sales, East], tapping Sales
			        // (position 1) leaves [Company], and refreshView makes it [Company, Sales]
			        // using Sales' cached rows, with no network call.
			        allDeptList.subList(position, allDeptList.size()).clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			    companyDataBean = new ContactBean();
			    companyDataBean.deptId = model.id;
			    companyDataBean.deptName = model.title;
			    // Passes true as success because the rows come from the cached model rather than a
			    // response.
			    refreshView(true,model.title, model);
			}
		});
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.base_choice_footer_layout, null);
        footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
        mListview.getRefreshableView().addFooterView(footerView);
    }
    
    @Override
    public void setSelectedMap(Map<String, String> map) {
    	this.selectedMap = map;
        // The adapter does not exist before findViews runs; refreshView applies the map again
        // after each data change.
        if(contactAdapter != null) {
            contactAdapter.setSelectedMap(selectedMap);
        }
	}
    
    private void getContactData(final String id,final String name) {
        requestCode = requestCode+1;
        // Asks the HTTP client to cancel pending requests to the online contact list URL before
        // sending the new one.
        ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getOnlineContactList());
        NetWork.getInstance().sendRequest(new CompanyRequst(id), new NetWorkCallback() {

        	@Override
        	public void success(String response, Response rawResponse, Object... params) {
        		LogUtil.getInstance().printICLog(LogLevel.INFO, "time = " + (System.currentTimeMillis() - mStartTime));
        		if (getActivity() == null) {
        			return;
        		}
        		if (!TextUtils.isEmpty(response)) {
        			int code = 0;
        			// The values passed after the callback (id, name, requestCode) are read back
        			// from params in that order. A missing tag leaves code at 0, which never
        			// matches because requestCode is at least 1 by then.
        			if (params != null && params.length > 2) {
        				code = (Integer) params[2];
        			}
        			// Drops stale replies: if dept A was sent as 3 and dept B as 4, A's late reply
        			// carries 3 and is ignored. The refresh indicator is still stopped below.
        			if (code == requestCode) {
        				parserCompanyData(response,params);
        			}
        			LogUtil.getInstance().printICLog(LogLevel.INFO, "time = " + (System.currentTimeMillis() - mStartTime));
        		}

        		getActivity().runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				mListview.onRefreshComplete();
        			}
        		});

        	}

            @Override
            public void fail(int code, String msg, Object... params) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        }, id,name,requestCode );
    }
    
    private void parserCompanyData(final String response, final Object... params){
        // Gson parsing and list building run off the UI thread; refreshView posts the result back
        // because views may only be changed on the UI thread.
        mThread = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    String id ="";
                    String title = "";
                    // params[0] and params[1] are the id and name sent with the request and become
                    // the new breadcrumb entry's id and title.
                    if(params != null && params.length > 1) {
                        id = (String) params[0];
                        title = (String) params[1];
                    }
                    int total = 0;
                    CompanyListBean companyModel = new CompanyListBean();
                    companyModel.title = title;
                    companyModel.id = id;
                    List<ContactBean> totalDataList = new ArrayList<ContactBean>();
                    CompanyDataResponse entity = null;
                    Gson gson = new Gson();
                    entity = gson.fromJson(response, CompanyDataResponse.class);
                    boolean success = entity.success;
                    List<ContactBean> deptList =  entity.data.deptList;
                    if(deptList != null && deptList.size() > 0) {
                        for (ContactBean deptModel : deptList) {
                            // total counts each department's memberSize plus the direct users. For
                            // example, departments of 5 and 3 members plus 2 users give 10.
                            total = total + deptModel.memberSize;
                            // Marks departments so row clicks drill into them instead of treating
                            // them as users.
                            deptModel.isDept = true;
                        }
                        totalDataList.addAll(deptList);
                    }
                    List<ContactBean> userList =  entity.data.userList;
                    if(userList != null && userList.size() > 0) {
                        total = total + userList.size();
                        totalDataList.addAll(userList);
                    }
                    companyModel.datas = totalDataList;
                    companyModel.total = total;
                    refreshView(success,title, companyModel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        mThread.start();
    }
    
    private void refreshView(final boolean success, final String title, final CompanyListBean model) {
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!success) return;

					// Reaching the root by its company name restarts the breadcrumb, so loading
					// the root twice does not stack two root entries.
					if(TextUtils.equals(title, InitConfig.getInstance().companyName)) {
						allDeptList.clear();
					}

					// An entry already present (by CompanyListBean equality) is moved to the end
					// rather than duplicated.
					if(allDeptList.contains(model)) {
						allDeptList.remove(model);
					}
					allDeptList.add(model);
					mDataList = model.datas;

					if (mHeaderListView != null) {
						mCompanyHeaderAdapter.notifyDataSetChanged();
						// Scrolls the header so the newest, deepest entry is visible.
						mHeaderListView.setSelection(allDeptList.size() - 1);
					}

					contactAdapter.setData(mDataList);
					// Returns the list to its top row whenever another department is shown.
					mListview.getRefreshableView().setSelection(0);
					if(selectedMap != null && selectedMap.size() > 0) {
						contactAdapter.setSelectedMap(selectedMap);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateContactListReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateContactListReceiver);
		}
	}
	

	private UpdateContactListReceiver updateContactListReceiver;
	
	/**
	 * 更新联系人广播
	 * 
	 */
	public static class UpdateContactListReceiver extends BroadcastReceiver{

		/**
		 * A weak reference so a registered receiver does not keep a destroyed fragment alive; a
		 * cleared reference throws, and the exception is caught and printed below.
		 */
		private final WeakReference<CompanyFragment> mFragment;
		
		public UpdateContactListReceiver(final CompanyFragment fragment) {
			mFragment = new WeakReference<CompanyFragment>(fragment);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
			if (TextUtils.equals(intent.getAction(), Constants.getContactsStatusUpdateAction(context))) {
				ContactBean contact = (ContactBean) intent.getSerializableExtra("data");
				if(contact != null && mFragment.get().contactAdapter != null && mFragment.get().mDataList != null) {
					// Updates only the first row whose userId matches the broadcast contact, then
					// redraws the list.
					for (int i = 0; i < mFragment.get().mDataList.size(); i++) {
						if(TextUtils.equals(mFragment.get().mDataList.get(i).userId, contact.userId)) {
							mFragment.get().mDataList.get(i).contactStatus = contact.contactStatus;
							break;
						}
					}
				}
				mFragment.get().contactAdapter.notifyDataSetChanged();
			}
			}catch(final Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	private long mStartTime = 0;
	private AdapterOnItemOperate mAdapterOnItemOperte = new AdapterOnItemOperate(){

		@Override
		public void onItemOperate(int operateType) {
			
		}

		@Override
		public void onItemClick(final String receiveLabel,final Object... params) {
			// params[0] is the row index in mDataList; params[1] is the view the operation popup
			// is anchored to.
			final int position = (Integer) params[0];
			if(position < 0 || position > mDataList.size()){
				return;
			}
			if (mDataList.size() > 0) {
			    final ContactBean contact = mDataList.get(position);
                // In choose mode every row tap returns the contact to the host with its
                // receiveLabel. Otherwise, the label "operate" opens the operation popup, and any
                // other label opens the detail screen.
                if (isChoose && mFragmentCallback != null) {
                	// 联系人选择
        			ContactVo vo = new ContactVo();
        			vo.setContactId(contact.userId);
        			vo.setContactName(contact.userName);
        			vo.setContactCode(contact.userCode);
        			vo.setDepartmentId(contact.deptId);
        			vo.setFdId(contact.fdId);
        			vo.receiveLabel = receiveLabel;
        			vo.email = contact.email;
                	mFragmentCallback.onFragmentOperate("1", vo);
                }else{
                	if(TextUtils.equals(receiveLabel, "operate")){
                		//更多操作
                		if(mContactOperateLayout == null){
                			// Created once on first use and reused for later popups.
                			mContactOperateLayout = new ContactOperateLayout(getActivity());
                		}
                		mContactOperateLayout.initOperateLayout(contact, (View) params[1], mOperateLayout);
                	}else{
                		Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
                        intent.putExtra("userid", mDataList.get(position).userId);
                        intent.putExtra("deptId", mDataList.get(position).deptId);
                        startActivity(intent);
                	}
                }
            }
		}
		
	};
}
