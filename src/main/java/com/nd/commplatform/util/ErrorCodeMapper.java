package com.nd.commplatform.util;

/**
 * Maps server result codes to the SDK's public codes. The server answers with the public codes
 * already, so a code passes unchanged.
 */
public class ErrorCodeMapper {

	public static int map(int code) {
		return code;
	}

	public static int mapCode(int code) {
		return map(code);
	}
}
