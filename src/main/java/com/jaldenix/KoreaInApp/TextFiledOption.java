/*
 * Plain holder of text-field settings. A null text becomes an empty string, and the constructor
 * takes bufferSize second rather than in field order.
 */
package com.jaldenix.KoreaInApp;

class TextFiledOption {
	public String text;
	public int bufferSize;
	public int maxLine;
	public int maxLength;
	public int imeOption;
	public int inputType;
	public int returnCharacterType;

	public TextFiledOption(String t, int bs, int m, int ml, int io, int it, int rc) {
		text = t == null ? "" : t;
		maxLine = m;
		maxLength = ml;
		imeOption = io;
		inputType = it;
		bufferSize = bs;
		returnCharacterType = rc;
	}
}
