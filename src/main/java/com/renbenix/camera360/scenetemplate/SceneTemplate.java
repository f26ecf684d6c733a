/*
 * Holds one scene template record, with fields mirroring the SCENE_TEMPLATE columns created by
 * SceneDatabaseHelper. Identity is the key alone: equals and hashCode ignore every other field,
 * including the SQLite id, so lists and sets treat two records with the same key as one item.
 * SceneItemAdapter relies on this for its download list and for indexOf. SceneLocalParser builds
 * records from files, setting the key, file paths, lengths, closed "No" and locationType 2.
 */
package com.renbenix.camera360.scenetemplate;

import java.util.Date;

/**
 * 场景模板vo类.
 *
 */
public class SceneTemplate {

	private long id;// Sqlite 表id
	/**
	 * The only field used by equals, hashCode and toString; SceneLocalParser sets it to the file
	 * name before the first dot, minus any _ef ending.
	 */
	private String key;
	private String childId;
	private String templateId;
	private String title;
	private String detailLogo;
	private String downloadCount;
	private String needPay;
	private String isHot;
	private String downloaded;
	private String sceneXmlFile;
	/**
	 * The byte lengths of the three template files stay 0 until set, for example when the parser
	 * finds no such file.
	 */
	private long sceneXmlFileLength;
	private String sceneJpgFile;
	private long sceneJpgFileLength;
	private String scenePngFile;
	private long scenePngFileLength;
	private int sceneUsedCount;
	/**
	 * Numeric category tested by SceneItemAdapter: 2 and 3 hide the new badge, while 4 and 5 show
	 * the download badge.
	 */
	private int locationType;
	/**
	 * The adapter compares this with the literal "Yes". It compares closed with "No", and only
	 * then may a missing cover be downloaded.
	 */
	private String isNew;
	private String closed;
	private Date addedDate;
	/**
	 * This field is primitive, while the constructor, getter and setter use Boolean; passing null
	 * unboxes and throws NullPointerException.
	 */
	private boolean valid;

	public SceneTemplate(){}

	public SceneTemplate(long id){
		this.id = id;
	}

	/**
	 * Used when every column is at hand; no argument is checked or changed.
	 */
	public SceneTemplate(long id, String key, String childId,
			String templateId, String title, String detailLogo,
			String downloadCount, String needPay, String isHot,
			String downloaded, String sceneXmlFile, long sceneXmlFileLength,
			String sceneJpgFile, long sceneJpgFileLength, String scenePngFile,
			long scenePngFileLength, int sceneUsedCount, int locationType,
			String isNew, String closed, Date addedDate,Boolean valid) {
		super();
		this.id = id;
		this.key = key;
		this.childId = childId;
		this.templateId = templateId;
		this.title = title;
		this.detailLogo = detailLogo;
		this.downloadCount = downloadCount;
		this.needPay = needPay;
		this.isHot = isHot;
		this.downloaded = downloaded;
		this.sceneXmlFile = sceneXmlFile;
		this.sceneXmlFileLength = sceneXmlFileLength;
		this.sceneJpgFile = sceneJpgFile;
		this.sceneJpgFileLength = sceneJpgFileLength;
		this.scenePngFile = scenePngFile;
		this.scenePngFileLength = scenePngFileLength;
		this.sceneUsedCount = sceneUsedCount;
		this.locationType = locationType;
		this.isNew = isNew;
		this.closed = closed;
		this.addedDate = addedDate;
		this.valid = valid;
	}

	public Date getAddedDate() {
		return addedDate;
	}
	public String getChildId() {
		return childId;
	}
	public String getClosed() {
		return closed;
	}
	public String getDetailLogo() {
		return detailLogo;
	}
	public String getDownloadCount() {
		return downloadCount;
	}
	public String getDownloaded() {
		return downloaded;
	}
	public long getId() {
		return id;
	}
	public String getIsHot() {
		return isHot;
	}
	public String getIsNew() {
		return isNew;
	}
	public String getKey() {
		return key;
	}
	public int getLocationType() {
		return locationType;
	}
	public String getNeedPay() {
		return needPay;
	}
	public String getSceneJpgFile() {
		return sceneJpgFile;
	}
	public long getSceneJpgFileLength() {
		return sceneJpgFileLength;
	}
	public String getScenePngFile() {
		return scenePngFile;
	}
	public long getScenePngFileLength() {
		return scenePngFileLength;
	}
	public int getSceneUsedCount() {
		return sceneUsedCount;
	}
	public String getSceneXmlFile() {
		return sceneXmlFile;
	}
	public long getSceneXmlFileLength() {
		return sceneXmlFileLength;
	}
	public String getTemplateId() {
		return templateId;
	}
	public String getTitle() {
		return title;
	}
	public Boolean getValid() {
		return valid;
	}
	public void setAddedDate(Date addedDate) {
		this.addedDate = addedDate;
	}
	public void setChildId(String childId) {
		this.childId = childId;
	}
	public void setClosed(String closed) {
		this.closed = closed;
	}
	public void setDetailLogo(String detailLogo) {
		this.detailLogo = detailLogo;
	}
	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}
	public void setDownloaded(String downloaded) {
		this.downloaded = downloaded;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}
	public void setNeedPay(String needPay) {
		this.needPay = needPay;
	}

	public void setSceneJpgFile(String sceneJpgFile) {
		this.sceneJpgFile = sceneJpgFile;
	}
	public void setSceneJpgFileLength(long sceneJpgFileLength) {
		this.sceneJpgFileLength = sceneJpgFileLength;
	}
	public void setScenePngFile(String scenePngFile) {
		this.scenePngFile = scenePngFile;
	}
	public void setScenePngFileLength(long scenePngFileLength) {
		this.scenePngFileLength = scenePngFileLength;
	}
	public void setSceneUsedCount(int sceneUsedCount) {
		this.sceneUsedCount = sceneUsedCount;
	}

	public void setSceneXmlFile(String sceneXmlFile) {
		this.sceneXmlFile = sceneXmlFile;
	}
	public void setSceneXmlFileLength(long sceneXmlFileLength) {
		this.sceneXmlFileLength = sceneXmlFileLength;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setValid(Boolean valid) {
		this.valid = valid;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: two records with key "abc" and ids 1 and 2 get the same hash, 31 +
		// "abc".hashCode(), and compare equal.
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SceneTemplate))
			return false;
		SceneTemplate other = (SceneTemplate) obj;
		// A null key equals only another null key.
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Prints only the key, which is what the adapter's download log shows.
		return "SceneTemplate [key=" + key + "]";
	}

}
