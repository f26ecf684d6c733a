/*
 * Reads a liveview stream over HTTP and splits it into JPEG frames. open issues a GET and keeps
 * the response stream only on HTTP 200. nextPayload then reads one packet per call: an 8-byte
 * common header, a 128-byte payload header carrying the JPEG and padding sizes, then those two
 * blocks. close releases the stream and the connection, which lets open be called again. readBytes
 * and bytesToInt read exact byte counts and decode the big-endian size fields.
 */
package com.renbenix.camera360.sony.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SonyLiveviewSlicer {

	/**
	 * One frame: the JPEG bytes and the padding that followed them, built only by nextPayload.
	 */
	public static class Payload {

		private Payload(byte[] jpegData, byte[] paddingData) {
			
			this.jpegData = jpegData;
			this.paddingData = paddingData;
		
		}
		public final byte[] jpegData;
		public final byte[] paddingData;
	}

	/**
	 * Connect timeout in milliseconds.
	 */
	private static final int CONNECTION_TIMEOUT = 2000;

	private InputStream mInputStream;

	private HttpURLConnection mHttpConn;
	
	
	/**
	 * Decodes length bytes as a big-endian number, e.g. 0x01 0x02 0x03 gives 0x010203 = 66051.
	 */
	private static int bytesToInt(byte[] src, int start, int length) {
		
		int result = 0;
		
		for(int i=start;i<start + length;i++) {
		
			result = result << 8;
			
			result = result | (src[i] & 0xFF);
		
		}
		
		return result;
	
	}

	private static byte[] readBytes(InputStream inputStream, int totalSize) throws IOException {
	
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		final byte[] TEMP = new byte[1024];
		
		int tmpSize = TEMP.length;
		
		// Each read asks for at most the bytes still missing, so nothing from the next block is
		// consumed. The loop stops at totalSize, or when read returns -1 at end of stream, leaving
		// a shorter result. With totalSize 0 the read length is 0 and the size check breaks out at
		// once with an empty array.
		for(int readSize;0 <= (readSize = inputStream.read(TEMP, 0, Math.min(tmpSize, totalSize - bout.size())));) {
		
			bout.write(TEMP, 0, readSize);
			
			if(totalSize <= bout.size()) break;
		
		}
		
		byte[] result = bout.toByteArray();
		
		bout.close();
		
		return result;
	
	}

	public void close() throws IOException {

		if (mInputStream != null) {
			mInputStream.close();
			mInputStream = null;
		}
		
		if (mHttpConn != null) {
			mHttpConn.disconnect();
			mHttpConn = null;
		}
	
	}

	public SonyLiveviewSlicer.Payload nextPayload() throws IOException {

		SonyLiveviewSlicer.Payload payload = null;
		
		if (this.mInputStream != null) {
			
			byte[] commonHeader = readBytes(mInputStream, 8);
			
			// A short array means the stream ended inside the header.
			if (commonHeader == null || commonHeader.length != 8) throw new IOException("Cannot read stream for common header.");
			
			//(1) start byte : fixed value as 0xFF
			if(commonHeader[0] != (byte) 0xFF) throw new IOException("Unexpected data format. (Start byte)");
			
			//(2) payload type : fixed value as 0x01(Liveview image)
			if(commonHeader[1] != 0x01) throw new IOException("Unexpected data format. (Payload byte)");
			
			byte[] payloadHeader = readBytes(mInputStream, 128);
			
			if (payloadHeader == null || payloadHeader.length != 128) throw new IOException("Cannot read stream for payload header.");
			
			// (1) - (4) Start Code
			if (payloadHeader[0] != (byte) 0x24 || payloadHeader[1] != (byte) 0x35 || payloadHeader[2] != (byte) 0x68 || payloadHeader[3] != (byte) 0x79) throw new IOException("Unexpected data format. (Start code)");

			// (5) - (7) JPEG data size
			int jpegSize = bytesToInt(payloadHeader, 4, 3);
			
			// (8) Padding data size
			int paddingSize = bytesToInt(payloadHeader, 7, 1);
			
			// jpegSize comes from header bytes 4 to 6 and paddingSize from byte 7, so a frame
			// carries at most 16777215 JPEG bytes and 255 padding bytes.
			byte[] jpegData = readBytes(this.mInputStream, jpegSize);
			
			if (jpegData.length != jpegSize) throw new IOException("Cannot read stream for jpeg data.");
			
			// Reading the padding leaves the stream at the next common header for the following
			// call.
			byte[] paddingData = readBytes(this.mInputStream, paddingSize);
		
			payload = new Payload(jpegData, paddingData);
		}
		
		// Null when the slicer is not open.
		return payload;
	
	}

	public void open(String url) throws IOException {

		// Opening again needs close first, which nulls both fields.
		if (mInputStream != null || mHttpConn != null) throw new IllegalStateException("Slicer is already open.");
		
		mHttpConn = (HttpURLConnection) new URL(url).openConnection();
		
		mHttpConn.setRequestMethod("GET");

		mHttpConn.setConnectTimeout(CONNECTION_TIMEOUT);

		mHttpConn.connect();
				
		// Any other status leaves mInputStream null and ends in the IOException below.
		if (mHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) mInputStream = mHttpConn.getInputStream();
		
		if (mInputStream == null) throw new IOException("open error: " + url);
	
	}

}
