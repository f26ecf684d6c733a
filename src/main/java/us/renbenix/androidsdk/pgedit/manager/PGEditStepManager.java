/*
 * Keeps an undo/redo history of photo edit steps as an in-memory list plus a cursor, with each
 * step's display image saved under a per-session folder. The constructor creates that folder.
 * Saving a step drops any steps after the cursor, appends the new one and advances the cursor. The
 * last-step and next-step getters then move the cursor back or forward through the list. Cursor
 * moves and saves hold the instance lock.
 */
package us.renbenix.androidsdk.pgedit.manager;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.PGSDKLog;

/**
 * Class Name: PGEditStepManager
 * Function:   步骤管理类，用于保存PhotoEdit的过程项
 */
public class PGEditStepManager {

    private Context mContext;
    private String mSaveFileFolder; //保存步骤信息的文件夹
    private String mRootPath; //保存步骤信息的根目录
    /**
     * Index of the current step in the list; -1 means no step has been saved yet.
     */
    private int mPosition = -1; //当前位置
    /**
     * Steps in edit order; entries after mPosition are redo steps that the next save discards.
     */
    private LinkedList<PGEditStepBean> mPGEditStepBeanArray = new LinkedList<PGEditStepBean>(); // 步骤的信息项
    private Bitmap mBackgroundBitmap; //背景图

    /**
     * One history entry: the display image path, the large image path and the menu that produced
     * it.
     */
    public static class PGEditStepBean {

        private String nowShowPhoto;

        private String bigPhoto;

        public String getNowShowPhoto() {
            return nowShowPhoto;
        }

        public String getBigPhoto() {
            return bigPhoto;
        }

        public void setBigPhoto(String bigPhoto) {
            this.bigPhoto = bigPhoto;
        }

        public void setNowShowPhoto(String nowShowPhoto) {
            this.nowShowPhoto = nowShowPhoto;
        }

        public PGEditEffectProgressBean getEffectProgressBean() {
            return effectProgressBean;
        }

        public void setEffectProgressBean(PGEditEffectProgressBean effectProgressBean) {
            this.effectProgressBean = effectProgressBean;
        }

        private PGEditEffectProgressBean effectProgressBean;
    }

    public static  class PGEditEffectProgressBean {

        private PGEditManifestEnum.firstMenu firstMenuName;

        public PGEditManifestEnum.firstMenu getFirstMenuName() {
            return firstMenuName;
        }

        public void setFirstMenuName(PGEditManifestEnum.firstMenu firstMenuName) {
            this.firstMenuName = firstMenuName;
        }
    }

    /**
     * The session folder is the root path plus the current time in milliseconds, so each manager
     * writes its step images to its own folder.
     */
    public PGEditStepManager(Context cxt, String path) {
        this.mContext = cxt;
        this.mRootPath = path;
        String time = String.valueOf(System.currentTimeMillis());
        this.mSaveFileFolder = path + File.separator + time;
        new File(mSaveFileFolder).mkdirs();
    }

    /**
     * With no steps, size - 1 equals the initial -1, so this returns false; it is true only while
     * redo steps exist after the cursor.
     */
    public boolean hasNextStep() {
        if (mPosition == mPGEditStepBeanArray.size() - 1) {
            return false;
        }
        return true;
    }

    /**
     * Undo needs an earlier entry, so being on the first step (position 0) also returns false.
     */
    public boolean hasLastStep() {
        if (mPosition <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns the live list itself, so changes made by callers affect the history and the cursor's
     * meaning.
     */
    public List<PGEditStepBean> getList() {
        return mPGEditStepBeanArray;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * A fresh UUID per call keeps each step image from overwriting an earlier one in the same
     * folder.
     */
    private String getStepPhotoName(String type) {
        return mSaveFileFolder + File.separator + PGEditTools.getUUID() + type;
    }

    /**
     * Moves the cursor back one and returns that step, or returns null and leaves the cursor
     * unchanged when already at index 0 or earlier.
     */
    public PGEditStepBean getLastStep() {
        PGEditStepBean beans = null;
        synchronized (this) {
            if (mPosition - 1 < mPGEditStepBeanArray.size() && mPosition - 1 >= 0) {
                mPosition = mPosition - 1;
                beans = mPGEditStepBeanArray.get(mPosition);
            }
        }

        return beans;
    }

    public PGEditStepBean getNowStep() {
        PGEditStepBean beans = null;
        synchronized (this) {
            if (mPosition < mPGEditStepBeanArray.size() && mPosition >= 0) {
                beans = mPGEditStepBeanArray.get(mPosition);
            }
        }

        return beans;
    }

    /**
     * Moves the cursor forward one and returns that step, or returns null with the cursor
     * unchanged when no later step exists.
     */
    public PGEditStepBean getNextStep() {
        PGEditStepBean beans = null;
        synchronized (this) {
            if (mPosition + 1 < mPGEditStepBeanArray.size() && mPosition + 1 >= 0) {
                mPosition = mPosition + 1;
                beans = mPGEditStepBeanArray.get(mPosition);
            }
        }

        return beans;
    }

    /**
     * 保存步骤
     *
     * @param showPhoto 需要保存一个用于显示的图片文件
     * @param bigPhoto  也需要保存一个用于保存到本地的大图片文件
     */
    public void saveStep(String showPhoto, String bigPhoto) {
        saveStep(showPhoto, bigPhoto, null, null, false);
    }

    /**
     * 保存bitmap到文件，并且保存步骤
     */
    public boolean saveStep(Bitmap showBitmap, String bigPhoto) {
        return saveStep(showBitmap, bigPhoto, null, null, false);
    }

    /**
     * 保存bitmap到文件，并且保存步骤
     */
    public boolean saveStep(Bitmap showBitmap, String bigPhoto, PGEditManifestEnum.firstMenu firstMenuName, String[] params) {
        return saveStep(showBitmap, bigPhoto, firstMenuName, params, false);
    }

    /**
     * 保存bitmap到文件，并且保存步骤
     */
    public boolean saveStep(Bitmap showBitmap, String bigPhoto, PGEditManifestEnum.firstMenu firstMenuName, String[] params, boolean isFirstRemoved) {
        boolean saveResult = false;
        // A null bitmap returns false and records no step; a step is added only when the JPG write
        // succeeds.
        if (showBitmap != null) {
            String showPhoto = getStepJPGPhotoName();
            saveResult = PGEditTools.bitmapChangeJPGFile(showBitmap, showPhoto);
            PGSDKLog.i("PGEditTools.bitmapChangeJPGFile result is " + saveResult);
            if (saveResult) {
                saveStep(showPhoto, bigPhoto, firstMenuName, params, isFirstRemoved);
            }
        }

        return saveResult;
    }

    /**
     * 保存步骤
     *
     * @param showPhoto 需要保存一个用于显示的图片文件
     * @param bigPhoto  也需要保存一个用于保存到本地的大图片文件
     */
    public void saveStep(String showPhoto, String bigPhoto, PGEditManifestEnum.firstMenu firstMenuName, String[] params, boolean isFirstRemoved) {
        synchronized(this) {
            PGEditStepBean step = new PGEditStepBean();
            step.setBigPhoto(bigPhoto);
            step.setNowShowPhoto(showPhoto);

            PGEditEffectProgressBean epb = new PGEditEffectProgressBean();
            epb.setFirstMenuName(firstMenuName);
            step.setEffectProgressBean(epb);

            // Truncates the redo tail: with 5 steps and the cursor at 2, num is 5 - 1 - 2 = 2,
            // leaving indices 0 to 2. With no steps, num is -1 - (-1) = 0.
            if (mPGEditStepBeanArray.size() - 1 >= mPosition) {
                int num = mPGEditStepBeanArray.size() - 1 - mPosition;
                for (int i = 0; i < num; i++) {
                    mPGEditStepBeanArray.removeLast();
                }
            }

            // Adding at the front shifts every entry up by one. The increment below then keeps the
            // cursor on the entry it pointed to before, not on the new step.
            if (isFirstRemoved) {
                mPGEditStepBeanArray.addFirst(step);
            } else {
                mPGEditStepBeanArray.add(step);
            }

            // After a normal append this puts the cursor on the new last entry, for example from 2
            // to 3 in a four-entry list.
            mPosition++;
        }
    }

    public String getSaveFileFolder() {
        return mSaveFileFolder;
    }

    public String getRootPath() {
        return mRootPath;
    }

    /**
     * Builds a unique .jpg path inside the session folder. The bitmap save overloads use it for
     * the display image.
     */
    public String getStepJPGPhotoName() {
        return getStepPhotoName(".jpg");
    }

    public Bitmap getBackgroundBitmap() {
        return mBackgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
    }

}
