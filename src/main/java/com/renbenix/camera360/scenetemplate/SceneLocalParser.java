/*
 * Scans LOCAL_TEMPLATE_PATH and builds a SceneTemplate for each template JPG found there or one
 * directory level below. parse sends root files to parseFile and root directories to
 * parseDirectory, which passes each of its entries to parseFile. parseFile filters names, derives
 * the key and the sibling .png and .xml paths, and adds the template only if no earlier entry has
 * that key and SceneTemplateUtil accepts it as complete. Results accumulate in mLocalList, which
 * parse returns itself, so repeated calls on one instance keep earlier entries.
 */
package com.renbenix.camera360.scenetemplate;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 场景模板本地抽取.
 * 
 */
public class SceneLocalParser {
	private static final String TAG = "SceneLocalParser"; //$NON-NLS-1$
	private List<SceneTemplate> mLocalList = new ArrayList<SceneTemplate>();

	public List<SceneTemplate> parse() {
		File templateDir = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH);
		FileUtils.checkFolder(templateDir);
		String[] files = templateDir.list();
		if (files != null) {
			for (String f : files) {
				File file = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH
						+ "/" + f);
				if (file.isFile()) {
					parseFile(file.getAbsoluteFile().getPath());
				} else if (file.isDirectory()) {
					String folderName = file.getAbsolutePath();
					parseDirectory(folderName);
				}
			}
		}
		return mLocalList;

	}

	private void parseDirectory(String path) {
		String[] files = new File(path).list();
		for (String f : files) {
			parseFile(path + File.separator + f);
		}
	}

	private void parseFile(String path) {
		if (new File(path).getName().startsWith(".")) {
			return;
		}

		// 匹配是否为场景模板图文件
		Pattern p = null;
		Matcher m = null;

		// The suffix check is case-sensitive, so a .JPG file stops here even though the pattern
		// below ignores case.
		if (!path.endsWith(".jpg")) {
			return;
		}
		File f = new File(path);
		// The key is the name up to the first dot, so "abc.jpg" gives "abc"; names ending in _3 or
		// _9 before that dot are skipped.
		String templateId = f.getName().substring(0,f.getName().indexOf(".")); //$NON-NLS-1$
		if(templateId.endsWith("_3")){
			return;
		}else if(templateId.endsWith("_9")){
			return;
		}
		
		// 模板根目录下只接受14位数字命名的jpg
		if (f.getParentFile().getAbsolutePath().equals(SceneTemplateUtil.LOCAL_TEMPLATE_PATH.toLowerCase(Locale.ENGLISH))) { //$NON-NLS-1$
			// Example: 12345678901234.jpg passes in the root, while abc.jpg is skipped in the root
			// but accepted inside a subfolder.
			p = Pattern.compile("\\d{14}\\.jpg", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
			m = p.matcher(f.getName());
			if (!m.matches()) {
				return;
			}
		}
		
		final String jpgFilePath;
		final String pngFilePath;
		final String xmlFilePath;

		// _ef 结尾的图片以去掉后缀的名称作为key
		if(templateId.endsWith("_ef")){
			// Example: abc_ef.jpg gives key abc, JPG path abc_ef.jpg, and PNG and XML paths
			// abc.png and abc.xml.
			templateId=templateId.substring(0,templateId.length()-3);
			jpgFilePath = f.getParentFile().getAbsolutePath()
				+ File.separator + templateId + "_ef.jpg"; //$NON-NLS-1$
		}else{
			jpgFilePath = f.getParentFile().getAbsolutePath()
				+ File.separator + templateId + ".jpg"; //$NON-NLS-1$
		}
		
		pngFilePath = f.getParentFile().getAbsolutePath()
				+ File.separator + templateId + ".png"; //$NON-NLS-1$
		xmlFilePath = f.getParentFile().getAbsolutePath()
				+ File.separator + templateId + ".xml"; //$NON-NLS-1$

		SceneTemplate sceneTemplate = new SceneTemplate();
		sceneTemplate.setSceneJpgFile(jpgFilePath);
		File jpgFile = new File(jpgFilePath);
		// Lengths stay 0 for sibling files that do not exist.
		if (jpgFile.exists()) {
			sceneTemplate.setSceneJpgFileLength(jpgFile.length());
		}
		sceneTemplate.setScenePngFile(pngFilePath);
		File pngFile = new File(pngFilePath);
		if (pngFile.exists()) {
			sceneTemplate.setScenePngFileLength(pngFile.length());
		}
		sceneTemplate.setSceneXmlFile(xmlFilePath);
		File xmlFile = new File(xmlFilePath);
		if (xmlFile.exists()) {
			sceneTemplate.setSceneXmlFileLength(xmlFile.length());
		}

		sceneTemplate.setKey(templateId);
		sceneTemplate.setClosed("No"); //$NON-NLS-1$
		sceneTemplate.setLocationType(2);

		// The first entry with a key wins; later files with the same key are logged and dropped.
		for(SceneTemplate temp : mLocalList){
			if(temp.getKey().equals(templateId)){
				GLogger.w(TAG, "Template already exists!");
				return;
			}
		}
		if (SceneTemplateUtil.isCompleteSceneTemplate(sceneTemplate)) {
			mLocalList.add(sceneTemplate);
		}
	}
}
