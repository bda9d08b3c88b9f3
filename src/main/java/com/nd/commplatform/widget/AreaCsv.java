/*
 * Loads, on first request, a singleton table of area rows and answers lookups on it. getInstance
 * opens the raw resource named nd_res as a zip, finds the city.csv entry and reads its GBK lines
 * into rows of trimmed fields. Lines with any empty field are skipped. Each lookup scans the rows
 * in order, compares one column with a value and returns another column. Misses give an empty
 * string, and list lookups give a single empty string when nothing matches.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AreaCsv {
	
	private Vector<Vector<String>> mArray;
	/**
	 * Assigned before loading, so later calls return it even when loading failed. In that case
	 * mArray stays null and lookups return "".
	 */
	private static AreaCsv instance = null;
	
	
	private AreaCsv() {};
	
	/**
	 * Returns the first match. Rows too short to hold either column are skipped rather than
	 * failing.
	 */
	private String getColumn(int rspType, int reqType, String reqStr) {
		if (mArray == null) {
			
		} else {
			int len = mArray.size();
			for (int i = 0; i < len; i++) {
				Vector<String> line = mArray.elementAt(i);
				if (line.size() <= reqType || line.size() <= rspType) {
					continue;
				}
				if (line.elementAt(reqType).equals(reqStr)) {
					return line.elementAt(rspType);
				}
			}
			
		}
		return "";
	}
	private String getColumn(int rspType, int lineNo) {
		if (mArray == null) {
			
		} else {
			
			if (mArray.size() > lineNo) {
				Vector<String> line = mArray.elementAt(lineNo);
				line.elementAt(rspType);
			} else {
				return "";
			}
			
		}
		return "";
	}
	
	private List<String> getColumns(int rspType, int reqType, String reqStr) {
		List<String> results = new ArrayList<String>(8);
		
		if (mArray == null) {
			
		} else {
			int len = mArray.size();
			for (int i = 0; i < len; i++) {
				Vector<String> line = mArray.elementAt(i);
				if (line.size() <= reqType || line.size() <= rspType) {
					continue;
				}
				if (line.elementAt(reqType).equals(reqStr)) {
					results.add(line.elementAt(rspType));
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Keeps only rows whose field count equals memberLen exactly.
	 */
	private List<String> getColumns(int rspType, int memberLen) {
		List<String> results = new ArrayList<String>(8);
		
		if (mArray != null) {
			int len = mArray.size();
			for (int i = 0; i < len; i++) {
				Vector<String> line = mArray.elementAt(i);
				
				if (line.size() != memberLen) {
					continue;
				}
				if (line.size() <= rspType ) {
					continue;
				}
				results.add(line.elementAt(rspType));
			}
		}
		
		return results;
	}
	public static AreaCsv getInstance(Context context) {
		if (instance != null) 
			return instance;
		instance = new AreaCsv();
		ZipInputStream zippedInputStream;
		
		try {
			int resId = context.getResources().getIdentifier("nd_res","raw",context.getPackageName());
			InputStream sipInputStream = context.getResources().openRawResource(resId);
			zippedInputStream = new ZipInputStream(sipInputStream);
			ZipEntry entry;
			// Reading stops at the first city.csv entry. Later entries are never read.
			while ((entry = zippedInputStream.getNextEntry()) != null) {
				if (entry.getName().equals("city.csv")) {
					instance.read(zippedInputStream);
					break;
				}
			}
			zippedInputStream.close();
			sipInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	/**
	 * 读取
	 * @param is 输入流
	 * @return 读取到的行数
	 * @throws IOException
	 */
	private int read(InputStream is) throws IOException {
		// Each read replaces any earlier table.
		mArray = new Vector<Vector<String>>(32);
		
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, "gbk"));

		String line = null;
		while ((line = reader.readLine()) != null) {
			// TextUtils.split returns an empty array for an empty line and keeps empty fields. For
			// example, "a,,b" yields an empty middle field and the whole line is dropped below.
			String[] strArray = TextUtils.split(line, ",");
			if (strArray.length == 0) {
                continue;
            }
            boolean isOK = true;
            for (int i = 0; i < strArray.length; i++){
                if (strArray[i].length() == 0){
                    isOK = false;
                    break;
                }
            }
            if (isOK == false){
                continue;
            }

			Vector<String> vStrArray = new Vector<String>(4);
			
			for (int i = 0; i < strArray.length; i++) {
				// Fields are trimmed after the empty check, so a whitespace-only field is kept and
				// stored as "".
				vStrArray.add(strArray[i].trim());
			}
			
			mArray.add(vStrArray);
		}
		reader.close();
		return mArray.size();
	}
	
	public String getArea(String code){
		
		return getColumn(1, 0, code);
	}

	/**
	 * Unlike the other lookups, this one compares case-insensitively. It returns column 1 of the
	 * first row whose column 0 equals cityCode and whose column 2 equals provinceCode.
	 */
	public String getArea(String provinceCode, String cityCode){
		if (mArray == null) {
			Log.e("NdCommplatform Sdk", "Please copy nd2_res.zip file to your project assets directory.");
			return "";
		} else {
			
			int len = mArray.size();
			
			for (int i = 0; i < len; i++) {
				Vector<String> line = mArray.elementAt(i);
				if (line.elementAt(0).equalsIgnoreCase(cityCode) && line.elementAt(2).equalsIgnoreCase(provinceCode)) 
					return line.elementAt(1);
			}
		}
		return "";
	}
	
	public List<String> getCity(String province){
		// Finds the column-0 code of the row whose column 1 equals the name. It then collects
		// column 1 of every row whose column 2 holds that code.
		String code = getColumn(0, 1, province);
		
		List<String> cities = getColumns(1, 2, code);
		if (cities.isEmpty()){
			cities.add("");
		}
		return cities;
	}
	
	public String getCode(String area){
		return getColumn(0, 1, area);
	}
	
	public List<String> getProvince(){
		// Rows whose column 3 is "1" make up this list. Their column 1 is returned.
		List<String> provinces = getColumns(1, 3, "1");
		if (provinces.isEmpty()){
			provinces.add("");
		}
		return provinces;
	}
}
