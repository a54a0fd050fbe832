/*
 * Routes request outcomes to listeners grouped by request class: NetWork passes
 * request.getClass(), and every callback registered for exactly that class gets success or fail.
 * obsMap is created in init when getInstance first builds the instance, and every method relies on
 * it. obsVector is a single field that add, remove and each notify method reassign to the list
 * they looked up.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkCallback;
import java.util.HashMap;
import java.util.Vector;

import okhttp3.Response;

public class NetWorkObserver {

    private static NetWorkObserver instance;
    /**
     * Keys are compared by exact class, so a callback registered for a superclass does not hear
     * about requests of its subclasses.
     */
    private HashMap<Class, Vector<NetWorkCallback>> obsMap;
    private Vector<NetWorkCallback> obsVector;

    public static synchronized NetWorkObserver getInstance(){
        if(instance == null){
            instance = new NetWorkObserver();
            instance.init();
        }
        return instance;
    }

    private NetWorkObserver(){

    }

    private void init(){
        obsMap = new HashMap<Class, Vector<NetWorkCallback>>();
    }

    /**
     * Empties the map, and also the list obsVector last pointed at.
     */
    public void clearAllObserver() {
        if(obsMap != null){
            obsMap.clear();
        }
        if(obsVector != null){
            obsVector.clear();
        }
    }


    /**
     * Gets or creates the list for clazz and adds the callback unless it is already there. A
     * duplicate leaves the map unchanged, and a new list enters the map only once it holds a
     * callback.
     */
    public void addObserver(NetWorkCallback callback, Class clazz){
        if(obsMap.containsKey(clazz)){
            obsVector = obsMap.get(clazz);
        }else{
            obsVector = new Vector<NetWorkCallback>();
        }
        if(!obsVector.contains(callback)){
            obsVector.add(callback);
            obsMap.put(clazz, obsVector);
        }
    }

    /**
     * An unknown class or callback is ignored. A list emptied here stays in the map, and the
     * notify methods skip it through their isEmpty check.
     */
    public void removeObserver(NetWorkCallback callback, Class clazz){

        if(obsMap.containsKey(clazz)){
            obsVector = obsMap.get(clazz);
            if(obsVector != null && obsVector.contains(callback)){
                obsVector.remove(callback);
                obsMap.put(clazz, obsVector);
            }

        }
    }



    public void successNotifyObserver(Class requestClazz, String result, Response response, Object ...args){
        if(obsMap.containsKey(requestClazz)){
            obsVector = obsMap.get(requestClazz);

            if(!obsVector.isEmpty()){
                // Iterates over a copy, so a callback that adds or removes observers during
                // notification does not disturb the loop; a class with no entry does nothing.
                for(NetWorkCallback obs : new Vector<NetWorkCallback>(obsVector)){
                    obs.success(result, response, args);
                }

            }
        }

    }


    public void failNotifyObserver(Class requestClazz, int code, String msg, Object ...args){
        if(obsMap.containsKey(requestClazz)){
            obsVector = obsMap.get(requestClazz);

            if(!obsVector.isEmpty()){
                // Uses the same copy-and-iterate as success; each listener gets the code, the
                // message and the extra arguments.
                for(NetWorkCallback obs : new Vector<NetWorkCallback>(obsVector)){
                    obs.fail(code, msg, args);
                }

            }
        }
    }


}
