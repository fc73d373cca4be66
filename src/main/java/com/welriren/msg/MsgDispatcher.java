/*
 * Runs an endless loop on its own thread that takes terminal messages from a pool and hands each
 * one to every registered listener in registration order. Listeners sit in a copy-on-write list,
 * so other threads may add or remove them during dispatch. The pool and its controller are fetched
 * only when run starts, so pulse does nothing before then.
 */
package com.welriren.msg;

import com.jcomm.c;
import com.jcomm.msg.TermMsg;
import com.jcomm.objpool.ObjectGettable;
import com.jcomm.objpool.ObjectPoolController;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.logging.Logger;

/**
 * 此类从消息连接池提取终端消息并逐个抛给各个监听器做处理
 * 
 */
public class MsgDispatcher implements Runnable {

	/**
	 * 存放用户定义的一些监听器
	 */
	private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
	/**
	 * 消息连接池控制对象
	 */
	private ObjectGettable msgPool = null;
	/**
	 * 连接池操作对象，用来保活
	 */
	private ObjectPoolController poolController = null;
	/**
	 * log输出 
	 */
	private static Logger logger = Logger.getLogger(MsgDispatcher.class);
	/**
	 * 单例对象，保证全局只有一个这玩意
	 */
	private static MsgDispatcher instance = new MsgDispatcher();

	/**
	 * 获取单例对象
	 * @return 单例对象
	 */
	public static MsgDispatcher getInstance() {
		return instance;
	}
	
	/**
	 * 在新线程中启动消息分发
	 */
	public void start() {
		new Thread(instance).start();
	}
	
	
	/**
	 * 注册用户定义的一些监听器
	 * @param listener
	 */
	public void addListener(MsgListener listener) {
		listeners.add(listener);
	}
	/**
	 * 删除监听
	 * @param listener
	 */
	public void removeListener(MsgListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 线程体
	 */
	public void run() {
		//获取连接池对象
		msgPool = c.new_().if_();
		poolController = c.new_().a();
		while (true) {
			try {
				//获取终端消息并分发给各个监听器
				TermMsg msg = (TermMsg)msgPool.getObj();
				// The iterator walks a snapshot of the list, so a listener removed during dispatch
				// still receives the current message.
				for (Iterator it = listeners.iterator(); it.hasNext();) {
					MsgListener listener = (MsgListener)it.next();
					listener.onMessage(msg);
				}
			}
			// 此处屏蔽所有错误，保证分发线程不退出
			catch (Throwable e) {
				// An exception from one listener ends the listener loop for this message, so later
				// listeners miss it, but the thread carries on with the next message.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保活
	 */
	public void pulse() {
		if (poolController != null)
			poolController.pluse();
	}
}
