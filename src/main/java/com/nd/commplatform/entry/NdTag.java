/*
 * Splits a message into plain-text pieces and <U cmd|params>text</U> pieces, each held as a
 * command ID, a parameter list and display text. parse cuts the message at each closing marker and
 * keeps the text before an opening marker as a command-0 tag. It then hands the rest to
 * createValidTag, and isAction separates the operation commands from plain text.
 */
package com.nd.commplatform.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息标签，格式如：显示文本<U1|100>标签文本</U>
 */
public class NdTag {
	/** 用户信息CMDID */
	public static final int TAG_CMD_USER_INFO = 1;
	/** 应用程序信息CMDID */
	public static final int TAG_CMD_APP_INFO = 2;
	/** 代付CMDID */
	public static final int TAG_CMD_SUBSTITUTE_PAY = 4;
	/** 回复好友请求CMDID */
	public static final int TAG_CMD_REPLT_ADD_FRIEND_REQUEST = 101;
	/** 同意回复好友请求PARAMSID */
	public static final int TAG_CMD_REPLT_ADD_FRIEND_REQUEST_PARAM_AGREE = 1;
	/** 拒绝回复好友请求PARAMSID */
	public static final int TAG_CMD_REPLT_ADD_FRIEND_REQUEST_PARAM_REFUSE = 2;
	/** 拒绝代付CMDID */
	public static final int TAG_CMD_REFUSE_SUBSTITUTE_PAY = 102;
	/** 撤销代付CMDID */
	public static final int TAG_CMD_CANCEL_SUBSTITUTE_PAY = 103;
		
	/** 标签ID**/
	private int cmdId;
	/** 参数 */
	private List<String> params;
	/** 显示的用户文本 */
	private String userTxt;
	
	/** 纯文本标签CMD */
	private static int TAG_NULL_CMD = 0;
	/** 无效CMDID */
	private static int TAG_INVALID_CMD = -1;
	
	/**
	 * A new tag starts with command -1, an empty parameter list and empty text. A tag with no
	 * parameters therefore keeps an empty list rather than null.
	 */
	public NdTag() { 
		cmdId = TAG_INVALID_CMD;
		params = new ArrayList<String>();
		userTxt = new String();
	}
	
	private static NdTag createNullTag(String userTxt){
		NdTag nullTag = new NdTag();
		nullTag.setCmdId(TAG_NULL_CMD);
	    nullTag.setDisplayText(userTxt);
		return nullTag;
	} 
	
	private static NdTag createValidTag(String srcStr){
		int endTagIndex  = srcStr.indexOf(">");
		if (endTagIndex < 0) {
			return null;
		}
		List<String> cmdArray =  new ArrayList<String>();
		// Takes what sits between the leading <U and the first '>' as cmd|param|.... For example,
		// <U101|1|x>b gives 101|1|x.
		String tag = srcStr.substring("<U".length(), endTagIndex);
		if (tag == null) {
			return null ;
		}
		
		tag =  tag.trim();
		for(String arr:tag.split("\\|")){
			cmdArray.add(arr);
		}
		NdTag contentTag = new NdTag();
		int count = cmdArray.size();
		if (count > 0)  {
			// A non-numeric first field throws NumberFormatException out of parse.
			contentTag.setCmdId(Integer.parseInt(cmdArray.get(0)));
		} else {
			return null;
		}
		if (count > 1) {
			List<String> subStr = new ArrayList<String>();
			subStr.addAll(cmdArray.subList(1, count));
			contentTag.setParams(subStr);
		}
		String txtMsg = srcStr.substring(endTagIndex + 1);
		// A tag whose text after '>' is blank is dropped, and parse then keeps only the plain text
		// before it.
		if (txtMsg == null ||
			txtMsg.trim().length() == 0) {
			return null;
		}
		contentTag.setDisplayText(txtMsg);
		return contentTag;
	}
	/**
	 * 通过文本消息创建标签
	 * @param msg 消息文本
	 * @return 标签列表
	 */
	public static List<NdTag> parse(String msg){
		List<NdTag> tags = new ArrayList<NdTag>();
		// Trace: a<U101|1|x>b</U>c splits into a<U101|1|x>b and c. That gives a plain tag a, then
		// tag 101 with params 1 and x and text b, then a plain tag c. split drops trailing empty
		// pieces, and a message that starts with <U yields an empty plain tag first.
		String []sepMsgArray = msg.split("</U>");
		for (String str: sepMsgArray) {
			int nStartTagIndex = str.indexOf("<U");
			if (nStartTagIndex < 0) {
				NdTag nullTag = createNullTag(str);
				tags.add(nullTag);
			} else {
				NdTag nullTag = createNullTag(str.substring(0, nStartTagIndex));
				tags.add(nullTag);
				NdTag validTag = createValidTag(str.substring(nStartTagIndex));
				if (validTag != null) {
					tags.add(validTag);
				}
			}
		}
		return tags;
		
	}
	/**
	 * 得到标签ID
	 * @return 标签ID
	 */
	public int getCmdId() {
		return cmdId;
	}
	/**
	 * 获取显示文本
	 * @return 显示文本
	 */
	public String getDisplayText() {
		return userTxt;
	}
	
	/**
	 * 获取参数集合
	 * @return 参数集合
	 */
	public List<String> getParams() {
		return params;
	}
	/**
	 * 返回是否为操作指令
	 * @return true表示为操作指令 false-表示是内容文本
	 */
	public boolean isAction(){
		boolean action = false;
		// Commands 1, 2, 4, 101, 102 and 103 count as actions. Plain text (0) and unset (-1) do
		// not.
		switch (cmdId) {
		case TAG_CMD_USER_INFO:
		case TAG_CMD_APP_INFO:
		case TAG_CMD_SUBSTITUTE_PAY:
		case TAG_CMD_REPLT_ADD_FRIEND_REQUEST:
		case TAG_CMD_REFUSE_SUBSTITUTE_PAY:
		case TAG_CMD_CANCEL_SUBSTITUTE_PAY:
			action = true;
			break;
		default:
			break;
		}
		return action;
	}
	/**
	 * 设置标签ID
	 * @param cmdId 标签ID
	 */
	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}
	
	/**
	 * 设置显示文本
	 * @param msg 显示文本
	 */
	public void setDisplayText(String msg){
		userTxt = msg;
	}
	/**
	 * 设置参数
	 * @param subStr 参数列表
	 */
	public void setParams(List<String> subStr) {
		params = subStr;
	}
	
}
