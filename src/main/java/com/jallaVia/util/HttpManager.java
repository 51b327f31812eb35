/*
 * Wraps HttpURLConnection in blocking request helpers that each return the response body as a
 * String: a GET with an optional query string, POSTs of form data, raw bytes or JSON, and
 * multipart uploads of a file or byte array. Each request opens its own connection and reads the
 * status. It takes the error stream for codes 400 and above and the normal stream otherwise,
 * drains it through readInputStream, and disconnects in finally. contentType and charsetToEncode
 * are the only per-instance state, so set them through the setters before the calls that read
 * them. Every call blocks, so run it off Android's main thread.
 */
package com.jallaVia.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpManager {
	/**
	 * doGet, doPost and doPostJson send this as the Content-Type header when it is non-null; the
	 * upload methods ignore it and set their own multipart type.
	 */
	private String contentType;
	/**
	 * When non-null, getQueryString URL-encodes each value with this charset; when null, values go
	 * out unchanged. Keys are never encoded.
	 */
	private String charsetToEncode;
	
	/**
	 * Used as both the connect and the read timeout, 15 seconds each, in doGet, doPost and
	 * doPostJson only.
	 */
	public final int TIMEOUT_MILLIS = 15000;
	
	// 疑似multipart送信
	private static final String CRLF = "\r\n";
	private static final String TWO_HYPHENS = "--";
	/**
	 * Both upload methods open their single part with "--*****" and end the body with "--*****--",
	 * which matches the boundary named in their Content-Type header.
	 */
	private static final String BOUNDARY = "*****"; 

	static final boolean DEBUG = false;
	
	static final String TAG = "HttpManager";

	/**
	 * Plain GET with no parameters; the body is decoded as UTF-8.
	 */
	public String doGet(String url) throws IOException {
		return doGet(url, null, "UTF-8");
	}

	public String doGet(String url, Map<String, String> params, String charset)
			throws IOException {
		// getQueryString returns null for a null or empty map, or when every value is null, and
		// then no "?" is appended.
		String queryString = getQueryString(params);
		if (queryString != null && queryString.trim().length() > 0)
			url += "?" + queryString;

		URL u = new URL(url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) u.openConnection();

			if (contentType != null)
				connection.setRequestProperty("Content-Type", contentType);

			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);

			connection.connect();
			int response_code = connection.getResponseCode(); // 200 :: Normal.

			InputStream is;

			// For status 400 and above the server's error body is read instead, so the caller gets
			// that text as the return value rather than an exception; the code is only logged.
			if (response_code >= 400) {
				Log.d(TAG, "Error code: " + response_code);
				is = connection.getErrorStream();
			} else {
				is = connection.getInputStream();
			}
			
			// readInputStream turns a null stream into an empty array and a read failure into
			// null, and the check below turns both into an IOException.
			byte[] buf = readInputStream(is);
			
			// Only doGet also treats an empty body as a failure.
			if (buf == null || buf.length == 0)
				throw new IOException();

			// Decoded with the caller's charset; charsetToEncode only affects the query string.
			String responseBody = new String(buf, charset);
			return responseBody;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * Sends params as a body in the same key=value&key=value form as a query string, encoded in
	 * charset. With no usable params, postData is null and the POST goes out with no body. The
	 * Content-Type header comes only from contentType.
	 */
	public String doPost(String url, Map<String, String> params, String charset) throws IOException {
		String queryString = getQueryString(params);

		byte[] postData = (queryString != null) ? queryString.getBytes(charset) : null;

		return doPost(url, postData, charset);
	}
	
	public String doPostJson(String url, String json, String charset) throws IOException {
		URL u = new URL(url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) u.openConnection();

			if (contentType != null)
				connection.setRequestProperty("Content-Type", contentType);

			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.connect();
			
			
			// HTTPボディー(POST変数)
			if (json != null && json.length()!= 0){
				// PrintStream(OutputStream) encodes with the platform default charset, not the
				// charset parameter, which here only decodes the response. A null or empty json
				// sends a POST with no body.
				OutputStream outStream = connection.getOutputStream();
				PrintStream printStream = new PrintStream(outStream);
				printStream.print(json);
				printStream.close();
				
		        outStream.flush();
		        outStream.close();
			}
		
			int response_code = connection.getResponseCode(); // 200 :: Normal.
			InputStream is;

			if (response_code >= 400) {
				Log.d(TAG, "Error code: " + response_code);
				is = connection.getErrorStream();
			} else {
				is = connection.getInputStream();
			}
			
			// A null error stream yields an empty array here, so, unlike doGet, an error status
			// with no body returns "".
			byte[] buf = readInputStream(is);
			// A body that could not be read whole is a failure, as in doGet.
			if (buf == null)
				throw new IOException();

			String responseBody = new String(buf, charset);
			return responseBody;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * Streams the file at fileFullPath as one multipart/form-data part named fieldName and returns
	 * the response decoded as UTF-8. The filename attribute carries the full path as given, not
	 * just the file name. No timeouts are set here, so the connection's defaults apply.
	 */
	public String doFileUpload(String url, String fieldName, String fileFullPath) throws IOException {
		URL u = new URL(url);
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) u.openConnection();
			
		    httpConn.setRequestMethod("POST");
		 
		    httpConn.setUseCaches(false);// キャッシュを使用しない
		    httpConn.setDoOutput(true);// POSTに設定
		
		    // Chunk length 0 selects the default chunk size, so the body is sent in chunks as it
		    // is written and needs no Content-Length up front.
		    httpConn.setChunkedStreamingMode(0);
		
		    httpConn.setRequestProperty("Connection", "Keep-Alive");
		    httpConn.setRequestProperty("Cache-Control", "no-cache");
		    httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" +BOUNDARY);
		
	    	DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
		
		    // The part is written as: the "--*****" line, Content-Disposition, Content-Type,
		    // Content-Transfer-Encoding, a blank line, the raw bytes, CRLF, then "--*****--".
		    outStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
		    // writeBytes writes only the low eight bits of each char of these header strings.
		    outStream.writeBytes("Content-Disposition: form-data; name=\""+fieldName+"\";filename=\"" +fileFullPath+ "\"" + CRLF);
		    outStream.writeBytes("Content-Type: application/octet-stream" + CRLF);
		    outStream.writeBytes("Content-Transfer-Encoding: binary" + CRLF);
		    outStream.writeBytes(CRLF);
		
		    // ファイルからアウトプットストリームの作成
		    byte[] buffer = new byte[1024];
		    int length = 0;
		    FileInputStream fs = new FileInputStream(fileFullPath);
		    try {
		      // Copies in 1024-byte chunks until read returns -1. The file stream is closed in
		      // finally even if a write fails, and the exception still propagates.
		      while((length = fs.read(buffer, 0, buffer.length)) > -1) {
		        outStream.write(buffer, 0, length);
		      }
		    } finally {
		      fs.close();
		    }
		
		    outStream.writeBytes(CRLF);
		    outStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
		
		    outStream.flush();
		    outStream.close();

			int response_code = httpConn.getResponseCode(); // 200 :: Normal.
			
		    InputStream is;

			if (response_code >= 400) {
				Log.d(TAG, "Error code: " + response_code);
				is = httpConn.getErrorStream();
			} else {
				is = httpConn.getInputStream();
			}
			
			byte[] buf = readInputStream(is);
			// A body that could not be read whole is a failure, as in doGet.
			if (buf == null)
				throw new IOException();

			String responseBody = new String(buf, "UTF-8");
			return responseBody;

		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}

	}
	
	/**
	 * Same multipart request as the path-based upload, but the part's bytes come from data and the
	 * filename attribute is fileName. data must be non-null, since write(data) reads its length.
	 */
	public String doFileUpload(String url, String fieldName, String fileName, byte[] data) throws IOException {
		URL u = new URL(url);
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) u.openConnection();
		    httpConn.setRequestMethod("POST");
		    httpConn.setUseCaches(false);// キャッシュを使用しない
		    httpConn.setDoOutput(true);// POSTに設定
			httpConn.setChunkedStreamingMode(0);
		
		    httpConn.setRequestProperty("Connection", "Keep-Alive");
		    httpConn.setRequestProperty("Cache-Control", "no-cache");
		    httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" +BOUNDARY);
		    
	    	DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
		
		    outStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
		    outStream.writeBytes("Content-Disposition: form-data; name=\""+fieldName+"\";filename=\"" +fileName+ "\"" + CRLF);
		    outStream.writeBytes("Content-Type: application/octet-stream" + CRLF);
		    outStream.writeBytes("Content-Transfer-Encoding: binary" + CRLF);
		    outStream.writeBytes(CRLF);
		
		    // アウトプットストリームにbyte配列などから直接書き込み
		    outStream.write(data);
		
		    outStream.writeBytes(CRLF);
		    outStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
		
		    outStream.flush();
		    outStream.close();

			int response_code = httpConn.getResponseCode(); // 200 :: Normal.
			
		    InputStream is;

			if (response_code >= 400) {
				Log.d(TAG, "Error code: " + response_code);
				is = httpConn.getErrorStream();
			} else {
				is = httpConn.getInputStream();
			}
			
			byte[] buf = readInputStream(is);
			// A body that could not be read whole is a failure, as in doGet.
			if (buf == null)
				throw new IOException();

			String responseBody = new String(buf, "UTF-8");
			return responseBody;

		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}

	}
	
	/**
	 * Core POST that the map-based doPost delegates to. It sends postData unchanged when non-null,
	 * otherwise a POST with no body, and decodes the reply with charset.
	 */
	public String doPost(String url, byte[] postData, String charset) throws IOException {
		URL u = new URL(url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) u.openConnection();

			if (contentType != null)
				connection.setRequestProperty("Content-Type", contentType);

			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.connect();
			
			
			// HTTPボディー(POST変数)
			if (postData != null){
				OutputStream os = connection.getOutputStream();
				os.write(postData);
		        os.flush();
		        os.close();
			}
		
			int response_code = connection.getResponseCode(); // 200 :: Normal.
			InputStream is;

			if (response_code >= 400) {
				Log.d(TAG, "Error code: " + response_code);
				is = connection.getErrorStream();
			} else {
				is = connection.getInputStream();
			}
			
			byte[] buf = readInputStream(is);
			// A body that could not be read whole is a failure, as in doGet.
			if (buf == null)
				throw new IOException();

			String responseBody = new String(buf, charset);
			return responseBody;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Builds key=value pairs joined by '&' in the map's iteration order and skips entries whose
	 * value is null. For example, {"a"->"1","b"->null,"c"->"x y"} with charsetToEncode "UTF-8",
	 * iterated a, b, c, gives "a=1&c=x+y". The IOException comes from URLEncoder.encode when the
	 * charset name is unsupported.
	 */
	public String getQueryString(Map<String, String> params)
			throws IOException {
		if (params == null || params.size() == 0)
			return null;

		String query = null;
		for (Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
			String key = i.next();
			Object o = params.get(key);
			if (o == null)
				continue;
			String value = o.toString();
			if (charsetToEncode != null)
				value = URLEncoder.encode(value, charsetToEncode);

			// query stays null until the first kept pair, so '&' is inserted only between pairs
			// and an all-null map still returns null.
			if (query == null)
				query = "";
			else
				query += '&';

			query += key + "=" + value;
		}
		return query;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setCharsetToEncode(String charsetToEncode) {
		this.charsetToEncode = charsetToEncode;
	}

    /**
     * Reads the stream to its end into memory and closes it. It returns an empty array for a null
     * stream, the bytes read otherwise, and null if a read throws; callers map null to an
     * IOException. The loop stops at the first read that returns 0 or -1.
     */
    public static byte[] readInputStream(InputStream is) {
    	if (is == null)
    		return new byte[0];
    	byte[] result = null;
    	
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	try {
	        byte[] buf = new byte[1024];
	        int length;
	        while ((length = is.read(buf)) > 0) {
	            os.write(buf, 0, length);
	        }
	        
	        result = os.toByteArray();

    	} catch (Exception e) {
    		result = null;
            Log.e(TAG, e.getMessage(), e);
    	} finally {
    		try {
    			os.close();
    			is.close();
    		} catch (IOException e) {
    			Log.e(TAG, e.getMessage(), e);
    		}
    	}
    	
    	return result;
    }
}
