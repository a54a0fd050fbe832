/*
 * Shows the messages of one topic on a two-page pager: page 0 is the message page and page 1 is
 * the file page. WcMsgPagerAdapter supplies both pages and is given the TopicBean read from the
 * intent extra "topic". onCreate binds the views in initView and then wires them in initData,
 * which must come second because it uses those fields. Tab clicks and swipes both go through the
 * pager. A page change restyles the two tab labels and asks the current fragment to reload, and
 * the keyboard search key triggers the same reload.
 */
package com.velnevik.icolleague2.wc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WcMsgPagerAdapter;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 某个话题下的所有信息
 */
public class WCMsgListByTopicActivity extends BaseActivity {
    /**
     * Back label in the header; it is made visible and finishes the activity when clicked.
     */
    private TextView mBackTv ;
    private TextView mTitleTv ;
    private CustomViewPager mViewPager;
    private WcMsgPagerAdapter mAdapter;
    private EditText searchEt ;
    private View mReadLine ;
    private View mUnReadLine ;
    private TextView mMsgTv ;
    private TextView mFileTv ;
    
    /**
     * Topic from the intent extra "topic". It may be null, which leaves the layout's default title
     * and passes null on to the pager adapter.
     */
    private TopicBean mTopicBean ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_topic_msg);
        initView();
        initData();
    }
    
    private void initView() {
        mWatermarkIv = (ImageView)findViewById(R.id.watermark_iv);
        mBackTv = (TextView)findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView)findViewById(R.id.header_bar_tv_title);
        mViewPager = (CustomViewPager)findViewById(R.id.pager);
        searchEt = (EditText)findViewById(R.id.search_et);
        mReadLine = findViewById(R.id.readLine);
        mUnReadLine = findViewById(R.id.unreadLine);
        mMsgTv = (TextView)findViewById(R.id.msg_tv);
        mFileTv = (TextView)findViewById(R.id.file_tv);
    // The watermark image is loaded from the app's files directory only when the manifest
    // meta-data EMM_OPEN is false and the config has watermarkOn set.
    if(!AppManagerUtil.getBooleanMetaDataByKey(WCMsgListByTopicActivity.this,"EMM_OPEN")&&InitConfig.getInstance().watermarkOn){
        ImageLoader.getInstance()
        .displayImage("file://" + getFilesDir().getAbsolutePath() + "/watermark_pic2.png",
                mWatermarkIv);
    }
    }
    private void initData() {
        
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
    	// The title is set only when a topic arrived with the intent; otherwise the header keeps
    	// whatever the layout defines.
    	mTopicBean = (TopicBean)getIntent().getSerializableExtra("topic");
    	if(mTopicBean != null){
    		mTitleTv.setText(mTopicBean.topicName);
    	}
    	// Starts with the string resource as the first tab's label. The loop below replaces it
    	// with the configured title of the module whose id is "workingcircle_icolleague2".
    	String waiguanTitle = getString(R.string.wc_title_wc);
    	
    	final String fragmentId = "workingcircle_icolleague2";
    	if(InitConfig.getInstance().modelValue != null){
    		for(int i=0;i<InitConfig.getInstance().modelValue.size();i++){
    			// Only the first module with a matching id is used, because the loop breaks on
    			// that match; a null modelValue skips the search.
    			if(TextUtils.equals(fragmentId,InitConfig.getInstance().modelValue.get(i).id)){
    			 waiguanTitle = InitConfig.getInstance().modelValue.get(i).title;
    			 String selColor = InitConfig.getInstance().modelValue.get(i).textSelColor;
    			 String norColor = InitConfig.getInstance().modelValue.get(i).textNorColor;
    			  break;
    			}
    		}
    	}
    	
    	// The message tab label uses the same text as the first pager title, so the tab and page 0
    	// agree.
    	mMsgTv.setText(waiguanTitle);
    	mMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a tab only moves the pager. Restyling and reloading follow from the
                // page-change listener's onPageSelected.
                mViewPager.setCurrentItem(0);
                
            }
        });
    	
    	mFileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                
            }
        });
        
        // The title order fixes the page indices: 0 is the message page and 1 is the file page.
        // The tab clicks and initStyle depend on this order.
        String[] titleData = new String [] {waiguanTitle,getString(R.string.base_label_file)};
        mAdapter = new WcMsgPagerAdapter(getSupportFragmentManager(), titleData,mTopicBean);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {            
            @Override
            public void onPageSelected(int arg0) {
                // Restyles the tabs first and then reloads the fragment for the page just
                // selected.
                initStyle(arg0);
                changeFragment();
            }            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Fragments are looked up by the page index as a string, so page 1 uses key
                    // "1". Any exception from the lookup or the reload is caught and printed, and
                    // the search key then has no effect.
                    try {
                        //搜索数据
                        BaseFragment fragment = mAdapter.getFragments().get("" + mViewPager.getCurrentItem());
                        fragment.changeRefreshData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
    }
    
    /**
     * 切换fragment
     */
    private void changeFragment() {
        // Uses the same key scheme as the search handler; page 0 maps to key "0".
        BaseFragment fragment = mAdapter.getFragments().get("" + mViewPager.getCurrentItem());
        fragment.changeRefreshData();
    }
    
    /**
     * Index 1 highlights the file tab in #333333 with the message tab in #999999 and shows
     * unreadLine. Any other index reverses the colours and shows readLine.
     */
    private void initStyle(int index){
        if (index == 1) {
            mMsgTv.setTextColor(Color.parseColor("#999999"));
            mFileTv.setTextColor(Color.parseColor("#333333"));
            mUnReadLine.setVisibility(View.VISIBLE);
            mReadLine.setVisibility(View.GONE);
        }else {
            mMsgTv.setTextColor(Color.parseColor("#333333"));
            mFileTv.setTextColor(Color.parseColor("#999999"));
            mReadLine.setVisibility(View.VISIBLE);
            mUnReadLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view and adapter fields are cleared after super.onDestroy.
        mBackTv = null;
        mTitleTv = null;
        mViewPager = null;
        mAdapter = null;
    }
    
}
