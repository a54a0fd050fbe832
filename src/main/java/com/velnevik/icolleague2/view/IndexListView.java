/*
 * Provides a side index strip for a separate list: rows of IndexItem entries shown in an inner
 * ListView, each carrying a label (getCharactor) and a target position in the source list. The
 * host must call setSourceListView and setIndexItemList before the strip is used, and may call
 * setmTextDialog for an overlay that shows the current label. Tapping a row, or pressing and
 * dragging over the strip, maps the touch to a row and calls setSelection on the source list with
 * that row's position. The overlay appears on press, follows the finger while dragging, and is
 * hidden on release or through setTextDialogDismiss.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.adapter.IndexAdaper;
import com.velnevik.icolleague2.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引控件
 */
public class IndexListView extends RelativeLayout implements AdapterView.OnItemClickListener {
    /** 列表 */
    private ListView indexListView;
    /** TextView */
    private TextView mTextDialog;
    /** adapter */
    private IndexAdaper indexAdaper;
    /** 列表source */
    private ListView sourceListView;
    /** 索引集合 */
    private List<IndexItem> indexItemList;

    public IndexListView(Context context) {
        super(context);
        initialView(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialView(context);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialView(context);
    }

    public void setmTextDialog(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    /**
     * Keeps its own copy of the items because the touch handler looks rows up in it by index,
     * while the adapter receives the caller's list; setting the adapter again makes the strip
     * redraw with the new rows.
     */
    public void setIndexItemList(List<IndexItem> indexItemList) {
        if (this.indexItemList == null) {
            this.indexItemList = new ArrayList<>();
        }
        this.indexItemList.clear();
        this.indexItemList.addAll(indexItemList);
        indexAdaper.setIndexItemList(indexItemList);
        indexListView.setAdapter(indexAdaper);
    }

    public void setSourceListView(ListView sourceListView) {
        this.sourceListView = sourceListView;
    }

    /**
     * Inflates the strip's layout into this RelativeLayout, so the index_listView lookup must come
     * after the inflate call.
     */
    private void initialView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.base_sort_index_view, this);

        indexListView = (ListView) findViewById(R.id.index_listView);
        indexAdaper = new IndexAdaper(context);
        indexListView.setOnItemClickListener(this);
        indexListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mTextDialog != null) {
                            // When an overlay is set, the press jumps the source list straight
                            // away, so a simple tap takes effect without waiting for a drag.
                            int y = (int) event.getY();
                            int height = indexListView.getHeight();
                            if (y >= 0 && y <= height && indexListView.getAdapter().getCount() > 0) {
                                // Divides the strip into equal bands, one per row; the floor of 1
                                // keeps the division below from being by zero when the strip is
                                // shorter in pixels than the row count.
                                int everyHeight = Math.max(1, height / indexListView.getAdapter().getCount());
                                int position = 0;
                                position = y / everyHeight;
                                // A y exactly on a band edge is given to the band above: with
                                // height 260 and 26 rows each band is 10, so y 35 gives row 3 but
                                // y 30 gives row 2, and y 260 gives 25 instead of 26.
                                if (position > 0 && y % everyHeight == 0) {
                                    position--;
                                }
                                if (position < 0) {
                                    position = 0;
                                }
                                // Clamps the case where integer division leaves spare pixels at
                                // the bottom: height 265 with 26 rows gives bands of 10, so y 265
                                // gives 26, which becomes 25.
                                if (position >= indexListView.getAdapter().getCount()) {
                                    position = indexListView.getAdapter().getCount() - 1;
                                }
                                sourceListView.setSelection(indexItemList.get(position).getPosition());
                                mTextDialog.setText(indexItemList.get(position).getCharactor());
                            }
                            mTextDialog.setVisibility(VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        int y = (int) event.getY();
                        int height = indexListView.getHeight();
                        // Drags that leave the strip vertically, or happen with no rows, are
                        // ignored, so the last selected row and overlay text stay as they were.
                        if (y < 0 || y > height || indexListView.getAdapter().getCount() == 0) {
                            break;
                        }
                        int everyHeight = Math.max(1, height / indexListView.getAdapter().getCount());
                        int position = 0;
                        position = y / everyHeight;
                        if (position > 0 && y % everyHeight == 0) {
                            position--;
                        }
                        if (position < 0) {
                            position = 0;
                        }
                        if (position >= indexListView.getAdapter().getCount()) {
                            position = indexListView.getAdapter().getCount() - 1;
                        }
                        sourceListView.setSelection(indexItemList.get(position).getPosition());
                        if (mTextDialog != null) {
                            mTextDialog.setText(indexItemList.get(position).getCharactor());
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                        if (mTextDialog != null) {
                            mTextDialog.setVisibility(GONE);
                        }
                        break;

                    default:
                        break;
                }
                // Returns false so the ListView still gets the touch and can report item clicks to
                // onItemClick.
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's IndexItem from the view tag under tag_first, so it depends on the
        // adapter having stored it there.
        IndexItem indexItem = (IndexItem) view.getTag(R.id.tag_first);
        sourceListView.setSelection(indexItem.getPosition());
    }
    
    /**
     * Lets the host hide the overlay without a touch event.
     */
    public void setTextDialogDismiss() {
        if (mTextDialog != null) {
            mTextDialog.setVisibility(GONE);
        }
    }

}
