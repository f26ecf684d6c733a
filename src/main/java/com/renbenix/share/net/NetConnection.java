/*
 * Wraps Apache HttpClient for simple GET, form POST and multipart upload calls that return the
 * response body as a String, plus helpers that read a whole stream or URL into bytes. Each public
 * request method builds its own DefaultHttpClient, hands it to a private send helper that sets
 * per-request timeouts and executes, and shuts the client's connection manager down in a finally
 * block. The static mHttpClient, guarded by lock, is shared state that only quitFile releases.
 */
package com.renbenix.share.net;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetConnection {

	public static HttpClient mHttpClient = null;
	private static final byte[] lock = new byte[1];

	/**
	 * Get Data From Net
	 * 
	 * @param url
	 * @param connTiomeout
	 *            ms
	 * @param responseTime
	 *            ms
	 */
	public static String get(String url, int connTiomeout, int responseTime)
			throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			return sendForGet(null, url, connTiomeout, responseTime,
					httpClient);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * get data from net connection
	 * 
	 * @param inputStream
	 * @return byte[], or null when nothing was read
	 */
	public static byte[] getByteArray(InputStream inputStream) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		byte[] byteArray = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArray = byteArrayOutputStream.toByteArray();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (byteArray == null || byteArray.length == 0) {
			return null;
		} else {
			return byteArray;
		}
	}

	/**
	 * Any failure, from a malformed URL to an error while opening the connection, is printed and
	 * turns into a null result, never an exception.
	 */
	public static byte[] getByteArray(String url) {
		try {
			URL uri = new URL(url);
			InputStream inputStream = uri.openConnection().getInputStream();
			return getByteArray(inputStream);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get data common interface
	 * 
	 * @param url
	 */
	public static String getForNormal(String url) throws IOException {
		return get(url, 40000, 40000);
	}

	/**
	 * The value is sent as-is under the form-urlencoded content type, so the caller must pass an
	 * already encoded body such as a=1&b=2.
	 */
	public static String post(String url, int connTimeout, int responseTimeout,
			String value) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			return sendForPost(null, url, connTimeout, responseTimeout,
					httpClient, value);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static String post(String url, int connTiomeout, int responseTime,
			List<NameValuePair> list) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			return sendForPost(null, url, connTiomeout, responseTime,
					httpClient, list);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Clear http instance
	 */
	public static void quitFile() {

		if (mHttpClient != null) {
			new Thread() {
				@Override
				public void run() {
					synchronized (lock) {
						if (mHttpClient != null) {
							mHttpClient.getConnectionManager().shutdown();
							mHttpClient = null;
						}
					}
				}
			}.start();

		}
	}

	private static String sendForGet(HttpGet httpGet, String url,
			int connTiomeout, int responseTime, HttpClient httpClient)
			throws IOException {
		String result = null;
		if (httpGet == null) {
			httpGet = new HttpGet(url);
		}
		// Timeouts go on the request's own params: the connection timeout bounds the TCP connect,
		// and the so timeout bounds each wait for response data.
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams,
				connTiomeout);
		HttpConnectionParams.setSoTimeout(basicHttpParams, responseTime);
		httpGet.setParams(basicHttpParams);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		HttpEntity httpEntity = httpResponse.getEntity();
		result = EntityUtils.toString(httpEntity);
		return result;
	}

	private static String sendForPost(HttpPost httpPost, String url,
			int connTiomeout, int responseTime, HttpClient httpClient,
			String value) throws IOException {
		String result = null;
		if (httpPost == null) {
			httpPost = new HttpPost(url);
		}
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams,
				connTiomeout);
		HttpConnectionParams.setSoTimeout(basicHttpParams, responseTime);
		httpPost.setParams(basicHttpParams);
		StringEntity entity = new StringEntity(value);
		entity.setContentType("application/x-www-form-urlencoded");
		httpPost.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		result = EntityUtils.toString(httpResponse.getEntity());
		return result;
	}

	/**
	 * A null list sends a POST with no body; otherwise the pairs are UTF-8 form-encoded, for
	 * example name=a b becoming name=a+b.
	 */
	private static String sendForPost(HttpPost httpPost, String url,
			int connTiomeout, int responseTime, HttpClient httpClient,
			List<NameValuePair> list) throws IOException {
		String result = null;
		if (httpPost == null) {
			httpPost = new HttpPost(url);
		}
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, connTiomeout);
		HttpConnectionParams.setSoTimeout(basicHttpParams, responseTime);
		httpPost.setParams(basicHttpParams);
		if (list != null) {
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			for (NameValuePair nameValuePair : list) {
				GLogger.i("share", "Post value:" + nameValuePair.getName()
						+ "/" + nameValuePair.getValue());

			}
		}
		HttpResponse httpResponse = httpClient.execute(httpPost);
		result = EntityUtils.toString(httpResponse.getEntity());
		return result;
	}

	/**
	 * Uses fixed timeouts of 40 s to connect and 240 s between reads, allowing for slow uploads.
	 */
	public static String uploadFile(String url, MultipartEntity multipartEntity)
			throws IOException {
		HttpClient netConnection = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		HttpPost httpPost = new HttpPost(url);
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams,
				40000);
		HttpConnectionParams.setSoTimeout(basicHttpParams,
				240000);
		httpPost.setParams(basicHttpParams);
		httpPost.setEntity(multipartEntity);
		byte[] b = null;
		try {
			httpResponse = netConnection.execute(httpPost);
			// A non-200 status is only printed; the body is still read and returned, so callers
			// must judge success from the returned text.
			if (httpResponse.getStatusLine().getStatusCode() != 200)
				System.err.println("HttpPost Method failed: "
						+ httpResponse.getStatusLine());
			InputStream stream = httpResponse.getEntity().getContent();
			ByteArrayOutputStream outputStream = null;
			try {
				outputStream = new ByteArrayOutputStream();
				byte[] bs = new byte[4096];
				int len = -1;
				while ((len = stream.read(bs)) != -1) {
					outputStream.write(bs, 0, len);
				}
				outputStream.flush();
				b = outputStream.toByteArray();
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
				if (stream != null) {
					stream.close();
				}
			}
		} finally {
			netConnection.getConnectionManager().shutdown();
		}
		// The collected bytes are decoded as UTF-8 whatever charset the response declares.
		String string = new String(b, "UTF-8");
		GLogger.i("Test", "Byte length:" + string);
		return string;
	}

}
