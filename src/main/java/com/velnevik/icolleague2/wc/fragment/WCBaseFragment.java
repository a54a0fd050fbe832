/*
 * Base fragment that holds a FragmentCallback and a show flag, and keeps a double tap from opening
 * the same screen twice. startActivity and startActivityForResult each drop a call that arrives
 * within 300 ms of the last call that went through, each with its own timestamp. An intent
 * carrying uncheckRepeat=true bypasses the check, and a null intent is ignored.
 */
package com.velnevik.icolleague2.wc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.view.ScrollableHelper;

public class WCBaseFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    protected FragmentCallback mFragmentCallback;

    protected boolean isShow = true;
    private FragmentActivity activity;

    protected boolean isCurrentFragment;

    public void setFragmentCallback(FragmentCallback callback) {
        mFragmentCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();


    }


    @Override
    public View getScrollableView() {
        return null;
    }

    public void setIsCurrentFragment(boolean isCurrentFragment){
    }

    /**
     * Here this only sets isShow; subclasses can override it to reload their data.
     */
    public void changeRefreshData(){
        isShow = true;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    private long timeForResult = 0;

    // Ignores repeated starts within 300 ms unless "uncheckRepeat" is set
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(intent == null){
            return;
        }
        // The timestamp moves only when the activity is actually started. Calls at 1000, 1200 and
        // 1301 ms start the first and third: 1200 is 200 ms after 1000, and 1301 is 301 ms after
        // it.
        if (System.currentTimeMillis() - timeForResult > 300 || intent.getBooleanExtra("uncheckRepeat", false)) {
            timeForResult = System.currentTimeMillis();
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Kept apart from timeForResult, so a startActivity right after a startActivityForResult is
     * not suppressed.
     */
    private long time = 0;

    @Override
    public void startActivity(Intent intent) {
        if (intent == null) {
            return;
        }
        if (System.currentTimeMillis() - time > 300 || intent.getBooleanExtra("uncheckRepeat", false)) {
            time = System.currentTimeMillis();
            super.startActivity(intent);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }



}
