/*
 * A checked exception that carries an optional detail message.
 */
package com.lantenor.gamelog.net;

public class GameLogException extends Exception {

	public GameLogException() {
	}

	public GameLogException(String detailMessage) {
		super(detailMessage);
	}

}
