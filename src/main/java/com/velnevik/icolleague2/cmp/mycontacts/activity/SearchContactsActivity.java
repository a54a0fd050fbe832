/*
 * Runs a keyword search over contacts and shows the matches in a pull-to-refresh list with a
 * load-more footer. Each search or next-page request cancels the running tasks and starts a
 * ContactDataTask inside an AsyncTask. Each page it delivers goes through onProgressUpdate into
 * updateData, which on page 1 puts matching discussion groups, colleague groups and public
 * accounts from the message controller ahead of the results. mDataList holds the rows the adapter
 * shows, and pageNum holds the next page to request; the search, paging, click and broadcast paths
 * all share them. Tapping a row returns a ContactVo as the activity result when mode is 35, and
 * otherwise opens a detail or chat screen.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.BaseSearchActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.SearchPersonAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.util.ContactDataTask;
import com.velnevik.icolleague2.cmp.mycontacts.view.ContactOperateLayout;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.view.ActionSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchContactsActivity extends BaseSearchActivity implements AdapterView.OnItemClickListener {

    //用于广播
    private UpdateContactListReceiver updateContactListReceiver;
    /**
     * Rows currently shown by the adapter; a page-1 update replaces its contents, later pages
     * append to it, and onDestroy sets it to null.
     */
    private List<ContactBean> mDataList = new ArrayList<>();
    /**
     * Scratch list that updateData rebuilds on every call with local chat-room matches; it reaches
     * mDataList only when the page is 1.
     */
    private List<ContactBean> localList = new ArrayList<>();
    private SearchPersonAdapter contactAdapter;
    /**
     * Read from the "Mode" extra, default 0; the value 35 makes both click paths return a result
     * instead of opening another screen.
     */
    private int mode;
    /**
     * In mode 35, requires the picked contact to have an email and offers a chooser when the email
     * field holds several addresses.
     */
    private boolean isEmail;
    private boolean showEmailLabel;
    private ContactOperateLayout mContactOperateLayout;
    private RelativeLayout mOperateLayout;
    private View footerLayout;
    private TextView footerTv;
    /**
     * Replaced in onCreate by the "selected" extra, so it can become null; initData hands it to
     * the adapter only when it is non-null and non-empty.
     */
    private Map<String,String> selected = new HashMap<>();
    /**
     * Next page to request: startSearch resets it to 1 and updateData increments it when the
     * source reports more data.
     */
    private int pageNum = 1;
    /**
     * When true, updateData adds no local discussion, colleague or public-account rows.
     */
    private boolean searchContacts;

    /**
     * The intent extras are read before initData because initData passes isEmail, showEmailLabel
     * and selected to the adapter; the receiver registered here is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("Mode", 0);
        isEmail = getIntent().getBooleanExtra("isEmail", false);
        showEmailLabel = getIntent().getBooleanExtra("showEmailLabel", false);
        selected = (Map<String, String>) getIntent().getSerializableExtra("selected");
        mDataList = new ArrayList<>();
        localList = new ArrayList<>();
        initData();
        updateContactListReceiver = new UpdateContactListReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateContactListReceiver,
                new IntentFilter(Constants.getContactsStatusUpdateAction(this)));
    }

    /**
     * Wires the list, adapter, row-operation listener and footer, and schedules the search field
     * to take focus with the soft keyboard shown.
     */
    protected void initData() {
        mCancelTv.setVisibility(View.VISIBLE);
        mOperateLayout = (RelativeLayout) findViewById(R.id.operateLayout);
        mPullToRefreshListView.setOnItemClickListener(this);
        contactAdapter = new SearchPersonAdapter(this);
        contactAdapter.setIsEmail(isEmail);
        contactAdapter.setShowEmailLabel(showEmailLabel);
        contactAdapter.setItemOperateListener(mAdapterOnItemOperte);
        if(selected != null && selected.size() > 0){
            contactAdapter.setSelectedMap(selected);
        }
        mPullToRefreshListView.setAdapter(contactAdapter);
        // The footer is inflated with no parent and added below the list; it stays hidden until
        // updateData finds rows to show.
        footerLayout = LayoutInflater.from(this).inflate(R.layout.contact_search_footer, null);
        footerTv = (TextView) footerLayout.findViewById(R.id.contact_list_footer_tv);
        mPullToRefreshListView.getRefreshableView().addFooterView(footerLayout);
        // A footer tap asks for the next page with the current keyword; updateData disables
        // footerTv once hasNext is false, which stops further taps.
        footerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNext();
            }
        });
        // Posted with a 100 ms delay instead of run at once; it makes the search field focusable,
        // focuses it and asks the input method to show the keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                searchEt.setFocusable(true);
                searchEt.setFocusableInTouchMode(true);
                searchEt.requestFocus();
                searchEt.findFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEt, 0);
            }
        }, 100);
        // Only updateData reads this flag, so reading it here, after the adapter setup, is early
        // enough.
        searchContacts = getIntent().getBooleanExtra("searchContacts", false);
    }

    @Override
    protected void search() {
        startSearch();
    }

    @Override
    protected void refreshData() {
        startSearch();
    }

    /**
     * Starts a new search from page 1: clears the rows and the adapter and hides the footer. It
     * starts a task only if the keyword is non-empty, so an empty keyword leaves the list blank.
     */
    private void startSearch(){
        pageNum = 1;
        mDataList.clear();
        if(contactAdapter != null){
            contactAdapter.setData(null);
            contactAdapter.notifyDataSetChanged();
        }
        footerLayout.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(mKeyword)){
            startTask(mKeyword, true);
        }
    }

    /**
     * Unlike startSearch, keeps pageNum and mDataList, so the returned page is appended; running
     * tasks are still cancelled because autoCancel is true.
     */
    private void getNext(){
        if(!TextUtils.isEmpty(mKeyword)){
            startTask(mKeyword, true);
        }
    }

    /**
     * With autoCancel, each tracked task gets cancel(false), so its thread is not interrupted but
     * isCancelled reports true to ContactDataTask through the Host. The new task captures the
     * current pageNum.
     */
    private void startTask(String keyword, boolean autoCancel){
        if(autoCancel){
            for(Task task : tasks){
                task.cancel(false);
            }
        }
        Task task = new Task(new ContactDataTask(keyword, pageNum) {
            @Override
            protected void onPreProvide(List<ContactBean> list) {

            }
        });
        // The task stays in tasks until onPostExecute or onCancelled removes it, so a later
        // startTask can cancel it.
        tasks.add(task);
        task.execute();
    }

    private void onTaskFinish(Task task) {
        tasks.remove(task);
    }

    /**
     * Runs on the UI thread for each page a task publishes. A page whose keyword no longer equals
     * mKeyword is dropped, so an older search cannot mix into the newer one; for example, a late
     * "li" page is ignored after the user has typed "lin".
     */
    private void updateData(List<ContactBean> results, String keyword, boolean hasNext, int page){
        if(TextUtils.isEmpty(keyword) || !TextUtils.equals(mKeyword, keyword)){
            return;
        }
        // localList is null only after onDestroy, so it is recreated here instead of cleared.
        if(localList == null){
            localList = new ArrayList<>();
        }else {
            localList.clear();
        }
        //全局搜索联系人时不用去讨论组，不用去公众账号
        if(!searchContacts && page == 1 && mode != 35) {
            if (ICContext.getInstance().getMessageController() != null) {
                ArrayList<ChatRoomVo> discussList = ICContext.getInstance().
                        getMessageController().likeQueryByType(ContactType.DISCUSS.getVal() , mKeyword);
                if(discussList != null && discussList.size() > 0){
                    for(int i = 0 ; i < discussList.size(); i++){
                        // i == 0 marks the first row of each group through showIndex.
                        localList.add(convertDataByChatVo(discussList.get(i), i == 0));
                    }
                }
                ArrayList<ChatRoomVo> colleagueList = ICContext.getInstance().
                        getMessageController().likeQueryByType(ChatType.COLLEAGUE.getVlaue(), mKeyword);
                if(colleagueList != null && colleagueList.size() > 0){
                    for(int i = 0 ; i < colleagueList.size(); i++){
                        localList.add(convertDataByChatVo(colleagueList.get(i), i == 0));
                    }
                }
                // Public accounts are searched only when the contactList config has an entry whose
                // id is "businessNo" or "officeAccount"; the break stops after the first such
                // entry, so they are added at most once.
                if(InitConfig.getInstance().contactList !=null) {
                    for (int j = 0; j < InitConfig.getInstance().contactList.size(); j++) {
                        if (TextUtils.equals(InitConfig.getInstance().contactList.get(j).id, "businessNo")
                                || TextUtils.equals(InitConfig.getInstance().contactList.get(j).id, "officeAccount")) {
                            List<ChatRoomVo> chatRoomVoList = ICContext.getInstance().getMessageController().queryListByChatTypeLikeManager(ContactType.PUBLIC.getVal(), CacheUtil.getInstance().getUserId());
                            if (chatRoomVoList != null && chatRoomVoList.size() > 0) {
                                // Both the keyword and the titles are lowercased, so matching is a
                                // case-insensitive substring test; rows with empty titles are
                                // skipped.
                                String mkeyword = mKeyword.toLowerCase();
                                for (int k = 0; k < chatRoomVoList.size(); k++) {
                                    if (!TextUtils.isEmpty(chatRoomVoList.get(k).getTitle())) {
                                        if (chatRoomVoList.get(k).getTitle().toLowerCase().contains(mkeyword)) {
                                            localList.add(convertDataByChatVo(chatRoomVoList.get(k), k == 0));
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        try {
            // Page 1 sets mDataList to the local rows followed by the results, and later pages
            // only append. For example, 2 local rows and 20 results give 22 rows, and a second
            // page of 20 gives 42.
            if (page == 1) {
                mDataList.clear();
                if (localList != null && localList.size() > 0) {
                    mDataList.addAll(localList);
                }
            }
            if(results != null && results.size() > 0){
                mDataList.addAll(results);
            }
            mHintLayout.setVisibility(View.GONE);
            contactAdapter.setData(mDataList);
            contactAdapter.notifyDataSetChanged();

            // When more data exists, pageNum advances so that the next footer tap fetches the
            // following page; otherwise the footer shows the no-more-data text and is disabled.
            if(hasNext){
                pageNum++;
                footerTv.setText(R.string.base_label_load_more_data);
                footerTv.setEnabled(true);
            }else{
                footerTv.setText(R.string.base_label_no_more_data);
                footerTv.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the refresh indicator stops even if the update above threw.
        mPullToRefreshListView.onRefreshComplete();
        // With no rows, the footer is hidden and the empty view shows a message built from the
        // keyword.
        if(mDataList != null && mDataList.size() > 0){
            mEmptyTv.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
        }else {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            mEmptyTv.setVisibility(View.VISIBLE);
            String text = getString(R.string.base_text_no_match_key_message, mKeyword);
            SpannableString str = new SpannableString(text);
            // The color span runs from the last occurrence of the keyword in the formatted message
            // to that index plus the keyword's length.
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                            .text_high_color)), text.lastIndexOf(mKeyword),
                    text.lastIndexOf(mKeyword) + mKeyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEmptyTv.setText(str);
        }
    }

    /**
     * Wraps a ContactDataTask in an AsyncTask. doInBackground runs it off the UI thread, and each
     * page it reports through onData is passed by publishProgress to onProgressUpdate on the UI
     * thread.
     */
    private class Task extends AsyncTask<Void, Object, Void> implements ContactDataTask.Host {

        final ContactDataTask task;

        Task(final ContactDataTask task) {
            // The host is set before run so that ContactDataTask's onData and isCancelled calls
            // reach this wrapper.
            task.setHost(this);
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        public void onData(ContactDataTask task, List<ContactBean> list, boolean hasNext, int page) {
            // The order list, query, hasNext, page must match the indexes that onProgressUpdate
            // reads.
            publishProgress(list, task.query, hasNext, page);
        }

        @Override
        public boolean isCancelled(ContactDataTask task) {
            // Lets ContactDataTask see the cancellation that startTask requests on this AsyncTask.
            return isCancelled();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Passes the activity's current pageNum along with a fresh list to the data task.
            task.run(new ArrayList<ContactBean>(), pageNum);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            List<ContactBean> result = (List<ContactBean>) values[0];
            String keyword = (String) values[1];
            boolean hasNext = (Boolean) values[2];
            // The values are unboxed in the same order onData published them, then passed to
            // updateData.
            int page = (Integer) values[3];
            updateData(result, keyword, hasNext, page);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute and onCancelled both drop the task from tasks; a cancelled task gets
            // onCancelled instead of onPostExecute.
            onTaskFinish(this);
        }

        @Override
        protected void onCancelled() {
            onTaskFinish(this);
        }
    }

    /**
     * Every running Task; it is touched only from startTask and the AsyncTask callbacks on the UI
     * thread.
     */
    private final List<Task> tasks = new ArrayList<>();

    /**
     * Turns a chat room into a list row. The chat id fills userId and userCode, and the head
     * picture path goes into deptId, which the adapter click path passes on as "deptId".
     * searchType maps COLLEAGUE, SUBSCRIBE, DEPART and DISCUSS to their ContactType values and
     * keeps the raw chat type value for any other type.
     */
    private ContactBean convertDataByChatVo(ChatRoomVo chatVo, Boolean showIndex){
        ContactBean contactBean = new ContactBean();
        contactBean.userId = chatVo.getChatId();
        contactBean.userCode = chatVo.getChatId();
        contactBean.cellphone = "";
        contactBean.userName = chatVo.getTitle();
        contactBean.deptName = "";
        contactBean.deptId = chatVo.getHeadPicPath();
        if(chatVo.getChatType().getVlaue() == ChatType.COLLEAGUE.getVlaue()){
            contactBean.searchType = ContactType.GROUP.getVal();
        }else if(chatVo.getChatType().getVlaue() == ChatType.SUBSCRIBE.getVlaue()){
            contactBean.searchType = ContactType.PUBLIC.getVal();
            contactBean.userId = chatVo.getCreaterId();//公众账号在跳私聊和详情时用creater的id
        }else if(chatVo.getChatType().getVlaue() == ChatType.DEPART.getVlaue()){
            contactBean.searchType = ContactType.DEPTGROUP.getVal();
        }else if(chatVo.getChatType().getVlaue() == ChatType.DISCUSS.getVlaue()){
            contactBean.searchType = ContactType.DISCUSS.getVal();
        }else {
            contactBean.searchType = chatVo.getChatType().getVlaue();
        }
        contactBean.showIndex = showIndex;
        return contactBean;
    }

    /**
     * Handles clicks raised inside row views: extraDatas[0] is the row position in mDataList, and
     * for the "operate" label extraDatas[1] is the view the operation layout anchors to.
     */
    private AdapterOnItemOperate mAdapterOnItemOperte = new AdapterOnItemOperate() {
        @Override
        public void onItemOperate(int operate) {
        }

        @Override
        public void onItemClick(String receiveLabel, Object... extraDatas) {
            int position = (Integer) extraDatas[0];
            if (position >= 0 && position <= mDataList.size()) {
                ContactBean contactBean = mDataList.get(position);
                if (mode == 35) {//选人模式
                    ContactVo contactVo = new ContactVo();
                    contactVo.setContactId(contactBean.userId);
                    contactVo.setContactName(contactBean.userName);
                    contactVo.setContactCode(contactBean.userCode);
                    contactVo.setEmail(contactBean.email);
                    contactVo.receiveLabel = receiveLabel;
                    Intent intent = new Intent();
                    intent.putExtra("type", "1");
                    if(isEmail && TextUtils.isEmpty(contactBean.email)){
                        Toast.makeText(SearchContactsActivity.this, R.string.contacts_toast_email_empty, Toast.LENGTH_SHORT).show();
                    }else if(isEmail){
                        String mail = contactBean.email.replaceAll("；", ";").replaceAll(" ", ";").replaceAll("，", ";").replaceAll(",", ";");
                        if (mail.lastIndexOf(";") > -1) {
                            showChoice(contactVo, mail);
                        } else {
                            intent.putExtra("choseNum", contactVo);
                            setResult(10, intent);
                            SearchContactsActivity.this.finish();
                        }
                    }else {
                        intent.putExtra("choseNum", contactVo);
                        setResult(10, intent);
                        SearchContactsActivity.this.finish();
                    }
                } else if (TextUtils.equals(receiveLabel, "operate")) {
                    if (mContactOperateLayout == null) {
                        mContactOperateLayout = new ContactOperateLayout(SearchContactsActivity.this);
                    }
                    mContactOperateLayout.initOperateLayout(contactBean, (View) extraDatas[1], mOperateLayout);
                    SoftInputUtil.hideSoftInputMode(SearchContactsActivity.this, searchEt);
                } else {
                    // Any other label opens the contact detail screen with the row's userId and
                    // deptId.
                    Intent intent = new Intent(SearchContactsActivity.this, ContactsDetailActivity.class);
                    intent.putExtra("userid", mDataList.get(position).userId);
                    intent.putExtra("deptId", mDataList.get(position).deptId);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Cancels any progress dialog, unregisters the status receiver, and drops the references to
     * the search field, list, adapter and row lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.getInstance().cancelProgressDialog();
        if (updateContactListReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateContactListReceiver);
        }
        searchEt = null;
        mKeyword = null;
        mEmptyTv = null;
        mPullToRefreshListView = null;
        contactAdapter = null;
        localList = null;
        mDataList = null;
    }

    /**
     * Handles taps on the list itself and subtracts one from the position before indexing
     * mDataList. In mode 35 it follows the same result rules as the adapter path and also copies
     * fdId. Otherwise it reacts only to rows tagged with PersonViewHolder, opening the detail
     * screen for common-use and department rows and a chat for all others.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        position = position - 1;
        ContactBean contactBean = mDataList.get(position);
        final ContactVo contactVo = new ContactVo();
        contactVo.setContactId(contactBean.userId);
        contactVo.setContactName(contactBean.userName);
        contactVo.setContactCode(contactBean.userCode);
        contactVo.setEmail(contactBean.email);
        contactVo.setFdId(contactBean.fdId);
        if (mode == 35) {//选人模式
            Intent intent = new Intent();
            intent.putExtra("type", "1");
            if(isEmail){
                if(TextUtils.isEmpty(contactBean.email)){
                    Toast.makeText(this, R.string.contacts_toast_email_empty, Toast.LENGTH_SHORT).show();
                }else {
                    String mail = contactBean.email.replaceAll("；", ";").
                            replaceAll(" ", ";").replaceAll("，", ";").replaceAll(",", ";");
                    if (mail.lastIndexOf(";") > -1) {
                        showChoice(contactVo, mail);
                    } else {
                        intent.putExtra("choseNum", contactVo);
                        setResult(10, intent);
                        SearchContactsActivity.this.finish();
                    }
                }
            }else {
                intent.putExtra("choseNum", contactVo);
                setResult(10, intent);
                SearchContactsActivity.this.finish();
            }
        } else {
            if (view.getTag() instanceof SearchPersonAdapter.PersonViewHolder) {
                ContactBean person = contactAdapter.getDataList().get(position);
                String userId = person.userId;
                if (person.searchType == ContactType.COMMON_USE.getVal() ||
                        person.searchType == ContactType.DEPARTMENT.getVal()) {
                    Intent intent = new Intent(SearchContactsActivity.this, ContactsDetailActivity.class);
                    intent.putExtra("userid", userId);
                    startActivity(intent);
                } else if(person.searchType == ContactType.PUBLIC.getVal()) {
                    try {
                        // Public-account rows carry the creator id as userId (set in
                        // convertDataByChatVo), and it is copied into the ContactVo before the
                        // chat opens.
                        contactVo.contactId = person.userId;
                        contactVo.contactCode = person.userCode;
                        if(ICContext.getInstance().getMessageController() != null){
                            ICContext.getInstance().getMessageController().toChatActivity(contactVo ,"3", this);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if(ICContext.getInstance().getMessageController() != null){
                            ICContext.getInstance().getMessageController().toChatActivity(contactVo ,"3", this);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void showChoice(final ContactVo contactVo, String email) {
        try {
            if (TextUtils.isEmpty(email)) {
                return;
            }
            ActionSheet actionSheet = new ActionSheet(this);
            String[] emails = email.split(";");
            for (int i = 0; i < emails.length; i++) {
                final String mymail = emails[i];
                if (DataUtil.isEmail(mymail)) {
                    actionSheet.addMenuItem(mymail, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking an item writes that address into the ContactVo and finishes
                            // with it as the result.
                            contactVo.email = mymail;
                            Intent intent2 = new Intent();
                            intent2.putExtra("choseNum", contactVo);
                            SearchContactsActivity.this.setResult(10, intent2);
                            SearchContactsActivity.this.finish();
                        }
                    });
                }
            }
            int itemSize = actionSheet.getItemSize();
            if (itemSize == 1) {
                // The lone entry's key from the sheet becomes the chosen address.
                contactVo.email = actionSheet.mItemKeys.get(0);
                Intent intent2 = new Intent();
                intent2.putExtra("choseNum", contactVo);
                SearchContactsActivity.this.setResult(10, intent2);
                SearchContactsActivity.this.finish();
            } else if (itemSize > 1) {
                actionSheet.show();
            } else {
                Toast.makeText(this, R.string.contacts_toast_email_error2, Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the activity through a WeakReference, so the registration does not keep it reachable.
     * On a status broadcast it copies contactStatus onto the row with the same userId and
     * refreshes the adapter.
     */
    public static class UpdateContactListReceiver extends BroadcastReceiver {

        //弱引用
        private final WeakReference<SearchContactsActivity> mFragment;

        public UpdateContactListReceiver(SearchContactsActivity searchContactsActivity) {
            mFragment = new WeakReference<>(searchContactsActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals(intent.getAction(), Constants.getContactsStatusUpdateAction(context))) {
                    ContactBean bean = (ContactBean) intent.getSerializableExtra("data");
                    if (bean != null && mFragment.get().contactAdapter != null) {
                        if (mFragment.get().mDataList != null) {
                            for (int i = 0; i < mFragment.get().mDataList.size(); i++) {
                                // Ids are compared with TextUtils.equals, and the break means only
                                // the first row with the same userId is updated.
                                if (TextUtils.equals(mFragment.get().mDataList.get(i).userId, bean.userId)) {
                                    mFragment.get().mDataList.get(i).contactStatus = bean.contactStatus;
                                    break;
                                }
                            }
                        }
                    }
                    mFragment.get().contactAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
