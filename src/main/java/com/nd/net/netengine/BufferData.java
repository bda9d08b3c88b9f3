/*
 * Holder pairing a byte buffer with a file name; the setter keeps the given array reference
 * without copying it.
 */
package com.nd.net.netengine;

public class BufferData {
	private byte[] byteBuffer;
	private String fileName;
	
	
	
	public BufferData() {
		super();
	}
	public byte[] getByteBuffer() {
		return byteBuffer;
	}
	public String getFileName() {
		return fileName;
	}
	public void setByteBuffer(byte[] byteBuffer) {
		this.byteBuffer = byteBuffer;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
