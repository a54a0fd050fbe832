/*
 * Shows a list of address strings that the user can edit. Each row has an EditText and a delete
 * icon, and all rows are backed by one shared ArrayList. setEdit switches every row between
 * editable-with-delete and read-only, then redraws. Typing in a row writes the text back into the
 * list at that row's position and records whether the text contains an ASCII or full-width comma,
 * which isLegal reports. Deleting the last entry asks the owning activity to show its empty view
 * and stores an empty string through EMMPolicyDataUtil.setBlueToothList.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMBlueToothActivity;

import java.util.ArrayList;

public class EMMBlueToothAdapter extends BaseAdapter {

    /**
     * Backing list. Row watchers and delete clicks change it in place, and getmList hands out this
     * same object, so callers see every edit.
     */
    private ArrayList<String> mList;
    private EMMBlueToothActivity mContext;
    private boolean isEdit;
    /**
     * Reflects only the most recent non-empty edit in any row. For example, typing "AA,BB" sets it
     * false, and typing "AABB" in another row sets it true again. With no edits, isLegal reports
     * true.
     */
    private boolean islegalAddress = true;

    public EMMBlueToothAdapter(EMMBlueToothActivity context, ArrayList<String> list) {
        this.mContext = context;
        this.mList = list;
    }
    
    public ArrayList<String> getmList() {
        return mList;
    }
    
    public boolean isLegal(){
    	return islegalAddress;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    /**
     * Redraws every visible row so its cursor, focus and delete icon match the new mode.
     */
    public void setEdit(boolean isEdit){
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //刷新数据
    public void refreshUI(ArrayList<String> list){
        // Swaps the reference rather than copying contents, so later edits and deletes go to the
        // new list only.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHold viewHold;
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.emm_item_bluetooth,null);
            viewHold = new ViewHold();
            viewHold.addressTv = (EditText) view.findViewById(R.id.emm_bluetooth_mac_tv);
            viewHold.deleteIv = (ImageView) view.findViewById(R.id.emm_bluetooth_delete_iv);
            view.setTag(viewHold);
        }else {
            viewHold = (ViewHold) view.getTag();
        }
        // The watcher from the row's previous binding must be detached before setText. Otherwise
        // setting a recycled row's text would fire that watcher and overwrite the list entry of
        // the position the row used to show.
        if (viewHold.watcher != null){
            viewHold.addressTv.removeTextChangedListener(viewHold.watcher);
        }
        viewHold.addressTv.setText(mList.get(position));

        if (isEdit){
            viewHold.addressTv.setCursorVisible(true);
            viewHold.deleteIv.setVisibility(View.VISIBLE);
            viewHold.addressTv.setFocusableInTouchMode(true);
            viewHold.addressTv.setFocusable(true);
            viewHold.addressTv.requestFocus();
        }else {
            viewHold.deleteIv.setVisibility(View.GONE);
            viewHold.addressTv.setCursorVisible(false);
            viewHold.addressTv.setFocusable(false);
            viewHold.addressTv.setFocusableInTouchMode(false);
        }

        viewHold.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String address = editable.toString();
                // Empty text is not written back, so a cleared field keeps its old value in the
                // list and leaves the legality flag unchanged.
                if (!address.isEmpty()){
                    if (address.contains(",") || address.contains("，")){
                        islegalAddress = false;
                    }else {
                        islegalAddress = true;
                    }
                    // Writes at the position captured when the row was bound.
                    mList.set(position,address);
                }

            }
        };
        viewHold.addressTv.addTextChangedListener(viewHold.watcher);
        viewHold.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 删除操作
                 */
                mList.remove(position);
                // Once the list is empty, the activity swaps to its empty view and the stored
                // address list is set to an empty string. Otherwise the rows are redrawn so later
                // positions shift up by one.
                if (getCount() == 0){
                    mContext.setEmptyViewOrListView(View.VISIBLE, View.GONE, true);
                    EMMPolicyDataUtil.setBlueToothList(mContext,"");
                }else {
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }



    /**
     * Keeps the row's views plus the watcher currently attached, so getView can detach it when the
     * row is reused.
     */
    public static class ViewHold{
        ImageView deleteIv;
        EditText addressTv;
        TextWatcher watcher;
    }
}
