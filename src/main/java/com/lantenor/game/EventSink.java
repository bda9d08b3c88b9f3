/*
 * Lazily created single instance with two event hooks, onEvent and onReset, whose bodies are
 * empty, so calls to them have no effect.
 */
package com.lantenor.game;

/**
 * <code>EventSink</code> 游戏事件接收器
 */
public class EventSink {

	/**
	 * 单例模式
	 */
	private static EventSink instance = null;

	/**
	 * 构造方法
	 */
	private EventSink() {
	}

	/**
	 * 获取EventSink的唯一实例
	 */
	public static EventSink getInstance() {
		if (instance == null) {
			instance = new EventSink();
		}
		return instance;
	}

	/**
	 * 响应游戏事件(空实现)
	 */
	public void onEvent(int gameEvent) {

	}

	/**
	 * 空实现
	 */
	public void onReset() {

	}
}
