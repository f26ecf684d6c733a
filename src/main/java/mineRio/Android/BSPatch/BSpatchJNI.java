package mineRio.Android.BSPatch;

import android.content.Context;

import java.io.IOException;

public class BSpatchJNI {
	
	private static final String LIBRARY_NAME = "BSPATCH";

	static {
		// The native library loads once when the class initializes, before any patch call; if it
		// fails, this class cannot be used at all.
		System.loadLibrary(LIBRARY_NAME);
	}
	
	/**
	 * Returns the native merge result unchanged; this class gives no meaning to particular codes.
	 */
	private native int patch(String oldFilePath, String newFilePath, String patchFilePath);
	
	/**
	 * 以当前应用的apk为旧apk，与传入的差分包做一次差分包合并操作
	 * @param context 用于获取当前应用apk路径的上下文
	 * @param newApkPath 新的apk信息
	 * @param patchFileName 差分包路径
	 * @return 差分包合并的结果
	 * @throws IOException
	 */
	public int patchAPKWithOwn(Context context,String newApkPath,String patchFileName) throws IOException
	{
		// The installed APK of the running app serves as the old file the patch is applied to.
		String oldApkPath = context.getApplicationInfo().sourceDir;
		return patch(oldApkPath, newApkPath, patchFileName);
	}
	/**
	 * 与传入的差分包做一次差分包合并操作
	 * @param oldAPKPath 前一个apk的目录
	 * @param newApkPath 新的apk信息
	 * @param patchFileName  差分包路径
	 * @return 差分包合并的结果
	 * @throws IOException
	 */
	public int patchAPKWithOwn(String oldAPKPath,String newApkPath,String patchFileName) throws IOException
	{
		return patch(oldAPKPath, newApkPath, patchFileName);
	}
}
