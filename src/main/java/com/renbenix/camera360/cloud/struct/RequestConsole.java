/*
 * Sends one POST request built from an array of PostStruct parts, either as URL-encoded name=value
 * pairs or as a multipart body streamed from memory and files, and turns the HTTP result and the
 * JSON "status" value into typed exceptions. sendMethod wraps send in a retry loop. Each send
 * opens a fresh connection through initConnection, writes the body, reads the reply into
 * strResponse, parses its status into nServiceStatusCode and then either returns true or throws.
 * The fields holding the last attempt's codes, response and sent data are shared state that
 * sendMethod reads after a failure to report it through the subclass hook sendErrorFunction.
 */
package com.renbenix.camera360.cloud.struct;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.renbenix.camera360.cloud.exception.DisableServerException;
import com.renbenix.camera360.cloud.exception.GernelException;
import com.renbenix.camera360.cloud.exception.NetException;
import com.renbenix.camera360.cloud.exception.RequestException;
import com.renbenix.camera360.cloud.exception.TimeOutException;
import com.renbenix.camera360.cloud.exception.UnknowException;
import com.renbenix.camera360.cloud.exception.UserAlreadyExistsException;
import com.renbenix.camera360.cloud.exception.UserInvalidException;
import com.renbenix.camera360.cloud.exception.UserNameAndPassWordNotMatcherException;
import com.renbenix.camera360.cloud.service.ResultSharedPreferences;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/**
 * Server Request Console 
 * */
abstract public class RequestConsole {
	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	protected static final int CONSOLE_TIME_OUT = 30 * 1000;
	protected static final int BUFFER_SIZE = 4096;
	
	public static final String GERENAL = "application/x-www-form-urlencoded";
	public static final String FORM_DATA = "multipart/form-data";
	
	protected static final String twoHyphens = "--";
	protected static final String boundary = "----RenbenixCloudShareUploadStructData";
	protected static final String flag = "\r\n";
	
	/**
	 * Each included part is preceded by nextboundary, and lastboundary closes the body. Their
	 * lengths feed the multipart Content-Length, so editing these strings changes the computed
	 * size; char length equals byte length only while they stay ASCII.
	 */
	protected static final String nextboundary = twoHyphens + boundary + flag;
	protected static final int nextboundary_len = nextboundary.length();
	protected static final String lastboundary = flag + twoHyphens + boundary + twoHyphens + flag;
	protected static final int lastboundary_len = lastboundary.length();
	
	/**
	 * 0 selects a URL-encoded body and 1 selects multipart; any other value sets no Content-Type
	 * and send writes no body.
	 */
	protected int nPackageType = 0;

	protected HttpURLConnection conn = null;
	
	protected String strAddress;
	protected String strPath;
	protected String strSendData;
	protected int nSendSize = 0;
	
	protected String strDstName = null;
	
	protected int nServiceStatusCode = 0;
	protected String strServiceMessage = "";

	protected int nHttpStatusCode = 0;
	protected String strResponse = "";
	
	/**
	 * Sized by the constructor; send calls getType on every slot, so an unfilled slot raises a
	 * NullPointerException that ends up as GernelException.
	 */
	protected PostStruct[] mData = null;
	
	/**
	 * When false, send returns false without opening a connection.
	 */
	protected boolean bEnable = true;
	/**
	 * Set by stop and checked before each attempt in sendMethod; nothing in this class clears it.
	 */
	protected boolean bClose = false;
	
	protected Context context;
	
	public RequestConsole(int _nsize, String _address, String _path) {
		strSendData = "";
		strAddress = "";
		strPath = "";
		
		mData = new PostStruct[_nsize];
		strAddress = _address;
		strPath = _path;
	}
	
	/**
	 * create a connection of server.
	 * */
	private void initConnection() {
		try {
			// Address and path are joined as-is, so any separator must already be present in one
			// of them. On a malformed URL or an open failure conn stays null, which send reports
			// as a plain false.
			URL url = new URL(strAddress + strPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "keep-alive");
			
			if (nPackageType == 0) {
				conn.setRequestProperty("Content-Type",
						GERENAL);
			} else if (nPackageType == 1) {
				conn.setRequestProperty("Content-Type",
						FORM_DATA + "; boundary=" + boundary);
			}
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Android ; Linux) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.120 Safari/535.2");
			conn.setConnectTimeout(CONSOLE_TIME_OUT);
			conn.setReadTimeout(CONSOLE_TIME_OUT);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			conn = null;
		} catch (IOException e) {
			e.printStackTrace();
			conn = null;
		}
	}
	
	/**
	 * return the file name of server response.
	 * */
	public String getDstName() {
		return strDstName;
	}
	
	/**
	 * whether the server is enabled.
	 * */
	public boolean getEnable() {
		return bEnable;
	}
	
	/**
	 * return the http status code.
	 * */
	public int getHttpStatusCode() {
		return nHttpStatusCode;
	}
	
	/**
	 * return the http response.
	 * */
	public String getResponse() {
		return strResponse;
	}
	
	/**
	 * return the server status code.
	 * */
	public int getServiceStatus(String _strJsonString) {
		int nRet = -1;
		JsonReader reader;
		
		try {
			reader = new JsonReader(new StringReader(_strJsonString));
			reader.beginObject();
			while (reader.hasNext()) {
				if (reader.nextName().toLowerCase(Locale.ENGLISH).trim().equals("status")) {
					nRet = reader.nextInt();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return nRet;
	}
	
	/**
	 * return the server status code.
	 * */
	public int getServiceStatusCode() {
		return nServiceStatusCode;
	}
	
	/**
	 * send the post struct data.
	 * */
	protected boolean send() throws GernelException,
			TimeOutException, UserInvalidException, RequestException,
			UnknowException, UserAlreadyExistsException,
			UserNameAndPassWordNotMatcherException, NetException {		
		
		if (!bEnable) {
			return false;
		}
		
		this.initConnection();
		if (null == conn) {
			return false;
		}
		
		DataOutputStream outputStream = null;
		try {
			// Cleared first so that a failing attempt never leaves the previous attempt's codes or
			// text for sendErrorFunction to report.
			nHttpStatusCode = 0;
			nServiceStatusCode = 0;
			strServiceMessage = "";
			strResponse = "";
			strSendData = "";
			
			if (this.nPackageType == 0) {
				this.nSendSize = 0;
				// Parts of type "null" are skipped, and names and values are written unchanged.
				// For example a=1, b (type "null") and c=x give "a=1&c=x" once the trailing '&' is
				// cut.
				for (PostStruct _ps : mData) {
					if (!_ps.getType().equals("null")) {
						this.strSendData += _ps.getName() + "="
								+ _ps.getValue() + "&";
					}
				}
				
				if (!this.strSendData.isEmpty()) {
					this.strSendData = this.strSendData.substring(0,
							this.strSendData.length() - 1);
					// The byte count in the default charset must equal what is written below,
					// because fixed-length streaming mode rejects a body of any other length.
					nSendSize = this.strSendData.getBytes().length;
					GLogger.i("i", "Send size : " + nSendSize);
					conn.setRequestProperty("Content-Length",
							String.valueOf(nSendSize));
				} else {
					conn.setRequestProperty("Content-Length", "0");
				}
				
				conn.setFixedLengthStreamingMode(nSendSize);
				conn.connect();
				
				outputStream = new DataOutputStream(conn.getOutputStream());
				outputStream.write(strSendData.getBytes());
				outputStream.flush();
			} else if (this.nPackageType == 1) {
				this.nSendSize = 0;
				// Each included part adds getSendSize plus the opening boundary, and the closing
				// boundary is added once if anything is included. For binary parts getSendSize has
				// to cover the header bytes plus the file's length, or the streamed write will not
				// match the declared length.
				for (PostStruct _ps : mData) {
					if (!_ps.getType().equals("null")) {
						this.nSendSize += _ps.getSendSize() + nextboundary_len;
					}
				}
				
				if (nSendSize != 0) {
					this.nSendSize += lastboundary_len;
					conn.setRequestProperty("Content-Length",
							String.valueOf(nSendSize));
				} else {
					conn.setRequestProperty("Content-Length", "0");
				}
				
				conn.setFixedLengthStreamingMode(nSendSize);
				conn.connect();
				
				outputStream = new DataOutputStream(conn.getOutputStream());
				for (PostStruct _ps : mData) {
					if (!_ps.getType().equals("null")) {
						outputStream.writeBytes(nextboundary);
						// A binary part writes its header from getBody and then streams the file
						// named by getValue in 4096-byte chunks.
						if (_ps.getType().equals("binary")) {
							outputStream.write(_ps.getBody());
							byte[] buffer = new byte[BUFFER_SIZE];
							InputStream inputStream = new FileInputStream(
									new File(_ps.getValue()));
							while (true) {
								int size = inputStream.read(buffer);
								if (size == -1) {
									break;
								}
								outputStream.write(buffer, 0, size);
							}
							inputStream.close();
						} else {
							outputStream.write(_ps.getBody());
						}
					}
				}
				
				// The closing boundary is written only when the size calculation also counted it.
				if (this.nSendSize != 0) {
					outputStream.write(lastboundary.getBytes());
				}
				
				outputStream.flush();
				outputStream.close();
			}
			
			try {
				nHttpStatusCode = conn.getResponseCode();
			} catch (NumberFormatException e) {
				// malformed status line, treated as a general error
				throw new NullPointerException(conn.getHeaderFields().toString());
			}
			// Only HTTP 200 reads the body. Any other code throws RequestException, which passes
			// out of this method after the finally block disconnects.
			if (nHttpStatusCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = this.conn.getInputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				while (true) {
					int nCount = inputStream.read(buffer);
					if (nCount == -1) {
						break;
					}
					strResponse += new String(buffer, 0, nCount);
				}
				GLogger.i("I", strResponse);
				inputStream.close();
				
				// Parts are released only after a successful read, so a failed attempt can resend
				// the same data on retry.
				for (PostStruct _ps : mData) {
					_ps.release();
				}
				
				nServiceStatusCode = getServiceStatus(strResponse);
			} else {
				throw new RequestException();
			}
		} catch (NullPointerException e) {
			throw new GernelException();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new TimeOutException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetException();
		} finally {
			// Runs on every path, so each call to send builds a new connection.
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A reply with no readable status gives -1, which lands in default and throws
		// UnknowException.
		switch (nServiceStatusCode) {
		case 420:
		case 422:
		case 423:
			throw new UserInvalidException();
		case 430:
			throw new UserNameAndPassWordNotMatcherException();
		case 421:
			throw new UserAlreadyExistsException();
		case 438:
		case 500:
			throw new GernelException();
		case 200:
			return true;
		default:
			throw new UnknowException();
		}
	}
	
	/**
	 * Receives the HTTP code as text, the response, the current time in milliseconds, the
	 * URL-encoded data (empty in multipart mode) and the full URL.
	 */
	abstract protected void sendErrorFunction(String _statuscode, String _errortext, long time, String _struct, String _url) throws DisableServerException, UserInvalidException, TimeOutException;
	
	/**
	 * real send function
	 * 3 times fail or 3 times timeout.
	 * */
	public boolean sendMethod() throws DisableServerException, UserInvalidException, TimeOutException {
		boolean bRet = false;
		
		int nFailCount = 0;
		int nTimeOutCount = 0;
		// GernelException, RequestException, NetException, UnknowException and false returns each
		// add one failure, and timeouts are counted separately. The third failure from the first
		// three exceptions throws DisableServerException, while after a third UnknowException or
		// false return the loop simply ends and returns false. A third timeout rethrows
		// TimeOutException.
		while (nFailCount < 3 && !bClose) {
			GLogger.w("", "Send Count : " + nFailCount + " TimeOut Count : " + nTimeOutCount);
			try {
				bRet = this.send();
			} catch (GernelException e) {
				nFailCount++;
				if (nFailCount >= 3) {
					throw new DisableServerException();
				}
				
				// Only service codes 438 and 500 are reported. A GernelException raised before any
				// status was parsed leaves the code at 0 and is not reported.
				switch (nServiceStatusCode) {
				case 438:
					// ServerError Exception
				case 500:
					sendErrorFunction(String.valueOf(nHttpStatusCode), strResponse, System.currentTimeMillis(), strSendData, strAddress + strPath);
					break;
				default:
					break;
				}
				continue;
			} catch (TimeOutException e) {
				nTimeOutCount++;
				e.printStackTrace();
				if (nTimeOutCount >= 3) {
					throw e;
				} else {
					continue;
				}
			} catch (UserInvalidException e) {
				throw e;
			} catch (RequestException e) {
				// RequestException
				nFailCount++;
				if (nFailCount >= 3) {
					throw new DisableServerException();
				}
				sendErrorFunction(String.valueOf(nHttpStatusCode), strResponse, System.currentTimeMillis(), strSendData, strAddress + strPath);
				continue;
			} catch (UnknowException e) {
				// Unknow Exception
				GLogger.e("Unknow", "Unknow Exception");
				nFailCount++;
				continue;
			} catch (UserAlreadyExistsException e) {
				// The code is saved to preferences and false is returned without a retry, so
				// setContext must have been called beforehand.
				ResultSharedPreferences.setREGISTER_ERROR_CODE(this.context, nServiceStatusCode);
				return false;
			} catch (UserNameAndPassWordNotMatcherException e) {
				ResultSharedPreferences.setLOGIN_ERROR_CODE(this.context,nServiceStatusCode);
				return false;
			} catch (NetException e) {
				nFailCount++;
				if (nFailCount >= 3) {
					throw new DisableServerException();
				}
				sendErrorFunction(String.valueOf(nHttpStatusCode), strResponse, System.currentTimeMillis(), strSendData, strAddress + strPath);
				continue;
			}
			
			if (bRet) {
				return true;
			} else {
				// send returns false only when the server is disabled or no connection could be
				// created.
				nFailCount++;
			}	
		}
		
		return bRet;
	}
	
	public void setContext(Context _context) {
		this.context = _context;
	}
	
	public void setDstName(String _dstname) {
		strDstName = _dstname;
	}

	public void stop() {
		// Disconnecting aborts any request in progress, and bClose stops sendMethod from starting
		// another attempt.
		GLogger.w("", "Socket Close");
		if (conn != null) {
			conn.disconnect();
		}
		bClose = true;
	}
}
