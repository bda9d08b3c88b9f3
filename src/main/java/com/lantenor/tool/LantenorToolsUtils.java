/*
 * Static helpers for an Android app share one Context and Resources set by initTools, and most
 * methods (preferences, private files, assets, telephony, the wait dialog) read that context, so
 * initTools must run first. doHttp opens a POST connection whose stream feeds the Bitmap, String
 * and byte-array variants. net_senddata posts raw bytes and reads back one modified-UTF string.
 * sendHttpRequest fetches bytes, follows a 302, can repeat a request once and can capture chosen
 * headers. doCharge builds a query, sends it through sendHttpRequest and decodes the binary reply
 * with parseCharegeResponse, while encode percent-encodes text into uppercase %XX bytes.
 */
package com.lantenor.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;

import com.lantenor.pay.PayForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LantenorToolsUtils {
	/**
	 * Chunk size for reads into BUFFER in sendHttpRequest.
	 */
	private static final int BUFFER_SIZE = 250;
	/**
	 * Set by initTools; nearly every method uses it with no null check.
	 */
	public static Context context = null;
	/**
	 * Gates every out overload and the response dump in sendHttpRequest.
	 */
	public static boolean ifdebug = false;
	
	/**
	 * Filled by initTools, or lazily by getString; getBitmapFromDrawable uses it without filling
	 * it.
	 */
	public static Resources RES;
	/**
	 * Charset encode falls back to when enc is rejected.
	 */
	private static String defaultEncName="";
	/**
	 * Indexed by char code 0 to 255; true means encode copies the character instead of
	 * percent-encoding it.
	 */
	private static boolean[] dontNeedEncoding = new boolean[256];
	static {
		// encode() passes ASCII letters, digits and " -_.*" as they are (a space becomes '+')
		for (int c = 0; c < 256; c++) {
			dontNeedEncoding[c] = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| " -_.*".indexOf(c) >= 0;
		}
	}
	/**
	 * Rebuilt by each successful sendHttpRequest body read when headStrs is non-empty; holds only
	 * the listed headers the response actually had.
	 */
	public static Hashtable<String, String> httpResponse = null;
	public static String[] headStrs;
	/**
	 * Equals 32; subtracting it turns the hex letters 'a'..'f' into 'A'..'F' in encode.
	 */
	static final int caseDiff = ('a' - 'A');
	/** The maximum radix available for conversion to and from strings. */
	public static final int MAX_RADIX = 36;
	/** The minimum radix available for conversion to and from strings. */
	public static final int MIN_RADIX = 2;
	/**
	 * Lets sendHttpRequest repeat a request once; it is static, so all calls share it, and it is
	 * reset to 0 when a call finishes.
	 */
	private static int sendCounter = 0;
	/**
	 * Incremented on each exception in sendHttpRequest and zeroed after a body is read.
	 */
	private static int errorCounter = 0;
	
	/**
	 * Reused by every sendHttpRequest call rather than allocated per request.
	 */
	private static byte[] BUFFER = new byte[BUFFER_SIZE];
	/** the wait dialog that callDialog shows, until closeDialog */
	private static ProgressDialog dialog;

	/**
	 * 调用系统等待框
	 */
	public static void callDialog() {
		// If show throws, the failure is only logged and dialog keeps its previous value.
		try {
			dialog = ProgressDialog.show(context,
					"",
					"");
		} catch (Exception e) {
			out(e);
		}
	}

	/** Closes the wait dialog that callDialog showed. */
	public static void closeDialog() {
		// The null check makes extra calls harmless, and clearing the field lets callDialog show a
		// fresh dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * 删除sharedperferces数据
	 * 
	 * @param preKey
	 */
	public static void delDataPf(String preKey){
		// Mode 0 is Context.MODE_PRIVATE; clear removes every key in the file named preKey, and
		// commit writes synchronously.
		SharedPreferences SP = context.getSharedPreferences(preKey, 0);
		SharedPreferences.Editor editor = SP.edit();
		editor.clear();
		editor.commit();
	}
	/** 计费 **/
	public static String[] doCharge(String appId, String channelId,
			String cpid, String orderID, String cash, String billingType,
			String deviceID, String enabled, String url, boolean ifPost)
			 {
		String rv[] = new String[3];

		// Missing inputs return "-1" with no network call; rv[2] stays null here, while the
		// short-reply path sets it to "".
		if (channelId == null || channelId.equals("") || cpid == null
				|| cpid.equals("") || deviceID == null || deviceID.equals("")
				|| enabled == null || enabled.equals("")) {
			rv[0] = "-1";
			rv[1] = "";
			return rv;
		}

		enabled = encryptStr(enabled);
		deviceID = encryptStr(deviceID);

		// Fields are joined with '&' in a fixed order (appId, channelId, cpid, orderID, cash,
		// goodsType=billingType, deviceID, enabled) and are not passed through encode.
		StringBuffer reqString = new StringBuffer();
		reqString.append("" + appId).append("&");
		reqString.append("" + channelId).append("&");
		reqString.append("" + cpid).append("&");
		reqString.append("" + orderID).append("&");
		reqString.append("" + cash).append("&");
		reqString.append("");
		reqString.append("goodsType=" + billingType).append("&");
		reqString.append("" + deviceID).append("&");
		reqString.append("" + enabled);
		reqString.append("");
		// An "&imei=" parameter is added only when the telephony service exists; getDeviceId needs
		// the READ_PHONE_STATE permission.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String imei = tm.getDeviceId();
			reqString.append("&imei=" + imei);
		}
		byte[] result = null;

		url = url + "?" + reqString.toString();

		result = sendHttpRequest(url, true, "GET", null);

		// A reply under 4 bytes cannot hold the leading int, so it counts as failure; this covers
		// sendHttpRequest's one-byte {99} error value and its two-byte status-code value.
		if (result == null || result.length < 4) {
			rv[0] = "-1";
			rv[1] = "";
			rv[2] = "";
		} else {
			// On this path the caller gets a 7-element array instead of 3.
			rv = parseCharegeResponse(result);
		}

		return rv;
	}

	/**
	 * 创建HTTP连接
	 */
	public static java.io.InputStream doHttp(String urlStr) {
		out(urlStr);
		InputStream in = null;
		try {

			// URLUtil.isNetworkUrl accepts only http and https URLs; anything else returns null.
			if (URLUtil.isNetworkUrl(urlStr)) {
				URL url = new URL(urlStr);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// POST with no body, with 15-second connect and read timeouts.
				urlConnection.setRequestMethod("POST");
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.connect();
				// The code is read and discarded; for 4xx and 5xx statuses getInputStream throws,
				// which lands in the catch and returns null.
				urlConnection.getResponseCode();
				in = urlConnection.getInputStream();
			} else {
				out("urlFormat wrong");
				return null;
			}
		} catch (Exception e) {
			out(e);
			in = null;
		}
		return in;
	}

	/**
	 * 创建http连接,返回图片
	 */
	public static Bitmap doHttp_Bitmap(String ather) {
		InputStream inputStream  = doHttp(ather);
		// decodeStream yields null when the stream cannot be decoded into an image.
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
		
	}
	/**
	 * 创建http连接,返回字符串
	 */
	public static String  doHttp_String(String url) {
		byte[] b = doHttp_byteArr(url);
		// new String(b) decodes with the platform default charset.
		return b == null ? null:new String(b);
	}
	/**
	 * 创建http连接,返回byte数组
	 */
	public static byte[]  doHttp_byteArr(String url) {
		InputStream inputStream  = doHttp(url);
		if(inputStream == null){
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] bt = new byte[128];
		try {
			int len = 0;
			// Copies 128 bytes at a time until end of stream; an IOException discards what was
			// read and the method returns null.
			while ((len = inputStream.read(bt)) > 0) {
				out.write(bt, 0, len);
			}
			return out.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Form-style URL encoding: table characters are copied, a space becomes '+', and each other
	 * character is written in charset enc, with every byte emitted as %XX in uppercase hex. For "a
	 * é" in UTF-8 this gives "a+%C3%A9"; when nothing changed, s itself is returned.
	 */
	public static String encode(String s, String enc) {
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(buf, enc);
		} catch (UnsupportedEncodingException ex) {
			try {
				writer = new OutputStreamWriter(buf, defaultEncName);
			} catch (UnsupportedEncodingException e) {
			}
		}
		// resetWriter notes that a copied character came since the last encoded one, so the writer
		// is rebuilt; change records whether the output differs from s.
		boolean resetWriter = false;
		boolean change = false;
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			if (c < 256 && dontNeedEncoding[c]) {
				if (c == ' ') {
					c = '+';
					change = true;
				}
				out.append((char) c);
				resetWriter = true;
				continue;
			}
			try {

				if(resetWriter){
					writer = new OutputStreamWriter(buf, enc);//前面有不需编码的字符时重建writer
					resetWriter = false;
				}
				if(writer!=null){
					writer.write(c);
				}
				
				// A high surrogate followed by a low surrogate is written as one pair so the
				// writer can encode the full code point; a lone surrogate is written by itself.
				if (c >= 0xd800 && c <= 0xdbff) {
					if ((i + 1) < s.length()) {
						int d = s.charAt(i + 1);
						if (d >= 0xdc00 && d <= 0xdfff) {
							writer.write(d);
							i++;
						}
					}
				}
				// flush moves the encoded bytes into buf so toByteArray below sees them.
				writer.flush();
			} catch (IOException e) {
				// On a write error the pending bytes are discarded and that character is left out
				// of the result.
				buf.reset();
				continue;
			}
			byte[] ba = buf.toByteArray();
			for (int j = 0; j < ba.length; j++) {
				out.append('%');
				// The & 0xF mask removes sign extension from negative bytes; for byte 0xC3 the
				// high nibble 12 gives 'c', which becomes 'C', and the low nibble gives '3'.
				char ch = forDigit((ba[j]>>4) & 0xF, 16);
				if (isLetter(ch)) {
					ch -= caseDiff;
				}
				out.append(ch);
				ch = forDigit(ba[j] & 0xF, 16);
				if (isLetter(ch)) {
					ch -= caseDiff;
				}
				out.append(ch);
			}
			// Empties buf so the next character's bytes start fresh.
			buf.reset();
			change = true;
		}
		return change ? out.toString() : s;
	}
	public static String encryptStr(String str) {
		return encryptStr(str, "");
	}

	/**
	 * XORs the low byte of each char with the pass chars in cycle and joins the hex of each
	 * result. For 'A' (0x41) with 'B' (0x42), the result is 0x03, shown as "03". A negative result
	 * byte is sign-extended by toHexString, so 0x80 yields "ffffff80". Null or empty str or pass
	 * returns null.
	 */
	private static String encryptStr(String str, String pass) {
		if (str == null || str.equals("") || pass == null || pass.equals(""))
			return null;
		int calc = 0;
		byte[] result = new byte[str.length()];
		String value = "";
		for (int i = 0; i < str.length(); ++i) {
			byte temp = (byte) ((int) str.charAt(i));
			if (calc == pass.length())
				calc = 0;
			result[i] = (byte) (temp ^ (byte) ((int) pass.charAt(calc)));
			String add = Integer.toHexString(result[i]);
			int addLength = add.length();
			for (; addLength < 2; ++addLength) {
				add = "0" + add;
			}
			value = value + add;
			++calc;
		}
		return value;
	}

	public static String findString(String key, Context context) {
		// getIdentifier returns 0 when the app package has no string resource with that name, and
		// then null is returned.
		int id = context.getResources().getIdentifier(key, "string",
				context.getPackageName());

		if (id == 0) {
			return null;
		}

		return context.getResources().getString(id);
	}
	/**
	 * Like Character.forDigit, but returns '\0' for an out-of-range digit or radix and uses
	 * lowercase letters for 10 and up.
	 */
	private static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < MIN_RADIX) || (radix > MAX_RADIX)) {
			return '\0';
		}
		if (digit < 10) {
			return (char) (digit + '0');
		}
		return (char) (digit - 10 + 'a');
	}

	public static String getAppProperty(String name) {
		String value = "";
		return value;
	}
	
	public static String getApplist(Context con){
		// Flags 0 lists every installed package; each becomes one JSONObject with its package name
		// and version name, and a JSONException skips only that package.
		List<PackageInfo> infoList = con.getPackageManager().getInstalledPackages(0);
		JSONArray json = new JSONArray();
		final int SIZE = infoList.size();
		for (int i = 0; i < SIZE; i++) {
			PackageInfo pi = infoList.get(i);
				try{
					JSONObject jb = new JSONObject();
						jb.put("", pi.packageName);
						jb.put("", pi.versionName);
					json.put(jb);
				}catch(JSONException e){
					out("data.java 102" + e);
				}

		}
		out("appinfoList: " + json.toString());
		return json.toString();
	}

	/**
	 * 获取图片
	 */
	public static Bitmap getBitmapFromDrawable(int resId){
		// Throws ClassCastException if the drawable is not a BitmapDrawable, and needs RES already
		// set.
		return ((BitmapDrawable)RES.getDrawable(resId)).getBitmap();
	}
	
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();
	}

	public static String getString(int id) {
		// Lazily fills RES so getString works even if initTools set only context.
		if (RES == null) {
			RES = context.getResources();
		}
		return RES.getString(id);
	}
	public static void initTools(Context con) {
		context = con;
		// Must run before any method that uses context or RES.
		RES = context.getResources();	
	}
	/**
	 * ASCII letters only.
	 */
	private static boolean isLetter(char c) {
		return (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')));
	}
	
	/**
	 * 加载Asset中指定的配置文件文件内容
	 */
	public static String loadAss(String filename) {
		InputStream i = loadAss_In(filename);
		DataInputStream data = null;
		String value = null;
		if (null == i)
		{
			return null;
		}
		try {
			data = new DataInputStream(i);
			// readUTF expects a 2-byte big-endian length followed by modified UTF-8, so an asset
			// not written that way fails and gives null.
			value = data.readUTF();
		}
		catch (Exception e) {
			out(e);
			value = null;
		}finally{
			try {
				i.close();
				data.close();
			} catch (IOException e) {
				out(e);
			}
		}
		
		return value;
	}
	
	public static InputStream loadAss_In(String filename) {
		AssetManager as = context.getAssets();
		InputStream i = null;
		
		try {
			i = as.open(filename);
		} catch (IOException e2) {
			i = null;
		}
		
		return i;
	}
	
	/**
	 * 返回存储数据
	 */
	public static byte[] loadDataFile(String name) {
		byte[] data = null;
		
		FileInputStream fi = null;
		
		try {
			// openFileInput throws when the file does not exist, which the catch turns into null;
			// available() gives the file's remaining size for the single read.
			fi = context.openFileInput(name);
			
			if(null != fi)
			{
				data = new byte[fi.available()];
				fi.read(data);
			}
		}
		catch (Exception e) {
			out(e);
			data = null;
		}
		finally
		{
			if(fi != null)
			try {
				fi.close();
			} catch (IOException e) {
				out(e);
			}
		}
		
		return data;
	}
	
	/**
	 * 返回存储数据
	 */
	public static byte[] loadDataPf(String preKey, String name){
		SharedPreferences SP = context.getSharedPreferences(preKey, 0);
		
		String temp = SP.getString(name, "");
		
		// Reverses saveDataPf by decoding the stored Base64 string back to bytes.
		byte[] data = LantenorToolsBase64.decode(temp);
		
		return data;
	}
	
	public static String trimAll(String in) {
		String temp;
		temp = in.replaceAll("", "");
		return temp;
	}
	
	/**
	 * 
	 * 发送数据到服务器并且取到服务器返回值
	 * 
	 * @param wapreg_url
	 *            :目标URL
	 * 
	 * @param data
	 *            :要发送的数据
	 * 
	 * @return 服务器返回值String，返回null说明请求失败。
	 */
	public static String net_senddata(String wapreg_url, byte[] data) {
		out(wapreg_url);
		OutputStream os = null;

		try {
			
			if(!URLUtil.isNetworkUrl(wapreg_url)){
				out("urlFormat wrong");
				return null;
			}
			
			URL url = new URL(wapreg_url);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// setDoOutput(true) makes HttpURLConnection send a POST with data as the raw body; the
			// timeouts are 5 seconds.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setReadTimeout(5000);
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			os = urlConnection.getOutputStream();
			
			os.write(data);
			os.flush();
			int code = urlConnection.getResponseCode();
			// Only status 200 is read, as one readUTF string; a decode failure is logged and null
			// is returned.
			if(code == 200){
				InputStream in = urlConnection.getInputStream();
				DataInputStream dataIn = new DataInputStream(in);
				String msg = null;
				try {
					msg = dataIn.readUTF();
					out("msg=====" + msg);
				} catch (IOException e) {
					out(e);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return msg;
				
			}else{
				out(" code: " + code);
				return null;
			}
				
			
		} catch (Exception e) {
			// Any failure, such as a bad URL or a timeout, is logged with a fixed text and returns
			// null.
			out("IO.java 464");
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	

	public static void out(Object object) {
		if (ifdebug) {
			// Even when ifdebug is set, a null object makes toString throw.
			Log.i("", object.toString());
		}
	}
	
	public static void out(int out) {
		if (ifdebug) {
			Log.i("", String.valueOf(out));
		}
	}

	/**
	 * 打印错误信息
	 */
	public static void out(Exception e) {
		if (ifdebug) {
			Log.w("", e);
		}
	}

	private static String[] parseCharegeResponse(byte[] rv) {
		// The reply layout is one int status and then six modified-UTF strings. A short reply
		// keeps the fields read so far: an int 0 and two strings give s[0]="0", s[1] and s[2] set,
		// and s[3] to s[6] null. The exception is swallowed.
		String s[] = new String[7];
		s[0] = "-1";

		ByteArrayInputStream bais = new ByteArrayInputStream(rv);
		DataInputStream dis = new DataInputStream(bais);
		try {
			s[0] = Integer.toString(dis.readInt());
			s[1] = dis.readUTF();
			s[2] = dis.readUTF();
			s[3] = dis.readUTF();
			s[4] = dis.readUTF();
			s[5] = dis.readUTF();
			s[6] = dis.readUTF();
			bais.close();
			dis.close();
		} catch (Exception e) {
		}

		return s;
	}
	/**
	 * 
	 * @param str 源字符串
	 * @param srs 被替换的字符串
	 * @param des 要替换成的字符串
	 * @return 替换后的字符串
	 */
	public static String replaceAllStr (String str,String srs,String des){
		// Literal replacement, not regex, done left to right without overlaps; "aaa" with "aa" to
		// "b" gives "ba", because after the match at 0 the search resumes at 2 and the leftover
		// "a" is appended.
		if (str == null || "".equals(str) || srs == null ||"".equals(srs))	
			return str;
		String temp = "";
		int i = 0;
		for(;;){
			int j =str.indexOf(srs,i);
			if(j == -1)
				break;
			temp = temp + str.substring(i,j);
			temp += des;
			i =j +srs.length();
		}
		if(i != str.length()){
			temp +=str.substring(i);
		}
		return temp;
		
	}
	
	
	/**
	 * 用当前的语言码和地区码替换地址中的占位符
	 */
	public static String replaceLanguageAndRegion(String fileUrl) {
		if (fileUrl.contains("") || fileUrl.contains("%region%")) {
			Locale locale = Locale.getDefault();
			fileUrl = fileUrl.replace("", locale.getLanguage().toLowerCase());
			// %region% becomes the default locale's country code in lowercase, such as "us".
			fileUrl = fileUrl.replace("%region%", locale.getCountry().toLowerCase());
		}
		return fileUrl;
	}
	
	public static void saveDataFile(String name, byte[] data, boolean append) {
		FileOutputStream fo = null;
		DataOutputStream fos = null;
		try {
			// MODE_APPEND adds to an existing file, while MODE_PRIVATE replaces it; write errors
			// are only logged.
			if (append) {
				fo = context.openFileOutput(name, Context.MODE_APPEND);
			} else {
				fo = context.openFileOutput(name, Context.MODE_PRIVATE);
			}

			fos = new DataOutputStream(fo);
			fos.write(data);
		} catch (Exception e) {
			out(e);
		}finally{
			try {
				if (fos != null) {
					// Closing fos also closes fo, and closing a file stream a second time has no
					// effect.
					fos.close();
				}
				if (fo != null) {
					fo.close();
				}
			} catch (Exception e) {
				out(e);
			}
			
		}
	}
	/**
	 * 保存数据
	 * 
	 * @param preKey
	 *            数据名
	 * @param name
	 *            数据key
	 * @param data
	 *            数据
	 */
	public static void saveDataPf(String preKey, String name, byte[] data) {
		SharedPreferences SP = context.getSharedPreferences(preKey, 0);
		SharedPreferences.Editor editor = SP.edit();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			out.write(data);
		} catch (IOException e) {
			out(e);
		}
			// Bytes are stored as a Base64 string under the key name; commit writes synchronously.
			String temp = new String(LantenorToolsBase64.encode(out.toByteArray()));
			editor.putString(name, temp);
			
		editor.commit();
	}
	/**
	 * 内部http请求方法
	 * 
	 * @param url
	 *            要访问的地址
	 * @return 请求到的数据
	 */
	public static byte[] sendHttpRequest(String url) {
		return sendHttpRequest(url, true, "GET", null);
	}
	
	/**
	 * 内部http请求方法
	 * 
	 * @param url
	 *            要访问的地址
	 * @param keepAlive
	 *            是否连续访问
	 * @return 请求到的数据
	 */
	public static byte[] sendHttpRequest(String url, boolean keepAlive,
			String type, byte[] values) {
		// Keeps the caller's URL so the repeat request below reuses it unchanged.
		String temp = url;
		// Returned when an exception happens before a body is read.
		byte[] result = new byte[] { 99 };
		InputStream in = null;
		try {
			if (url.startsWith("http://"))
				url = url.substring("http://".length());
			if (PayForm.isProxy)
				url = "http://" + url;
			else
				url = "http://" + url;
			URL urlIS = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) urlIS
					.openConnection();
			urlConnection.setRequestMethod(type);

			if (PayForm.isProxy) {
				urlConnection.setRequestProperty("X-Online-Host", url
						.substring(0, 0));
			}

			// With a body, it is sent as application/octet-stream along with a User-Agent built
			// from the microedition system properties.
			if (values != null
					&& urlConnection.getRequestMethod().equals(type)) {
				urlConnection
						.setRequestProperty("User-Agent", System
										.getProperty("microedition.profiles")
										+ " "
										+ System
												.getProperty("microedition.configuration"));
				urlConnection.setRequestProperty("Content-Type",
						"application/octet-stream");
				// 默认为false
				urlConnection.setDoOutput(true);
				OutputStream os = urlConnection.getOutputStream();

				os.write(values);

				os.flush();
				os.close();
			}
			in = urlConnection.getInputStream();

			// Because getInputStream above throws for 4xx and 5xx statuses, those go to the catch
			// and return {99}; only other codes that are neither 200 nor 302 reach the two-byte
			// branch.
			int code = urlConnection.getResponseCode();

			out(code);
			if (code == HttpURLConnection.HTTP_OK
					|| code == HttpURLConnection.HTTP_MOVED_TEMP) {
				// HttpURLConnection follows same-protocol redirects by default, so this runs only
				// when it did not; the Location is fetched again with GET and no body.
				if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
					String location = urlConnection.getHeaderField("Location");
					result = sendHttpRequest(location, keepAlive, "GET", null);
					return result;
				}
				String mime = urlConnection.getContentType();
				// With keepAlive set, any non-null content type except audio/midi repeats the
				// request once. The first call moves sendCounter from 0 to 1 and recurses; the
				// inner call finds 1, resets it to 0 and returns null.
				if (mime != null
						&& !mime.startsWith("audio/midi")
						&& keepAlive) {
					if (sendCounter < 1) {
						sendCounter++;
						return sendHttpRequest(temp, keepAlive, "GET",
								null);
					}
					sendCounter = 0;
					return null;
				}
				errorCounter = 0;
				in = urlConnection.getInputStream();

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int total = 0;
				int size = 0;
				while (true) {
					// Reads into BUFFER at offset size and copies that slice to out; once the
					// buffer is full, size wraps to 0, and total counts only bytes from full
					// buffers.
					int count = in.read(BUFFER, size, BUFFER_SIZE - size);
					if (count < 0) {
						break;
					}

					out.write(BUFFER, size, count);
					size += count;
					if (size >= BUFFER_SIZE) {
						total += size;
						size = 0;
					}
					Thread.yield();
				}
				if (ifdebug)
					Log.v("", out.toString() + "3");
				result = out.toByteArray();

				try {
					// Captures the headers named in headStrs for the caller to read from
					// httpResponse.
					if (headStrs != null && headStrs.length > 0) {
						httpResponse = new Hashtable<String, String>();
						for (int i = 0; i < headStrs.length; i++) {
							String temp1 = urlConnection
									.getHeaderField(headStrs[i]);
							if (temp1 != null)
								httpResponse.put(headStrs[i], temp1);
						}
					}
				} catch (Exception ex) {
				}

				out.close();
			} else {
				result = new byte[2];
				// The status is packed low byte first, so 204 becomes {0xCC, 0x00}.
				result[0] = (byte) (code & 0xff);
				result[1] = (byte) (code >> 8);
				return result;
			}

		} catch (Exception ex) {
			out(ex);

			errorCounter++;

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}

		}
		// Resets the repeat counter after a normal finish or an exception.
		sendCounter = 0;
		return result;
	}
}
