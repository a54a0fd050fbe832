/*
 * Hands out one shared NetWork subclass instance, created on the first getInstance call, and the
 * private constructor stops other code from making more.
 */
package com.velnevik.icolleague2.wcservice.core;

import com.velnevik.icolleague2.utils.net.NetWork;

public class ICWCNetWork extends NetWork {
    protected static ICWCNetWork instance ;
    private ICWCNetWork(){
    }
    public static synchronized ICWCNetWork getInstance(){
        // getInstance is synchronized, so two threads making the first call at once cannot each
        // create an instance.
        if(ICWCNetWork.instance==null){
            ICWCNetWork.instance=new ICWCNetWork();
        }
        return ICWCNetWork.instance;
    }
}
