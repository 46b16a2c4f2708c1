/*
 * Sends GET and POST requests to the server base address and turns the replies into strings or
 * HttpResult objects. The getJsonByPara and postJSONByPara overloads build a URL from that base
 * and open an HttpURLConnection with 5-second timeouts. They read the body through getByte only on
 * status 200, so any other status returns an empty string; exceptions are caught and logged. The
 * getHttpData and postHttpData wrappers call them and parse the JSON envelope, returning null when
 * the body is empty or the envelope cannot be read. Every method is static and blocks the calling
 * thread, so callers run them off the UI thread.
 */
package com.velnonor.group.http;

import android.util.Log;

import com.velnonor.group.config.Global;
import com.velnonor.group.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetAide {// 集团版 服务器地址
	/**
	 * Copied from Global.addressapi once, when the class loads; a later change to
	 * Global.addressapi does not reach this field.
	 */
	private static String NETURL = Global.addressapi;
	private static String CHARSET = "UTF-8";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 5000;

	/**
	 * Query parameters kept in insertion order, so the query string follows the order of put
	 * calls.
	 */
	public static final class HttpArgs {
		// LinkedHashMap 保持插入顺序
		public LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();


		public void put(String key, String value) {
			map.put(key, value);
		}

		@Override
		public String toString() {
			if (map != null) {
				StringBuffer sb = new StringBuffer();
				for (final Map.Entry<String, String> entry : map.entrySet()) {
					try {
						// Only the value is URL-encoded as UTF-8; the key is appended as is. For
						// example, put("a","x y") then put("b","1") gives "a=x+y&b=1".
						sb.append(entry.getKey()).append("=")
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
								.append("&");
					} catch (UnsupportedEncodingException e) {
						Log.e("look", e.getMessage());
					}
				}
				// 去掉末尾的 "&"
				if (sb.length() > 0) {
					// Drops the trailing '&'; an empty map yields "".
					sb.deleteCharAt(sb.length() - 1);
				}
				return sb.toString();
			} else {
				return "";
			}

		}
	}


	
	/**
	 * GET to base + moduleName + "?" + query, with no extra headers. For example, moduleName "m"
	 * with a=1 requests base + "m?a=1".
	 */
	public static String getJsonByPara(HttpArgs httpArgs, String moduleName) {
		String json = "";
		 try{
			URL url = new URL(NETURL+moduleName+"?"+httpArgs.toString()); 
			Log.e("---getJsonByPara---", url.toString());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
		    connection.setRequestMethod("GET");
		    // Only a 200 response is read; any other status leaves json as "" and logs the
		    // failure.
		    if(connection.getResponseCode()==200){
			        byte[] buff = getByte(connection.getInputStream());
			        json = new String(buff, CHARSET);
		        }else{
			        	Log.e("look", "连接失败");
		     }
		    connection.disconnect();
		 }catch(Exception e){
			Log.e("look", e.getMessage());
		    }
		return json;
	}
	/**
	 * Same as the overload above, but the query string follows the base address directly, with no
	 * module path.
	 */
	public static String getJsonByPara(HttpArgs httpArgs) {
		String json = "";
		 try{
				URL url= new URL(NETURL+"?"+httpArgs.toString()); 
				Log.e("---getJsonByPara---", url.toString());
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(TIME_OUT);
				connection.setReadTimeout(TIME_OUT);
			    connection.setRequestMethod("GET");
			    if(connection.getResponseCode()==200){
				        byte[] buff = getByte(connection.getInputStream());
				        json = new String(buff, CHARSET);
			        }else{
				        	Log.e("look", "连接失败");
			     }
			    connection.disconnect();
			 }catch(Exception e){
				Log.e("look", e.getMessage());
			    }
			return json;
	}
	/**
	 * POSTs jsonStr as an application/json body to base + moduleName and returns the 200 response
	 * body, or "" otherwise.
	 */
	public static final String postJSONByPara(String jsonStr,
			String moduleName) {
		String json = "";
		try {
			// getBytes() without an argument uses the platform default charset, which is UTF-8 on
			// Android, so the body is sent as UTF-8 bytes.
			byte[] buffer = new String(jsonStr.getBytes(), "utf-8").getBytes();
			URL sendUrl = new URL(NETURL + moduleName);
			System.out.println("-------------------------URL:"+NETURL+moduleName);
			HttpURLConnection conn = (HttpURLConnection) sendUrl
					.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestProperty("Content-Type", "application/json");
			// Taken from the encoded byte count, not the character count, so the header matches
			// what is written.
			conn.setRequestProperty("Content-Length",
					String.valueOf(buffer.length));
			conn.setRequestProperty("Os", "Android");
			// Needed before getOutputStream so the connection accepts a request body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(buffer);
			// The body is fully written and closed before getResponseCode sends the request and
			// waits for the reply.
			os.close();
			if (conn.getResponseCode() == 200) {
				byte[] buff = getByte(conn.getInputStream());
				json = new String(buff, CHARSET);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Same as the overload above, plus an Authorization header carrying token exactly as passed,
	 * with no scheme added.
	 */
	public static final String postJSONByPara(String jsonStr,
			String moduleName,String token) {
		String json = "";
		try {
			byte[] buffer = new String(jsonStr.getBytes(), "utf-8").getBytes();
			URL sendUrl = new URL(NETURL + moduleName);
			System.out.println("-------------------------URL:"+NETURL+moduleName);

			HttpURLConnection conn = (HttpURLConnection) sendUrl
					.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Length",
					String.valueOf(buffer.length));
			conn.setRequestProperty("Authorization",
					token);
			conn.setRequestProperty("Os", "Android");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(buffer);
			os.close();
			if (conn.getResponseCode() == 200) {
				byte[] buff = getByte(conn.getInputStream());
				json = new String(buff, CHARSET);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Reads the stream in 1024-byte chunks until read returns 0 or less; a 2500-byte body arrives
	 * as 1024, 1024 and 452. The stream is not closed here, and an IOException returns null.
	 */
	public static byte[] getByte(InputStream instreams) {
		ByteArrayOutputStream byos = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = instreams.read(buff)) > 0) {
				byos.write(buff, 0, len);
			}
			return byos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Wraps the query-string GET and parses the envelope: "success" as a boolean and "message" as
	 * a string.
	 */
	public static HttpResult getHttpData(HttpArgs args) {
		HttpResult joResult = null;
		String json_result = getJsonByPara(args);
		Log.e("json_result---->", json_result);
		if (!StringUtils.isEmpty(json_result)) {
			JSONObject jo;
			try {
				jo = new JSONObject(json_result);
				joResult = new HttpResult();
				joResult.success = jo.getBoolean("success");
				joResult.message = jo.getString("message");
				// On failure the same "message" key is read again as an object, to take errorCode
				// and errorMessage from it.
				if (!joResult.success) {
					JSONObject msg = jo.getJSONObject("message");
					joResult.errorCode = msg.getString("errorCode");
					joResult.errorMessage = msg.getString("errorMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("getHttpData JSONException--->", e.getMessage());
				joResult = null;
			}
		}
		return joResult;
	}
	/**
	 * args is appended straight to the base address, so it must carry the path and query itself,
	 * e.g. "m?a=1".
	 */
	public static HttpResult getHttpData(String args) {
		HttpResult joResult = null;
		String json_result = getJsonByPara(args);
		Log.e("json_result---->", json_result);
		if (!StringUtils.isEmpty(json_result)) {
			JSONObject jo;
			try {
				jo = new JSONObject(json_result);
				joResult = new HttpResult();
				joResult.success = jo.getBoolean("success");
				joResult.message = jo.getString("message");
				if (!joResult.success) {
					JSONObject msg = jo.getJSONObject("message");
					joResult.errorCode = msg.getString("errorCode");
					joResult.errorMessage = msg.getString("errorMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("getHttpData JSONException--->", e.getMessage());
				joResult = null;
			}
		}
		return joResult;
	}
	/**
	 * Same parsing as above, but the GET carries token in the Authorization header.
	 */
	public static HttpResult getHttpData(String args,String token) {
		HttpResult joResult = null;
		String json_result = getJsonByPara(args, token);
		Log.e("json_result---->", json_result);
		if (!StringUtils.isEmpty(json_result)) {
			JSONObject jo;
			try {
				jo = new JSONObject(json_result);
				joResult = new HttpResult();
				joResult.success = jo.getBoolean("success");
				joResult.message = jo.getString("message");
				if (!joResult.success) {
					JSONObject msg = jo.getJSONObject("message");
					joResult.errorCode = msg.getString("errorCode");
					joResult.errorMessage = msg.getString("errorMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("getHttpData JSONException--->", e.getMessage());
				joResult = null;
			}
		}
		return joResult;
	}
	/**
	 * GET to base + args, which adds the "Os: Android" header that the HttpArgs overloads do not
	 * send.
	 */
	public static String getJsonByPara(String args) {
		String json = "";
		try {
			URL url = new URL(NETURL + args);

			Log.e("---getJsonByPara---", url.toString());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Os", "Android");
			if (connection.getResponseCode() == 200) {
				byte[] buff = getByte(connection.getInputStream());
				json = new String(buff, CHARSET);
			} else {
				Log.e("look", "连接失败");
			}
			connection.disconnect();
		} catch (Exception e) {
			Log.e("look", e.getMessage());
		}
		return json;
	}
	/**
	 * Same as getJsonByPara(String), plus the Authorization header set to token.
	 */
	public static String getJsonByPara(String args,String token) {
		String json = "";
		try {
			URL url = new URL(NETURL + args);

			Log.e("---getJsonByPara---", url.toString());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization",token);
			connection.setRequestProperty("Os", "Android");
			if (connection.getResponseCode() == 200) {
				byte[] buff = getByte(connection.getInputStream());
				json = new String(buff, CHARSET);
			} else {
				Log.e("look", "连接失败");
			}
			connection.disconnect();
		} catch (Exception e) {
			Log.e("look", e.getMessage());
		}
		return json;
	}
	/**
	 * POST counterpart of getHttpData. It returns null when postJSONByPara yields "" or the
	 * envelope fails to parse; the response is logged only when the body is non-empty.
	 */
	public static HttpResult postHttpData(String jsonStr, String moduleName) {
		HttpResult joResult = null;
		String json_result = postJSONByPara(jsonStr, moduleName);
		if (!StringUtils.isEmpty(json_result)) {
			JSONObject jo;
			try {
				Log.e("e", "post json_result----->" + json_result);
				jo = new JSONObject(json_result);
				joResult = new HttpResult();
				joResult.success = jo.getBoolean("success");
				joResult.message = jo.getString("message");
				if (!joResult.success) {
					JSONObject msg = jo.getJSONObject("message");
					joResult.errorCode = msg.getString("errorCode");
					joResult.errorMessage = msg.getString("errorMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("getHttpData JSONException--->", e.getMessage());
				joResult = null;
			}
		}
		return joResult;
	}
	/**
	 * Same as postHttpData above, with token sent as the Authorization header.
	 */
	public static HttpResult postHttpData(String jsonStr, String moduleName,String token) {
		HttpResult joResult = null;
		String json_result = postJSONByPara(jsonStr, moduleName,token);
		if (!StringUtils.isEmpty(json_result)) {
			JSONObject jo;
			try {
				Log.e("e", "post json_result----->" + json_result);
				jo = new JSONObject(json_result);
				joResult = new HttpResult();
				joResult.success = jo.getBoolean("success");
				joResult.message = jo.getString("message");
				if (!joResult.success) {
					JSONObject msg = jo.getJSONObject("message");
					joResult.errorCode = msg.getString("errorCode");
					joResult.errorMessage = msg.getString("errorMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("getHttpData JSONException--->", e.getMessage());
				joResult = null;
			}
		}
		return joResult;
	}
}
