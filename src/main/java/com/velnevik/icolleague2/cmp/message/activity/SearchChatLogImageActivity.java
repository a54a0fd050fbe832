/*
 * Shows the images logged in one chat as a grid, read from the local message database. onCreate
 * runs findViews, which reads chatId and searchType from the launching Intent and attaches an
 * empty adapter. It then runs search, which loads the chat's images into that adapter and toggles
 * the empty view. A floating time-line label appears only while the grid flings and hides again
 * when scrolling stops. While it is visible, it shows the date of the item just after the first
 * visible one, when the adapter returns an Image there.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.adapter.SearchChatLogImageAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;
import me.nereo.multi_image_selector.utils.TimeUtils;

public class SearchChatLogImageActivity extends ChatBaseActivity {
	
	protected String chatId;
	protected String searchType;
	
    private TextView mEmptyTv;
    private GridView mGridView;
    private TextView mTimeLineText;
    
    private SearchChatLogImageAdapter mAdapter;
    private List<MessageUiVo> mDatas;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_log_image);
        // findViews must run before search, because search needs chatId and the mAdapter and
        // mEmptyTv views that findViews sets up.
        findViews();
        showBackButton();
        search();
	}
	
    private void findViews() {
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        searchType = intent.getStringExtra("searchType");
        if (!TextUtils.isEmpty(searchType)) {
        	setTitle(searchType);
        }
        
        mEmptyTv = (TextView) findViewById(R.id.empty_view);
        mTimeLineText = (TextView) findViewById(R.id.timeline_area);
        // The label starts hidden, and only a fling makes it visible, so onScroll skips the date
        // lookup during ordinary drags.
        mTimeLineText.setVisibility(View.GONE);
        
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { // 滑动结束后隐藏
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    mTimeLineText.setVisibility(View.GONE);
                } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                	mTimeLineText.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mTimeLineText.getVisibility() == View.VISIBLE) {
                    // Looks at the item after the first visible one, clamped to the last item.
                    // Example: with 10 items and firstVisibleItem 9, index becomes 10, which
                    // equals the count, so it is set back to 9.
                    int index = firstVisibleItem + 1;
                    if (index == view.getAdapter().getCount()) {
                        index = view.getAdapter().getCount() - 1;
                    }
                    Object item = view.getAdapter().getItem(index);
                    if (item instanceof Image) {
                        mTimeLineText.setText(TimeUtils.formatPhotoDate(((Image) item).path));
                    }
                }
            }
        });
        
        // An empty list gives the grid an adapter before the query runs, so the grid is never
        // without one.
        mDatas = new ArrayList<MessageUiVo>();
        mAdapter = new SearchChatLogImageAdapter(this, mDatas);
        mGridView.setAdapter(mAdapter);
    }
	
    private void search() {
    	// The query returns a new list, so the field is reassigned and handed to the adapter
    	// through setDatas; both then refer to the same list.
    	mDatas = MessageDBUtil.getInstance().queryMessagesLogImages(chatId);
		mAdapter.setDatas(mDatas);
		mAdapter.notifyDataSetChanged();
		// An empty result shows the empty-view text instead of a blank grid.
		if (mDatas.size() == 0) {
			mEmptyTv.setVisibility(View.VISIBLE);
		} else {
			mEmptyTv.setVisibility(View.GONE);
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
