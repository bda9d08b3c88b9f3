/*
 * Callback an application implements to receive pushed messages wrapped in a MsgObj.
 */
package com.lantenor.passport;

/**
 * 应用级别接受推送消息  
 */
public interface AppMsgLogicInf {
	
	public void receiverMsg(MsgObj msgObj);

}
