/*
 * Loads the game's localized strings from XML assets into one static map keyed by ints from
 * AssetUtil.getFieldInt. detectLanguage picks a language name, setLanguage maps it to an asset
 * file and languageIndex, and parseStringXml walks that file with a pull parser, storing plain
 * strings as String and string arrays, read by readStringArray, as String[]. getString and
 * getStringOrPlaceholder read the map; the map and languageIndex are static, so the singleton
 * instance and static callers share them.
 */
package com.lantenor.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.lantenor.ui2.MainController;
import com.lantenor.herocn.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageManager {

	// 0 zh_CN, 1 zh_HK, 2 English, 3 Japanese, 4 Spanish, 5 German, 6 French, 7 Korean
	public static int languageIndex = 0;
	
	public static String getString(int id){
		return (String)strings.get(id);
	}
	
	private static LanguageManager instance = null;
	private LanguageManager(){
		init(MainController.context);
	}
	public static LanguageManager getInstance(){	
		if(instance == null){
			instance = new LanguageManager();
		}
		return instance;
	}
	
	/**
	 * Values are String for string entries and String[] for string-array entries; getString casts
	 * to String, so it serves only plain string ids.
	 */
	public static HashMap strings = new HashMap();
	
	/**
	 * Names are matched case-sensitively and any other name falls back to English. The map is
	 * never cleared, so switching languages overwrites ids the new file contains but keeps ids
	 * only the old file had.
	 */
	public static void setLanguage( Context context , String language  ) 
	{
		if( language.equals("ZH_CN") ){
			parseStringXml(context, "res/xml/chinese.xml");
			languageIndex = 0;
		} else if( language.equals("English") ){
			parseStringXml(context,"res/xml/english.xml");
			languageIndex = 2;
		} else if( language.equals("German") ){
			parseStringXml(context,"res/xml/german.xml");
			languageIndex = 5;
		} else if( language.equals("Spanish") ){
			parseStringXml(context,"res/xml/spanish.xml");
			languageIndex = 4;
		} else if( language.equals("French") ){
			parseStringXml(context,"res/xml/french.xml");
			languageIndex = 6;
		} else if( language.equals("ZH_HK") ){
			parseStringXml(context,"res/xml/zh_hk.xml");
			languageIndex = 1;
		} else if( language.equals("Japanese") ){
			parseStringXml(context,"res/xml/japanese.xml");
			languageIndex = 3;
		} else if( language.equals("Korean") ){
			parseStringXml(context,"res/xml/korean.xml");
			languageIndex = 7;
		} else{
			parseStringXml(context,"res/xml/english.xml");
			languageIndex = 2;
		}
	}
	
	/**
	 * Expects the parser on a string-array start tag; it steps one event at a time, and for each
	 * item start tag moves one event on and takes its text, ending at the next event named
	 * string-array, the closing tag.
	 */
	private static String[] readStringArray( XmlResourceParser parser ) throws IOException, XmlPullParserException
	{
		LinkedList array = new LinkedList();
		while( true ){
			parser.next();
			String name = parser.getName();
			if( "string-array".equals( name ) ){
				break;
			}
			
			name = parser.getName();		
			if (parser.getEventType() == XmlPullParser.START_TAG &&
					name.equals("item")) {
				 
				parser.next();			
				array.add( parser.getText() );
			}
		}
		
		String[] stringArray = new String[ array.size() ];
		stringArray = (String[])array.toArray( stringArray );
		
		return stringArray;
	}
	public static void detectLanguage(Context context){
		String device_language = DeviceInfo.getLanguage2();
		if( device_language.equals("zh") && !Locale.getDefault().toString().equals("zh_TW")){		
		}
		// the build always uses Chinese, whatever the device reports
		device_language = "zh";
		AssetUtil.logVerbose("LanguageMgr this default language is "+ device_language );
		// Maps a language code to a setLanguage name; any code not listed falls to English.
		if( device_language.equals("zh") ){
			setLanguage( context , "ZH_CN" );
		} else if( device_language.equals("zh-Hant") ){
			setLanguage( context , "ZH_HK" );
		} else if( device_language.equals("ja") ){
			setLanguage( context , "Japanese" );
		} else if( device_language.equals("es") ){
			setLanguage( context , "Spanish" );
		} else if( device_language.equals("de") ){
			setLanguage( context , "German" );
		} else if( device_language.equals("fr") ){
			setLanguage( context , "French" );
		}else if( device_language.equals("ko") ){
			setLanguage( context , "Korean" );
		}else{
			setLanguage( context , "English" );
		}
	}
	private static void parseStringXml( Context context,String assetPath )
	{
		 // A missing or unreadable asset is logged and leaves the map unchanged.
		 XmlResourceParser parser = null;
		try {
			parser = context.getAssets().openXmlResourceParser(assetPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}			
		if( parser == null ){
			AssetUtil.log("readStringXML, xml parser is null, file name =" + assetPath);
			return;
		}
		
		try {
	    	int eventType = parser.next();

			while (eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// The first attribute's value names the entry; the text is stored only when
					// the very next event is TEXT, so an empty string element adds nothing.
					if( "string".equals(name) ){
						parser.getAttributeName(0);
						String valuePropertyName = parser.getAttributeValue(0);
				    	eventType = parser.next();
				    	if( eventType == XmlPullParser.TEXT ){
				    		String text = parser.getText();
				    		// Whatever int getFieldInt returns for R.string.class, the name and
				    		// the text becomes the map key.
				    		int valueId = AssetUtil.getFieldInt(R.string.class, valuePropertyName, text);
				    		strings.put(valueId, text);
				    	}
					} else if( "string-array".equals(name) ){
						parser.getAttributeName(0);
						String valuePropertyName = parser.getAttributeValue(0);
						// readStringArray consumes events up to the closing tag, so the loop's
						// next() continues after the array.
						String[] array = readStringArray(parser);
						
			    		int valueId = AssetUtil.getFieldInt(R.string.class, valuePropertyName, array );
			    		strings.put(valueId, array);
					}
					break;
				case XmlPullParser.END_TAG:
					 break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			parser.close();
		}
	}
	public int getLanguageIndex(){
		return languageIndex;
	}
	/**
	 * A missing id gives its number in brackets instead of null, e.g. id 42 yields "[42]".
	 */
	public String getStringOrPlaceholder(int id, String argv) {
		String str = null;
		if(strings != null){
			str = getString(id);
		}
		if(str == null) {
			return String.format("[%s]", id);
		}
		return str;
	}
	
	/**
	 * English and any index outside 0 to 7 give an empty suffix; index 3 gives "_jp", and index 7
	 * gives "_kr".
	 */
	public String getLanguageSuffix(){
		String suffix = "";
		if( languageIndex == 2 ){
			suffix = "";
		} else if( languageIndex == 0 ) {
			suffix="_cn";
		} else if( languageIndex == 1 ) {
			suffix="_hk";
		} else if( languageIndex == 3 ) {
			suffix="_jp";
		} else if( languageIndex == 4 ) {
			suffix="_es";
		} else if( languageIndex == 5 ) {
			suffix="_de";
		} else if( languageIndex == 6 ) {
			suffix="_fr";
		}else if( languageIndex == 7 ) {
			suffix="_kr";
		}
		return suffix;
	}
	
	public void init(Context context) {
	}
}
