/*
 * Static helpers for the gallery. The delete methods remove a photo project's sandbox directory,
 * named by appending its dateTaken to SandBox.SAND_BOX_ROOT, together with its output file at
 * destPath, the original photo kept by SandBox for one-key items, and its SandBoxSql row. Other
 * helpers list public methods by name prefix through reflection, test for boxed primitive types,
 * reshape class names, read the screen width, and configure and show alert and progress dialogs.
 */
package com.renbenix.camera360.gallery.temps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.util.FileTool;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mineRio.Android.Camera360.R;

public class GalleryUtil {
    /**
     * The one method name that getMethods skips besides getId.
     */
    public static final String NO_NAMES = "getClass";

    /**
     * The result of each delete is ignored. The original photo path from SandBox is removed only
     * when isOneKey is true.
     */
    public static void deleteDICM(PhotoProcesserItem p, boolean isOneKey){
        String destPath = p.getDestPath();
        if(destPath!=null) {
            File file = new File(destPath);
            if (file.exists()) {
                file.delete();
            }
        }

        if(isOneKey){
            String tempBuff = SandBox.getOrgPhotoPath(p);

            if(tempBuff!=null){
                File tempFile = new File(tempBuff);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
    }

    /**
     * Returns true once the SandBoxSql delete has returned, even if the file cleanup after it
     * throws. Every exception is printed and swallowed, so callers see only that flag.
     */
    public static boolean deletePhotoProject(PhotoProcesserItem p, Context context, boolean isOneKey) {
        boolean isUsed = false;
        try {
            SandBoxSql.getInstance().delete(p.getDateTaken());
            isUsed = true;
            StringBuilder sb = new StringBuilder(SandBox.SAND_BOX_ROOT);
            sb.append(p.getDateTaken());
            File tempUserSandBox = new File(sb.toString());
            if (tempUserSandBox.exists()) {
                // Deletes only the direct children and then the directory itself, which
                // File.delete can remove only once it is empty.
                File[] fileList = tempUserSandBox.listFiles();
                for (File tempFile : fileList) {
                    tempFile.delete();
                }
                tempUserSandBox.delete();
            }
            deleteDICM(p, isOneKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUsed;
    }

    public static void deleteProject(long dateTaken, String path) {
        FileTool.delete(SandBox.getSandBoxDir(dateTaken));
        FileTool.delete(path);
    }

    /**
     * Unlike deletePhotoProject, this removes the files before the database row and lets any
     * exception reach the caller.
     */
    public static void deleteProject(Context context, PhotoProcesserItem p,boolean isOneKey) throws Exception{
        StringBuilder sb = new StringBuilder(SandBox.SAND_BOX_ROOT);
        sb.append(p.getDateTaken());
        FileTool.delete(sb.toString());
        deleteDICM(p, isOneKey);
        SandBoxSql.getInstance().delete(p.getDateTaken());
    }

    public static void deleteProjectForVideo(long dateTaken, String path) {
        FileTool.delete(SandBox.getSandBoxDir(dateTaken));
        FileTool.delete(path);

    }

    /**
     * Also prints a message to standard output when the file is absent.
     */
    public static boolean exists(File file) {
        if (file.exists()) {
            return true;
        }
        System.out.println("this dir is not found");
        return false;
    }

    // 拿到以methodHead开头的public函数（不含getClass和getId）
    public static List<Method> getMethods(Object obj, String methodHead) {
        Class c = obj.getClass();
        List<Method> list = new ArrayList<Method>();
        // Class.getMethods also returns inherited public methods. The test indexOf == 0 is a
        // prefix match, so an empty methodHead keeps every method except the two excluded names.
        Method[] methods = c.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String methodName = methods[i].getName();
            if (methodName.equals(NO_NAMES) || methodName.equals("getId")) {
                continue;
            }

            if (methodName.indexOf(methodHead) == 0)
                list.add(methods[i]);
        }
        return list;
    }

    /**
     * Takes the text after the last dot, lowercases it and drops a trailing "po". For example,
     * "com.app.UserInfoPo" becomes "userinfopo" and then "userinfo". Without a dot the whole
     * string is used. The part after the dot must have at least two characters, or substring
     * throws.
     */
    public static String getName(String srcName) {
        int i = srcName.lastIndexOf(".");
        String temp = srcName.substring(i + 1, srcName.length()).toLowerCase(Locale.ENGLISH);
        String temp2 = temp.substring(temp.length() - 2);
        if (temp2.equals("po")) {
            temp = temp.substring(0, temp.length() - 2);
        }
        return temp;
    }

    /**
     * Returns the default display's width in pixels, as reported by DisplayMetrics.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * True only for String and the eight primitive wrapper classes. Null gives false, because
     * instanceof is false for null.
     */
    public static boolean isBaseClass(Object str) {
        // 基本类型
        if (str instanceof Integer || str instanceof String
                || str instanceof Double || str instanceof Long
                || str instanceof Boolean || str instanceof Float
                || str instanceof Short || str instanceof Byte
                || str instanceof Character) {
            return true;
        } else {
            return false;
        }

    }

    public static BSAlertDialog showCustomDialog(Context context, String message, String title, int size, DialogInterface.OnClickListener positiveLister, DialogInterface.OnClickListener negativeListener, int orientation) {
        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        // message is a format string that receives size. For example, "Sync %d photos?" with 3
        // gives "Sync 3 photos?".
        builder.setMessage(String.format(message, size));
        builder.setPositiveButton(context.getResources().getString(R.string.syn_photo), positiveLister);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_sync_photo),
                negativeListener);
        // The outside-touch and orientation settings are applied to the dialog returned by show.
        BSAlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOrientation(orientation, true);
        return dialog;
    }

    public static BSProgressDialog showProcessPhotosDialog(Context context, int style,
                                                           boolean cancelable, DialogInterface.OnClickListener negativeListenr,
                                                           DialogInterface.OnCancelListener cancelListener,
                                                           DialogInterface.OnDismissListener dismissListener,
                                                           DialogInterface.OnKeyListener keyListener, int max,
                                                           int progress, int orientation) {
        BSProgressDialog processDialog;

        // Every listener, the cancel mode and the max and progress values are set before show, and
        // the orientation after it.
        processDialog = new BSProgressDialog(context);

        processDialog.setProgressStyle(style);
        processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
                .getResources().getString(R.string.cancel_sync_photo), negativeListenr);
        processDialog.setCancelable(cancelable);
        processDialog.setOnCancelListener(cancelListener);
        processDialog.setOnDismissListener(dismissListener);
        processDialog.setOnKeyListener(keyListener);
        processDialog.setMax(max);
        processDialog.setProgress(progress);
        processDialog.show();
        processDialog.setOrientation(orientation, false);
        return processDialog;
    }

    /**
     * "photo" becomes "Photo". An empty string throws, because substring(0, 1) needs at least one
     * character.
     */
    public static String toUpFirst(String str) {
        return str.substring(0, 1).toUpperCase(Locale.ENGLISH)
                + str.substring(1);
    }
}
