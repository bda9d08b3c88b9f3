/*
 * Static helpers for a device-side HTTP client. They gather device and package identifiers: the
 * Wi-Fi MAC address, a cpid value from the installed package's jar manifest, and the network type.
 * They also build URL-encoded query strings and send GET or POST requests whose parameters travel
 * in the URL. Both request helpers return the UTF-8 response body on HTTP 200 and null on any
 * other status or exception, so callers must check for null.
 */
package com.lantenor.gamelog.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lantenor.gamelog.pay.PayLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class HttpUtil {
	
    /**
     * Falls back to twelve zeros when the Wi-Fi manager reports no MAC, so a returned value is
     * never null or empty.
     */
    public static String getMacAddress2(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();
		//如果mac地址为空则返回000000000000
		if(mac==null||mac.equals("")) {
			mac="000000000000";
		}
        return mac;
    }
	
    public static String getCpId(ApplicationInfo appInfo) {
        String cpId = null;
        JarFile jarFile = null;
        try {
            String sourceDir = appInfo.sourceDir;
            // Opens the installed package file (sourceDir) as a jar to read its manifest; the
            // finally block closes it whether or not reading succeeds.
            jarFile = new JarFile(sourceDir);
            Manifest manifest = jarFile.getManifest();
            cpId = manifest.getMainAttributes().getValue("cpid");
            // When the main section lacks cpid, a per-entry section named cpid is tried, and its
            // SHA1-Digest attribute is used instead.
            if(cpId == null || "".equals(cpId)) {
                Map<String, Attributes> attrs = manifest.getEntries();
                if (attrs.containsKey("cpid")) {
                    cpId = attrs.get("cpid").getValue("SHA1-Digest");
                }
            }
        } catch (Exception e) {
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }

        // A missing value or any swallowed failure yields "0"; otherwise surrounding whitespace is
        // trimmed, e.g. " 123 " becomes "123".
        return cpId==null || cpId.length()==0?"0":cpId.trim();
    }
	
	private static String readStream(InputStream input,String charset) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[8192];
		int len = 0;
		// Copies in 8 KB chunks until read returns -1, then decodes all bytes at once, so
		// multi-byte characters split across chunks stay intact.
		while((len = input.read(bytes)) != -1)
		{
			buffer.write(bytes,0,len);
		}
		return new String(buffer.toByteArray(), charset);
	}

	public static String urlDecode(String urlCode){
		// The one-argument decode uses the platform's default charset.
		return URLDecoder.decode(urlCode);
	}
	
	public static String httpGet(String path, String params) {
		StringBuilder builder = new StringBuilder();
		// params is appended without encoding, so it must already be a query string, such as one
		// from buildQueryString; e.g. path p and params a=1 give p?a=1.
		builder.append(path).append("?").append(params);
		URL url;
		try {
			url = new URL(builder.toString());

			if(PayLib.debug) {
				Log.v("URL", url.toString());
			}
			
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				// getResponseCode performs the request; only HTTP 200 reads the body, and any
				// other status falls through to return null.
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
						String result = readStream(conn.getInputStream(),"UTF-8");
						if(PayLib.debug) {
							System.out.println("请求响应: " + code);
							Log.v("Get UTF result", result);
						}
					return result;
				}
			} finally {
				// The disconnect in finally runs after the body has been read, including when the
				// method returns the result.
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static String buildQueryString(Map params) {
		String message = "";
		if(params == null || params.size() == 0){
			return message;
		}else{
			StringBuffer strBuffer = new StringBuffer();
			// Keys are cast to String and left unencoded, values are URL-encoded, and entries with
			// null values are skipped.
			for( Object key : params.keySet() ) {
				if(params.get(key) != null){
					strBuffer.append("&").append((String) key).append("=").append(URLEncoder.encode(params.get(key).toString()));
				}
			}
			PayLib.out(strBuffer);
			// Each pair is prefixed with &, so the first character is dropped: {a=1, b=null, c="x
			// y"} gives a=1&c=x+y, in the map's iteration order.
			message = strBuffer.length() > 0 ? strBuffer.substring(1) : "";
		}
		return message;
	}
	
    public static String getNetworkType(Context context){
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        final NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        // Prefers the active network, else the mobile network, and returns its ConnectivityManager
        // type constant as a decimal string, or null when neither is available.
        if (activeNetInfo!=null && activeNetInfo.isAvailable()){
            return String.valueOf(activeNetInfo.getType());
        }
        else if ( mobNetInfo!=null && mobNetInfo.isAvailable()){
            return String.valueOf(mobNetInfo.getType());
        }
        return null;
      
    }
	
	public static String httpPost(String path, String message) {
		StringBuilder builder = new StringBuilder();
		// As in httpGet, the message goes into the URL query; no request body is written, and only
		// the method is set to POST.
		builder.append(path).append("?").append(message);
		URL url;
		try {
			url = new URL(builder.toString());

			if(PayLib.debug) {
				Log.v("URL", url.toString());
			}
			
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");

				int code = conn.getResponseCode();

				if (code == HttpURLConnection.HTTP_OK) {
						String result = readStream(conn.getInputStream(),"UTF-8");
						if(PayLib.debug) {
							System.out.println("请求响应: " + code);
							Log.v("Get UTF result", result);
						}
					return result;
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
