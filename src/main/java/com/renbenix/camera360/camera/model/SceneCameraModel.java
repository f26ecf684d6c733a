/*
 * Runs the scene (template) camera mode. It holds the current template path, the template param
 * string and the template id, and drives a GPhotoJNI instance that loads the template and renders
 * preview frames into an int buffer. initMode and updateScene move these values to and from
 * CameraBusinessSettingModel, then read the template's preview size back from the native object.
 * pauseModel and destroyMode call FreeSceneData and drop the instance, and resumeModel rebuilds it
 * from mScenePath. mLock keeps frame rendering apart from the methods that free or replace the
 * instance. The param string carries an orientation prefix, which refreshSceneParam and
 * resetSceneParam set and makePictureInfo strips before building the picture.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.hardware.Camera;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import mineRio.Android.Camera360.R;
import mineRio.Android.GPhoto.GPhotoJNI;

public class SceneCameraModel extends ModeCameraModel {

    private static final String TAG = SceneCameraModel.class.getName();
    private String mScenePath = "";
    /**
     * After resetSceneParam or refreshSceneParam this starts with ORIENTATION_BACK or
     * ORIENTATION_FRONT, e.g. "orientation=1;" followed by the parsed param.
     */
    private String mSceneParam = "";
    /**
     * Starts empty rather than null, so getSceneTemplateChildId falls back to settings only after
     * this has been set to null.
     */
    private String mSceneTemplateChildId = "";
    private static final String TAG_PARAM = "param";
    private static final String TAG_NAME_CN = "name_cn";
    private static final String TAG_NAME = "name";
    private static final String TAG_TEMPLATE = "template";

    private GPhotoJNI mGPhotoJNI;
    private int[] mScenePrevData;
    /**
     * Read from the native object after template loading; these are not the dimensions of
     * mScenePrevData.
     */
    private int mScenePrevWidth;
    private int mScenePrevHeight;

    /**
     * Passed as the width argument to every SetSceneTemplateData call in this class.
     */
    private static final int MAX_PREV_WIDTH = 500;

    /**
     * Monitor guarding mGPhotoJNI, mScenePrevData and the preview size fields; the one-byte array
     * serves only as a lock object.
     */
    private final byte[] mLock = new byte[1];

    public static final String ORIENTATION_BACK = "orientation=0;";
    public static final String ORIENTATION_FRONT = "orientation=1;";

    public SceneCameraModel(PGCameraBase cameraApi) {
        super(cameraApi);
    }

    @Override
    public boolean canReplaceEffectAfterTaken() {
        return false;
    }

    @Override
    public void destroyMode() {
        GLogger.i(TAG, "destroyMode");
        super.destroyMode();
        synchronized (mLock) {
            if (mGPhotoJNI != null) {
                // FreeSceneData runs before the reference is dropped, and the null check turns a
                // call after pauseModel into a no-op.
                mGPhotoJNI.FreeSceneData();
                mGPhotoJNI = null;
            }
        }
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_scene);
    }

    @Override
    public int getCameraModeIndex() {
        return 1;
    }

    //获取模版参数
    public String getSceneParam() {
        return mSceneParam;
    }

    public String getScenePath() {
        return mScenePath;
    }

    //获取预览图高度
    public int getScenePreviewHeight() {
        return mScenePrevHeight;
    }

    //获取预览图宽度
    public int getScenePreviewWidth() {
        return mScenePrevWidth;
    }

    public String getSceneTemplateChildId() {
        // An empty string is returned as is; only null triggers the lookup of the last saved
        // template id.
        if (mSceneTemplateChildId == null) {
            mSceneTemplateChildId = CameraBusinessSettingModel.instance()
                    .getLastSceneTemplateId();
        }
        return mSceneTemplateChildId;
    }

    @Override
    public String getSubEffect() {
        return "";
    }

    @Override
    public void initMode() {
        super.initMode();
        // Reuses an existing instance after calling FreeSceneData on it, otherwise creates one. It
        // then loads the last saved template path, so all three string fields reflect the saved
        // settings.
        synchronized (mLock) {
            //初始化 GPhotoJNI实例，设置大图模版数据
            if (mGPhotoJNI == null) {
                mGPhotoJNI = new GPhotoJNI();
            } else {
                mGPhotoJNI.FreeSceneData();
            }

            mGPhotoJNI.SetSceneTemplateData(CameraBusinessSettingModel
                            .instance().getLastSceneTemplatePath(),
                    MAX_PREV_WIDTH
            );
            //设置模版参数包括orientation
            mSceneParam = CameraBusinessSettingModel.instance()
                    .getLastSceneTemplateParam();
            mScenePath = CameraBusinessSettingModel.instance()
                    .getLastSceneTemplatePath();
            mSceneTemplateChildId = CameraBusinessSettingModel.instance().getLastSceneTemplateId();

            // Read after SetSceneTemplateData so that the size belongs to the template just
            // loaded.
            mScenePrevWidth = mGPhotoJNI.GetScenePrevTemplateWidth();
            mScenePrevHeight = mGPhotoJNI.GetScenePrevTemplateHeight();

        }
    }

    @Override
    public PictureInfo makePictureInfo(byte[] jpeg, SizeInfo size, int rotaion) {
        PictureInfo pictureInfo;
        CameraBusinessSettingModel settingModel = CameraBusinessSettingModel.instance();

        pictureInfo = new PictureInfo();
        pictureInfo.setPictureType(PictureInfo.PIC_TYPE_SCENE);
        pictureInfo.setCameraModeIndex(getCameraModeIndex());

        // Only the first prefix type found is removed: "orientation=0;a=1;" becomes "a=1;".
        // replace removes every occurrence of that prefix, and a param with neither prefix is
        // passed unchanged.
        String param = mSceneParam;
        if (mSceneParam.contains(ORIENTATION_BACK)) {
            param = mSceneParam.replace(ORIENTATION_BACK, "");
        } else if (mSceneParam.contains(ORIENTATION_FRONT)) {
            param = mSceneParam.replace(ORIENTATION_FRONT, "");
        }
        pictureInfo.setSceneParam(param);
        pictureInfo.setScenePath(mScenePath);

        pictureInfo.setMakeGPU(true);
        pictureInfo.setRotation(rotaion);
        pictureInfo.setPicSize(size);
        pictureInfo.setExifRotation(Exif.getOrientation(jpeg));
        pictureInfo.setPreviewLength(UIContants.getPreviewLength());
        pictureInfo.setTakenTime(System.currentTimeMillis());

        // The location is attached only when GPS is on in settings and the location manager
        // returns a non-null fix.
        if (settingModel.getGpsState()) {
            PGLocation mPGLocation;
            mPGLocation = PGLocationManager.getInstance().getLocation();
            if (mPGLocation != null) {
                pictureInfo.setLocation(mPGLocation);
            }
        }
        // Usage statistics are reported only when both the image data and the size are present.
        if (jpeg != null && size != null) {
            UmengStatistics.Scene.sceneUsed(getSceneTemplateChildId());
        }

        return pictureInfo;
    }

    /**
     * 做个预览图片
     *
     * @param datas    预览帧数据
     * @param width    预览帧宽
     * @param height   预览帧高
     * @param camera   相机实例
     * @param listener 完成后接口
     */
    public void makeSceneFrame(final byte[] datas, int width, int height,
                               Camera camera, OnScenePreviewFrameMakedListener listener) {

        SizeInfo sizeInfo = CameraSettingModel.instance().getPreviewSize();
        synchronized (mLock) {
            // The buffer is reallocated only when the pixel count changes. For example, 640x480
            // needs 307200 ints, and later frames of the same size reuse the buffer.
            if (mScenePrevData == null
                    || mScenePrevData.length != width * height) {
                mScenePrevData = new int[width * height];
            }

            // After pauseModel or destroyMode the instance is null, so the listener gets the
            // buffer without any new rendering.
            if (mGPhotoJNI != null) {
                mGPhotoJNI.MakeScenePrevImage(mScenePrevData, datas, sizeInfo.getWidth(),
                        sizeInfo.getHeight(),
                        mSceneParam

                        );
            } else {
                GLogger.i(TAG, "mGPhotoJNI already == null");

            }
            // Called while mLock is held, so the buffer cannot be reallocated or rendered into
            // until the listener returns.
            if (listener != null) {
                listener.onScenePreviewMaked(mScenePrevData, width, height);
            }
        }

    }

    @Override
    public boolean needEnablePreviewCallback() {
        return true;
    }

    @Override
    public boolean needShowPreview() {
        return true;
    }

    //解析模版文件
    public String parseSceneParam(String path) {
        // Collects the text of the param, name_cn and name children under a template root. Only
        // param is returned, and it is null if the file can't be read or parsed or has no param
        // child.
        final Map<String, String> infoMaps = new HashMap<String, String>();
        RootElement root = new RootElement(TAG_TEMPLATE);

        Element param = root.getChild(TAG_PARAM);
        param.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                infoMaps.put(TAG_PARAM, body);
            }

        });

        Element templateCNName = root.getChild(TAG_NAME_CN);
        templateCNName.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                infoMaps.put(TAG_NAME_CN, body);
            }

        });

        Element templateENName = root.getChild(TAG_NAME);
        templateENName.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                infoMaps.put(TAG_NAME, body);
            }

        });
        InputSource inputSource = null;
        FileInputStream in = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parse = factory.newSAXParser();
            XMLReader reader = parse.getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            in = new FileInputStream(path);
            inputSource = new InputSource(in);
            reader.parse(inputSource);
        } catch (Exception e) {
            // Any failure is logged and swallowed; values the listeners stored before the error
            // stay in the map.
            GLogger.e("", "Parser XML error.");
        } finally {
            // Runs on both success and failure, so the stream opened for parsing is closed either
            // way.
            Util.closeSilently(in);
        }
        return infoMaps.get(TAG_PARAM);
    }

    @Override
    public void pauseModel() {
        GLogger.i(TAG, "pauseModel");
        super.pauseModel();
        // Once this runs, makeSceneFrame renders nothing until resumeModel creates a new instance.
        synchronized (mLock) {
            if (mGPhotoJNI != null) {
                mGPhotoJNI.FreeSceneData();
                mGPhotoJNI = null;
            }
        }

    }

    public void refreshSceneParam(boolean isFront) {
        String param;
        // Swaps the prefix in place. replaceAll takes a regex, but these constants contain no
        // special characters, so they match literally. A param with no prefix stays unchanged.
        if (!isFront) {
            param = mSceneParam.replaceAll(ORIENTATION_FRONT, ORIENTATION_BACK);
        } else {
            param = mSceneParam.replaceAll(ORIENTATION_BACK, ORIENTATION_FRONT);
        }
        mSceneParam = param;
    }

    //重置参数
    public void resetSceneParam(boolean isFront, String param) {
        String sceneParam;
        if (!isFront) {
            // Prepends the prefix rather than swapping it, e.g. isFront true with "a=1;" gives
            // "orientation=1;a=1;".
            sceneParam = ORIENTATION_BACK + param;
        } else {
            sceneParam = ORIENTATION_FRONT + param;
        }

        mSceneParam = sceneParam;

    }

    @Override
    public void resumeModel() {
        super.resumeModel();
        synchronized (mLock) {
            // Rebuilds from mScenePath only when pauseModel or destroyMode dropped the instance;
            // the preview size fields keep their earlier values.
            if (mGPhotoJNI == null) {
                GLogger.i(TAG, "resumeModel");
                mGPhotoJNI = new GPhotoJNI();
                mGPhotoJNI.SetSceneTemplateData(mScenePath, MAX_PREV_WIDTH);
            }
        }

    }

    //设置模版参数
    public void setSceneParam(String s) {
        mSceneParam = s;
    }

    public void setScenePath(String path) {
        // Creates the instance if it is missing, loads the new template and refreshes the preview
        // size. mSceneParam and the saved settings are left untouched.
        mScenePath = path;

        synchronized (mLock) {
            if (mGPhotoJNI == null) {
                mGPhotoJNI = new GPhotoJNI();
            }
            mGPhotoJNI.SetSceneTemplateData(mScenePath, MAX_PREV_WIDTH);
            mScenePrevWidth = mGPhotoJNI.GetScenePrevTemplateWidth();
            mScenePrevHeight = mGPhotoJNI.GetScenePrevTemplateHeight();
        }


    }

    public void setSceneTemplateChildId(String id) {
        mSceneTemplateChildId = id;
    }

    //更新场景
    public void updateScene(String templateId, String assetPath,
                            String xmlPath) {
        if (templateId == null) {
            // A null id is stored and persisted as "0".
            templateId = "0";
        }
        mSceneTemplateChildId = templateId;

        mScenePath = assetPath;
        // May be null if the XML can't be parsed or has no param element.
        mSceneParam = parseSceneParam(xmlPath);
        // Settings are saved before resetSceneParam runs, so the persisted param has no
        // orientation prefix, while mSceneParam gets the prefix for the camera currently open.
        CameraBusinessSettingModel.instance().setLastSceneTemplatePath(
                mScenePath);
        CameraBusinessSettingModel.instance().setLastSceneTemplateParam(
                mSceneParam);

        CameraBusinessSettingModel.instance().setLastSceneTamplateId(
                mSceneTemplateChildId);


        resetSceneParam(getCameraBase().getCurCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT,
                mSceneParam);
        synchronized (mLock) {
            // Reloads only when an instance exists; while paused, resumeModel later loads the new
            // mScenePath instead.
            if (mGPhotoJNI != null) {
                mGPhotoJNI.FreeSceneData();
                mGPhotoJNI.SetSceneTemplateData(mScenePath, MAX_PREV_WIDTH);
                //根据当前图片取得预览图的尺寸
                mScenePrevWidth = mGPhotoJNI.GetScenePrevTemplateWidth();
                mScenePrevHeight = mGPhotoJNI.GetScenePrevTemplateHeight();
            }

        }
    }

    /**
     * Receives the rendered int buffer together with the width and height that were passed to
     * makeSceneFrame.
     */
    public interface OnScenePreviewFrameMakedListener {
        void onScenePreviewMaked(int[] data, int width, int height);
    }

}
