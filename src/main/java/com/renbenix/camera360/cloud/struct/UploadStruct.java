package com.renbenix.camera360.cloud.struct;

public class UploadStruct implements Comparable<UploadStruct>{

	public static final int UPLOAD_START = 0x10301;
	public static final int UPLOAD_ING = 0x10302;
	public static final int UPLOAD_SUCCESS = 0x10303;
	public static final int UPLOAD_ERROR = 0x10304;
	public static final int UPLOAD_CANCEL = 0x10305;
	
	private String strFilePath = null;
	private String strType = null;
	private String strContentId = null;
	private int nStatus = 0;
	private long nTokenMillis = 0;
	private long nFileSize = 0;
	private long nCRC32 = 0;
	private String strDate = null;
	private String strCameraModel = null;
	private String strEffectParam = null;
	private String strServiceID = "";
	private int nResult = 0;
	private long fileLastModified;
	
	public UploadStruct(String strFilePath) {
		this.strFilePath = strFilePath;
	}

	@Override
	public int compareTo(UploadStruct another) {
		// larger token first; compared without narrowing the long difference
		long diff = another.getTokenMillis() - this.getTokenMillis();
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	/**
	 * @return the strFilePath
	 */
	public String getFilePath() {
		return strFilePath;
	}

	/**
	 * @return the strType
	 */
	public String getType() {
		return strType;
	}

	/**
	 * @return the strContentId
	 */
	public String getContentId() {
		return strContentId;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return nStatus;
	}

	/**
	 * @return the nTokenMillis
	 */
	public long getTokenMillis() {
		return nTokenMillis;
	}

	/**
	 * @return the nFileSize
	 */
	public long getFileSize() {
		return nFileSize;
	}

	/**
	 * @return the nCRC32
	 */
	public long getCRC32() {
		return nCRC32;
	}

	public String getServerID() {
		return strServiceID;
	}

	public int getResult() {
		return nResult;
	}

	/**
	 * @param strFilePath
	 *            the strFilePath to set
	 */
	public void setFilePath(String strFilePath) {
		this.strFilePath = strFilePath;
	}

	/**
	 * @param strType
	 *            the strType to set
	 */
	public void setType(String strType) {
		this.strType = strType;
	}

	/**
	 * @param strContentId
	 *            the strContentId to set
	 */
	public void setContentId(String strContentId) {
		this.strContentId = strContentId;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.nStatus = status;
	}

	/**
	 * @param nTokenMillis
	 *            the nTokenMillis to set
	 */
	public void setTokenMillis(long nTokenMillis) {
		this.nTokenMillis = nTokenMillis;
	}

	/**
	 * @param nFileSize
	 *            the nFileSize to set
	 */
	public void setFileSize(long nFileSize) {
		this.nFileSize = nFileSize;
	}

	/**
	 * @param nCRC32
	 *            the nCRC32 to set
	 */
	public void setCRC32(long nCRC32) {
		this.nCRC32 = nCRC32;
	}

	/**
	 * @return the strDate
	 */
	public String getDate() {
		return strDate;
	}

	/**
	 * @return the strCameraModel
	 */
	public String getCameraModel() {
		return strCameraModel;
	}

	/**
	 * @return the strEffectParam
	 */
	public String getEffectParam() {
		return strEffectParam;
	}

	/**
	 * @param strDate
	 *            the strDate to set
	 */
	public void setDate(String strDate) {
		this.strDate = strDate;
	}

	/**
	 * @param strCameraModel
	 *            the strCameraModel to set
	 */
	public void setCameraModel(String strCameraModel) {
		this.strCameraModel = strCameraModel;
	}

	/**
	 * @param strEffectParam
	 *            the strEffectParam to set
	 */
	public void setEffectParam(String strEffectParam) {
		this.strEffectParam = strEffectParam;
	}

	public void setServerID(String id) {
		this.strServiceID = id;
	}

	public void setResult(int result) {
		this.nResult = result;
	}

	public long getFileLastModified() {
		return fileLastModified;
	}

	public void setFileLastModified(long fileLastModified) {
		this.fileLastModified = fileLastModified;
	}
	
}
