/*
 * Routes resource transfer updates to observers. Observers are held in a two-level map, first by
 * temporary attachment id and then by method type string, with each entry a Vector that has no
 * duplicates. notifyObservers, called by ICResourceClient for progress and completion, delivers a
 * message to every observer of its tempAttachId and clears them all after a successful finish.
 * Every method that touches the map synchronizes on the single instance.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 资源管理消息订阅
 *
 */
public class ResourceMessageSubject {
	/**
	 * The instance is created on the first getInstance call, which also runs init; reading this
	 * field directly before then yields null.
	 */
	public static ResourceMessageSubject instance;
	
	/**
	 * 消息ID(临时资源Id) ---{上传/下载---监听集合}
	 */
	private HashMap<String, HashMap<String,Vector<IResourceObserver>>> obsMap;
	
	private ResourceMessageSubject(){
		
	}
	
	public static synchronized ResourceMessageSubject getInstance(){
		if(instance == null){
			instance = new ResourceMessageSubject();
			instance.init();
		}
		return instance;
	}
	
	private void init(){
		obsMap = new HashMap<String, HashMap<String,Vector<IResourceObserver>>>();
	}
	
	public synchronized void clearAllObserver(){
		if(obsMap!=null){
			obsMap.clear();
		}
	}
	
	/**
	 * 
	 * @param resourceObserver
	 * @param tempAttachId  临时资源ID
	 * @param MethodType   资源类型 上传/下载
	 */
	public synchronized void  addObserver(IResourceObserver resourceObserver , String tempAttachId ,String MethodType){
		// There are three cases. A new id creates both levels. A known id and method appends the
		// observer only if it is absent, so registering twice still gives one callback. A known id
		// with a new method starts a fresh Vector.
		if(!obsMap.containsKey(tempAttachId)){
			HashMap<String, Vector<IResourceObserver>> add_outHashMap = new HashMap<String, Vector<IResourceObserver>>();
			Vector<IResourceObserver> add_inHashMap = new Vector<IResourceObserver>();
			add_inHashMap.add(resourceObserver);
			add_outHashMap.put(MethodType, add_inHashMap);
			obsMap.put(tempAttachId, add_outHashMap);
		}else{
			HashMap<String, Vector<IResourceObserver>> old_HashMap = obsMap.get(tempAttachId);
			if(old_HashMap.containsKey(MethodType)){
				Vector<IResourceObserver> old_Vector = old_HashMap.get(MethodType);
				if(!old_Vector.contains(resourceObserver)){
			    old_Vector.add(resourceObserver);
			    old_HashMap.put(MethodType, old_Vector);
				obsMap.put(tempAttachId, old_HashMap);
				}
			}else{
				Vector<IResourceObserver> add_inHashMap = new Vector<IResourceObserver>();
				add_inHashMap.add(resourceObserver);
				old_HashMap.put(MethodType, add_inHashMap);
				obsMap.put(tempAttachId, old_HashMap);
			}
		}
		
	}
	
	/**
	 * 清理该临时资源的所有监听
	 * @param tempAttachId
	 */
	public synchronized void removeObserver(String tempAttachId){
		obsMap.remove(tempAttachId);
	}
	
	/**
	 * 清理该临时资源指定类型的所有监听
	 * @param tempAttachId
	 * @param MethodType
	 */
	public synchronized void removeObserver(String tempAttachId ,String MethodType){
		HashMap<String, Vector<IResourceObserver>> old_HashMap = obsMap.get(tempAttachId);
		if(old_HashMap!=null){
			if(old_HashMap.containsKey(MethodType)){
				old_HashMap.remove(MethodType);
				obsMap.put(tempAttachId, old_HashMap);
			}
		}
		
	}
	
	/**
	 * 清理指定的监听
	 * @param tempAttachId
	 * @param MethodType
	 * @param removeIResourceObserver
	 */
	public synchronized void removeObserver(String tempAttachId ,String MethodType,IResourceObserver removeIResourceObserver){
		HashMap<String, Vector<IResourceObserver>> old_HashMap = obsMap.get(tempAttachId);
		if(old_HashMap!=null){
			if(old_HashMap.containsKey(MethodType)){
				Vector<IResourceObserver> old_Vector = old_HashMap.get(MethodType);
				if(old_Vector.contains(removeIResourceObserver)){
					old_Vector.remove(removeIResourceObserver);
					old_HashMap.put(MethodType, old_Vector);
					obsMap.put(tempAttachId, old_HashMap);
				}
			}
		}
		
	}
	
	public synchronized void notifyObservers(ResourceMessage resourceMessage) {
		try {
			String tempAttachId =resourceMessage.getTempAttachId();
			HashMap<String, Vector<IResourceObserver>> old_HashMap = obsMap
					.get(tempAttachId);
			// Every method type under the id is notified, not only the message's own method, so an
			// upload observer also receives download messages for the same tempAttachId.
			if (old_HashMap != null) {
				 Iterator<Map.Entry<String, Vector<IResourceObserver>>> iter = old_HashMap.entrySet().iterator();	
				 while (iter!=null && iter.hasNext()) {
			            @SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) iter.next();
                        @SuppressWarnings("unchecked")
                        Vector<IResourceObserver> Vector_Buffer = (Vector<IResourceObserver>) entry.getValue();
                        if(Vector_Buffer!=null){
                            for (Iterator<IResourceObserver> VectorIterator = Vector_Buffer.iterator(); VectorIterator.hasNext(); ) {
                                // Observers run on the caller's thread while the instance lock is
                                // held, so a slow observer delays other threads that add, remove
                                // or notify.
                                VectorIterator.next().notifyMessage(resourceMessage);
                            }
                        }
			        }
			}
			// Failed or in-progress messages keep the observers registered so that later messages
			// for the same id still reach them; only a successful finish clears the id.
			if (resourceMessage.isFinish() && resourceMessage.isSuccess()){
				removeObserver(tempAttachId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
