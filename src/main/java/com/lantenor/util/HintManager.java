/*
 * Loads localized hint entries from a CSV table and keeps them in order. Each entry pairs a row,
 * column, width and height with the text in the current language. findHint locates an entry by
 * position and size, and getHint returns it by that index.
 */
package com.lantenor.util;

import java.util.ArrayList;
import java.util.Vector;

public class HintManager {

	public static HintManager instance = null;
	public static HintManager getInstance() {
		if (instance == null) {
			instance = new HintManager();
		}
		
		return instance;
	}
	
	private HintManager() {
	}
	
	Vector hints = new Vector();
	
	/**
	 * Returns the index of the first entry whose row, column and width all match (height is
	 * ignored), or -1.
	 */
	public int findHint(int row, int column, int width) {
		int hintIndex = -1;
		for (int i = 0; i < hints.size(); ++i) {
			FrameInfo h = (FrameInfo)hints.get(i);
			if (h.row == row && h.column == column && h.width == width) {
				hintIndex = i;
				break;
			}
		}
		return hintIndex;
	}
	
	/**
	 * An out-of-range index logs and returns null.
	 */
	public FrameInfo getHint(int index) {
		FrameInfo hint = null;
		if (index >= 0 && (index < hints.size())) {
			hint = (FrameInfo)hints.get(index);
		} else {
			AssetUtil.logVerbose(String.format("BUG: getHintData index is out of bound: %d", index));
		}
        return hint;
	}
	
	/**
	 * A null or empty table returns false and keeps the current hints. Otherwise the result is
	 * true even if every row is rejected; a row needs exactly 12 fields: four numbers and eight
	 * text columns.
	 */
	public boolean loadHints(ArrayList data) {
		boolean result = false;
		if (data == null || data.size() == 0) {
			AssetUtil.logVerbose("Load hint, no datas");
			return result;
		}
		clear();
		result = true;
		// the first row is the header
		for (int i = 1; i < data.size(); i++) {
			String[] fields = (String[])data.get(i);
			if (fields.length != 12) {
				AssetUtil.log(String.format("Load hint, i=%d wrong count:%d", i, fields.length));
			} else {
				int index = 0;
				int row = AssetUtil.parseIntOrNegOne(fields[index++]);
				int column = AssetUtil.parseIntOrNegOne(fields[index++]);
				int width = AssetUtil.parseIntOrNegOne(fields[index++]);
				int height = AssetUtil.parseIntOrNegOne(fields[index++]);
				
				
				FrameInfo hint = new FrameInfo(this);
				hint.row = row;
				hint.column = column;
				hint.width = width;
				hint.height = height;
				
				int languageIndex = LanguageManager.getInstance().getLanguageIndex();
				// Any language index of 8 or above falls back to column 2.
				if (languageIndex >= 8) {
					AssetUtil.log(String.format("Load hint data wrong: gameLanguage:%d > E_END:%d", 2, 8));
					languageIndex = 2;
				}
				// one text column per language follows the four number columns
				hint.text = fields[index + languageIndex];
				
				index += 8;
				
				// Strips one pair of surrounding quotes: "\"Hi\"" becomes "Hi". A text of two or
				// fewer characters is kept as it is.
				if (hint.text.length() > 2 && hint.text.charAt(0) == '\"') {
					hint.text = hint.text.substring(1, hint.text.length() - 1);
				}
				
				hints.add(hint);
			}
	    }
		
		return result;
	}
	
	public boolean loadHintsFromFile() {
		ArrayList hintsFile = new ArrayList();
		String filename = "data/hint.csv";
		CsvLoader.readTableFile(filename, hintsFile);
        boolean res = loadHints(hintsFile);
        
        hintsFile.clear();
        
        return res;
	}
	
	public void clear() {
		hints.clear();
	}
}
