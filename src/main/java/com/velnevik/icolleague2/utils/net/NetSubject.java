/*
 * Keeps a process-wide list of views that signal a network problem, shows or hides them all
 * together, and makes each one open the system settings screen when tapped. Views join through
 * addObserver, and notifyObservers then switches every listed view at once; the Vector is the only
 * shared state.
 */
package com.velnevik.icolleague2.utils.net;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.Vector;

/**
 * 网络异常check
 */
public class NetSubject {

    private static NetSubject instance;
    /**
     * Views registered through addObserver; the contains check keeps any view from being stored
     * twice.
     */
    private Vector<View> viewVector = new Vector<View>();

    public static synchronized NetSubject getInstance(){
        if(instance == null){
            instance = new NetSubject();
        }
        return instance;
    }

    private NetSubject(){

    }

    /**
     * Each newly added view gets a click listener that opens settings with that view's own
     * context; adding a view already in the list changes nothing.
     */
    public void addObserver(final View view){
        if(!viewVector.contains(view)){
            viewVector.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNetworkSetting(view.getContext());
                }
            });
        }
    }

    /**
     * Only drops the view from the list; the click listener set in addObserver stays attached to
     * it.
     */
    public void removeObserver(View view){
        if(viewVector.contains(view)){
            viewVector.remove(view);
        }
    }

    /**
     * 清除所有监听对象
     */
    public void clear(){
        if(viewVector != null){
            viewVector.clear();
        }
       
    }


    /**
     * true hides every listed view with GONE and false shows them with VISIBLE. Null entries are
     * skipped, the count is logged only when showing, and any exception is printed rather than
     * thrown.
     */
    public void notifyObservers(boolean visibility){
        try {
            for(View view : viewVector){
                if(view != null){
                    if(visibility){
                        view.setVisibility(View.GONE);
                    }else{
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            if(!visibility){
                LogUtil.getInstance().infoLog("NetSubject viewVector = " + (viewVector == null ? viewVector : viewVector.size()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showNetworkSetting(Context context){
        Intent intent = null;
        // GINGERBREAD_MR1 is API level 10, so level 11 and above open the general settings screen
        // and older levels open the wireless settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }else{
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        
        // NEW_TASK lets startActivity work from any context, not only from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
