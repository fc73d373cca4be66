package com.welriren.msg;

import com.jcomm.msg.TermMsg;

/**
 * 此类中定义了终端消息的监听器，用户如果要处理终端数据，可以实现接口onMessage()并向
 * MsgDispatcher中注册，一旦有消息到来，将自动回调用户定义的方法。
 * 
 */
public interface MsgListener {

	/**
	 * 回调此方法，方便上层模块接收终端消息
	 * @param msg 终端消息
	 */
	public void onMessage(TermMsg msg);
}
