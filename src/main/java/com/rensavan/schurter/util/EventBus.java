/*
 * Keeps one process-wide list of listeners and passes each dispatched code and payload to every
 * non-null listener in registration order, so screens can react to changes raised elsewhere. A
 * listener that throws is logged and the rest still run.
 */
package com.rensavan.schurter.util;

import java.util.LinkedList;
import java.util.List;

/**
 * 通过发送广播消息，通知界面的更新
 *
 */
public class EventBus {
	
	static EventBus instance;
	
	List<ExtendOperationListener> listeners = new LinkedList<EventBus.ExtendOperationListener>();//观察者集合
	
	public interface OperationCodes{
		int CODE_ONE = 1;
		int CODE_TWO = 2;
		int CODE_THREE = 3;
		int CODE_HUNDRED = 100;
		int CODE_HUNDRED_ONE = 101;
		int CODE_HUNDRED_TWO = 102;
	}
	
	public interface  ExtendOperationListener{
		void excuteExtendOperation(int code, Object object);
	}
	
	/**
	 * The instance is created lazily on the first call, without locking.
	 */
	public static EventBus getInstance(){
		if(instance == null)
			instance = new EventBus();
		return instance;
	}
	
	public void dispatch(int code,Object ob) {
		if (listeners == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {//发射给所有监听者
			ExtendOperationListener l = listeners.get(i);
			if (l != null) {
				try {
					l.excuteExtendOperation(code,ob);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void addListener(ExtendOperationListener listener) {// 注册监听
		// Adding the same listener twice keeps one entry, so it is called once per dispatch.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ExtendOperationListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
}
