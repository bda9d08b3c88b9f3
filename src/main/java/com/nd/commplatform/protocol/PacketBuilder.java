/*
 * Builds request packets as a fixed 64-byte header followed by an optional body. buildWithParams
 * turns a parameter map into UTF-8 JSON and passes it through encrypt according to mode. It then
 * fills the header: session id from offset 0, the value 1 at 32-33, mode at 34, the channel value
 * at 35-36, a random offset at 37, four characters of the body digest at 38-41 and the app id at
 * 42-45. The header lives in one buffer field that each build call rewrites, so a second build on
 * the same instance overwrites the first.
 */
package com.nd.commplatform.protocol;

import android.content.Context;

import com.nd.common.crypto.Codec;
import com.nd.common.crypto.ByteUtil;
import com.nd.common.crypto.CryptoHelper;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketBuilder {

	/**
	 * Header bytes that no step writes stay zero.
	 */
	private byte buffer[] = new byte[64];
	private byte mode = 0;	
	private short channel = 0;
	private Context m_Context = null;
	
	public PacketBuilder(byte mode, short channel, Context context){
		this.mode = mode;	
		this.channel = channel;
		this.m_Context = context;
	}
	
	private void writeKey(){
		byte rs[] = ByteUtil.intToBytes(SessionState.appId);
		buffer[42] = rs[0];
		buffer[43] = rs[1];
		buffer[44] = rs[2];
		buffer[45] = rs[3];
	}
	
	/**
	 * A flag of -1 leaves byte 34 as it was.
	 */
	private void writeFlag(byte flag) {
		if (flag != -1) {
			buffer[34] = flag;
		}
	}
	
	/**
	 * Copies the default-charset bytes of the session id from offset 0; a null id leaves those
	 * bytes untouched.
	 */
	private void writeHeader(String header){
		if (header != null) {
			
			byte[] array = header.getBytes();  

			System.arraycopy(array, 0, buffer, 0, array.length);  
		}
	}
	
	/**
	 * Takes four characters starting at index and writes their bytes to 38-41; a null or too-short
	 * token leaves them untouched. For a 32-character digest every index from randomizeOffset
	 * fits, since 28 + 4 = 32.
	 */
	private void writeToken(String token, int index) {
		if (token != null) {
			if (token.length() >= index + 4) {
				String savedToken = token.substring(index, index + 4);
				System.arraycopy(savedToken.getBytes(), 0, buffer, 38, 4);	
			}
		}
	}
	
	private void writeVersion(short value){
		byte version[] = ByteUtil.shortToBytes(value);
		buffer[35] = version[0];
		buffer[36] = version[1];
	}
	
	/**
	 * Returns null for a null or empty map or when serialising fails, so callers then build a
	 * header with no token and send no body.
	 */
	private byte[] toJsonBytes(HashMap<String, String> param){
		if(param == null || param.isEmpty()) return null;

		try {
			JSONObject jsonObject = new JSONObject();
			
			Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				jsonObject.put(entry.getKey(), entry.getValue());
			}
			
			String jsonRequest = jsonObject.toString();
			if (jsonRequest.length() > 0) {
				return jsonRequest.getBytes("utf-8");		
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	private void writeCommand(short value){
		byte command[] = ByteUtil.shortToBytes(value);
		buffer[32] = command[0];
		buffer[33] = command[1];
	}
	
	/**
	 * Math.random()*29 truncates to 0..28; the index is written to byte 37 and also returned as
	 * the slice start for writeToken.
	 */
	private int randomizeOffset() {
		// random start of the 4-character token slice, stored in the header
		int index = (int)(Math.random()*29);
		buffer[37] = (byte) index;
		
		return index;
	}
	
	/**
	 * Mode 0 and any mode outside 1..4 return the input unchanged. Modes 1 and 2 apply
	 * DeviceInfo.encode or CryptoHelper keyed by DeviceInfo.getKey, mode 3 applies the first and
	 * then the second, and mode 4 uses DeviceInfo.encrypt with the context. Any exception is
	 * printed and whatever cipher holds at that point is returned.
	 */
	public byte[] encrypt(byte[] bodyData){
		byte[] cipher = bodyData;		
		
		if(this.mode != 0){
			try {
				CryptoHelper crypto = new CryptoHelper(DeviceInfo.getKey());

				switch(this.mode){				
				
				case 1:					
					cipher = DeviceInfo.encode(cipher); 
					break;				
				case 2:					
					cipher = crypto.encrypt(cipher);
					break;				
				case 3:	
					byte[] temp = DeviceInfo.encode(cipher);
					cipher = crypto.encrypt(temp);
					break;				
				case 4:					
					cipher = DeviceInfo.encrypt(cipher, m_Context);
					break;				
				}
				
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
		
		return cipher;
	}	
	
	public byte[] buildHeader(){
		return buildWithToken(null);
	}
	
	/**
	 * The constructor's channel goes to bytes 35-36 while 32-33 always get 1. Returns the buffer
	 * field itself, not a copy.
	 */
	public byte[] buildWithToken(String token){
		writeHeader(SessionState.sessionId);
		writeCommand((short) 1);
		writeFlag(this.mode);
		writeVersion(this.channel);
		writeToken(token, randomizeOffset());
		writeKey();
		return buffer;
	}
	
	/**
	 * The digest is taken over the encrypted bytes, so the token slice matches what is actually
	 * sent. With null or empty params the result is the bare 64-byte header.
	 */
	public byte[] buildWithParams(HashMap<String, String> params){
		byte[] body = toJsonBytes(params);
		if (body != null) {
			body = encrypt(body);
		}
		
		byte[] packet = null;
		if(body != null && body.length > 0){
			packet = buildWithToken(Codec.digest(body));	
		}else{
			packet = buildHeader();
		}
		
		if (body != null) {
			
			byte[] tempArray = new byte[packet.length + body.length];
			
			System.arraycopy(packet, 0, tempArray, 0, packet.length);
			System.arraycopy(body, 0, tempArray, packet.length, body.length);
		
			return tempArray;			
		}

		return packet;
	}

	public byte[] build(HashMap<String, String> params){
		return buildWithParams(params);
	}

	/**
	 * Unlike buildWithParams, this encrypts and digests the body without first checking it for
	 * null or emptiness.
	 */
	public byte[] buildWithBody(byte[] m_Body){
		byte[] body = encrypt(m_Body);
		byte[] packet = buildWithToken(Codec.digest(body));

		if (body != null) {
			
			byte[] tempArray = new byte[packet.length + body.length];
		
			System.arraycopy(packet, 0, tempArray, 0, packet.length);
			System.arraycopy(body, 0, tempArray, packet.length, body.length);		
		
			return tempArray;
		}

		return packet;
	}
}
