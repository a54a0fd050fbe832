/*
 * Keeps one process-wide registry that maps a response class to the callbacks registered for it,
 * and passes each success or failure result to every callback under that class. addObserver and
 * removeObserver edit the per-class Vector. The two notify methods loop over a copy of that
 * Vector, so a callback may register or unregister during notification. The obsVector field is
 * shared scratch state for every method, so it always points at whichever class's list was touched
 * last.
 */
package com.velnevik.sdktools.net;

import com.velnevik.sdktools.net.entity.JQBaseResponse;

import java.util.HashMap;
import java.util.Vector;

/**
 * 网络响应回调
 */
public class JQNetWorkObserver {

    private static JQNetWorkObserver instance;
    /**
     * Keys are whatever Class callers pass. The same callback may be stored under several keys,
     * but at most once under any one key.
     */
    private HashMap<Class, Vector<JQNetWorkCallback>> obsMap;
    private Vector<JQNetWorkCallback> obsVector;

    private JQNetWorkObserver() {

    }

    /**
     * Every other method uses obsMap without a null check, so the instance must come from here,
     * where init creates the map once under the class lock.
     */
    public synchronized static JQNetWorkObserver getInstance() {
        if (instance == null) {
            instance = new JQNetWorkObserver();
            instance.init();
        }
        return instance;
    }

    private void init() {
        obsMap = new HashMap<>();
    }

    /**
     * 清除所有的Observer 和  <Class, JQNetWorkCallback>
     */
    public void clearAllObserver(){
        if(obsMap != null){
            obsMap.clear();
        }
        // After obsMap is cleared, obsVector still refers to the last list that was touched, so
        // that list is emptied too.
        if(obsVector != null){
            obsVector.clear();
        }
    }
    /**
     * 注册 回调网络请求 接口（注：请求的实体对象的定义 需要继承 JQBaseResponse 基类）
     * @param callback
     * @param tClass
     * 其实就是各个回调网络请求的收集器
     * 就是返回<Class, Vector<JQNetWorkCallback>>
     * 这个集合在类中是一个局变量
     */
    public void addObserver(JQNetWorkCallback callback,Class tClass) {
        if(obsMap.containsKey(tClass)){//根据对象来分类
            obsVector = obsMap.get(tClass);
        }else{
            obsVector = new Vector<>();
        }


        // Registering the same callback again for a class is ignored. The put only matters when
        // the Vector above was newly created.
        if (!obsVector.contains(callback)) {
            obsVector.add(callback);
            obsMap.put(tClass,obsVector);
        }
    }

    /**
     * 删除回调网络请求接口（注：请求的实体对象的定义 需要继承 JQBaseResponse 基类）
     * @param callback
     * @param tClass
     */
    public void removeObserver(JQNetWorkCallback callback,Class tClass) {


        if(obsMap.containsKey(tClass)){//根据对象来分类
            obsVector = obsMap.get(tClass);

            if (obsVector != null) {
                if (obsVector.contains(callback)) {
                    obsVector.remove(callback);
                    obsMap.put(tClass, obsVector);
                }
            }
        }


    }

    /**
     * 通知观察者 请求网络成功（注：请求的实体对象的定义 需要继承 JQBaseResponse 基类）
     * @param response
     * <Class, Vector<JQNetWorkCallback>>
     */
    public void successNotifyObserver(Class tClass,JQBaseResponse response,Object... o) {
        if (obsMap.containsKey(tClass)) {
            obsVector = obsMap.get(tClass);
            if(!obsVector.isEmpty()){
                // The loop runs over a snapshot, so add or remove calls made from inside a
                // callback do not disturb it.
                for(JQNetWorkCallback callback:new Vector<JQNetWorkCallback>(obsVector)){
                    callback.success(response,o);
                }
            }
        }
    }

    /**
     * 通知观察者 请求网络失败（注：请求的实体对象的定义 需要继承 JQBaseResponse 基类）
     * @param resonseCode
     * @param tClass
     * @param msg
     */
    public void failNotifyObserver(Class tClass, int resonseCode, String msg,Object... o) {

        if(obsMap.containsKey(tClass)){
            obsVector = obsMap.get(tClass);
            if(!obsVector.isEmpty()){
                for(JQNetWorkCallback callback:new Vector<JQNetWorkCallback>(obsVector)){
                    callback.fail(resonseCode,msg,o);
                }
            }

        }
    }

}
