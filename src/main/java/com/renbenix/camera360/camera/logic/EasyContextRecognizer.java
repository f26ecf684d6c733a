/*
 * Chooses a scene class (portrait, scenery, or both) and a lighting class (normal, backlit, night,
 * low) for camera images, then reports the pair to a callback or maps it to an effect alias. In
 * preview mode, setPreviewData supplies YUV frames and startRecognize runs this object's run() on
 * a small pool. run() starts two Worker threads that loop over the latest frame until
 * stopRecognize: one does face detection, the other calls the native light analyser. Raw results
 * pass through debounce counters before the current ids change and the callback fires.
 * getCurEffectIds runs the same two workers once over a scaled JPEG, while the static
 * getEasyEffectAlias does the whole analysis inline; both need detectors set up by
 * initFaceDetecters.
 */
package com.renbenix.camera360.camera.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.faceplusplus.api.FaceDetecter;
import com.renbenix.camera360.effect.model.EffectParamFactory;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mineRio.Android.GPhoto.GPhotoJNI;

/**
 * 场景与光线识别类
 */
public class EasyContextRecognizer extends Thread {
    private static final String TAG = "EasyContextRecognizer";

    /**
     * Fraction applied to each side of a JPEG after it has been capped by IMAGE_MAX_AREA; see
     * getSelfScaledImage for a worked size.
     */
    private static final float IMAGE_SCALE_RATE = 0.3f;//图片缩放比例
    /**
     * Target period of one context pass: when detection took at most 200 ms, the worker sleeps 300
     * minus the detection time.
     */
    private static final long CONTEXT_REC_DELAY = 300;//相机预览场景识别间隔
    /**
     * Target period of one light pass: the worker sleeps 200 minus the analysis time when that
     * leaves more than 10 ms.
     */
    private static final long LIGHT_REC_DELAY = 200;//相机预览光线识别间隔

    /**
     * The summed face-box area must exceed this for PERSON; any area above zero but not above it
     * gives PERSON_SCENERY, and zero gives SCENERY.
     */
    private static final float FACE_DETECTED_PERSON = 0.05f;//人像的人脸占比临界值
    private static final float FACE_DETECTED_PERSON_SCENERY = 0.0f;
    
    /**
     * Debounce thresholds. A context value is adopted once its counter passes 1 (person results)
     * or 3 (scenery). A light value is adopted once 6 equal raw readings follow the first; see
     * getNextLightId.
     */
    private static final int SNAP_PERSON_CHANGE_COUNT = 1;
    private static final int SNAP_SCENERY_CHANGE_COUNT = 3;
    private static final int SNAP_LIGHT_CHANGE_COUNT = 5;

    /**
     * Pixel-count cap of 1,500,000, used to derive the shrink factor scaleBase = sqrt(pixels /
     * cap) for large JPEGs.
     */
    private static final long IMAGE_MAX_AREA = 1500 * 1000;//把图片缩放到最大1000*1500的大小

    /**
     * index equals declaration order, so ids from the callback and getCurEffectIds line up with
     * values(). getName returns null for an index with no entry.
     */
    public enum EContext {
        PERSON(0, "人像"),
        SCENERY(1, "景色"),
        PERSON_SCENERY(2, "人景");
        public int index;
        public String name;
        
        EContext(int index, String name) {
            this.index = index;
            this.name = name;
        }
        public static String getName(int index) {
            for (EContext c : EContext.values()) {
                if (index == c.index) return c.name;
            } return null;
        }
    };
    /**
     * Same contract as EContext. getCurSnapLight relies on index matching the ordinal when it
     * indexes ELight.values() with the native result.
     */
    public enum ELight {
        NORMAL(0, "正常"),
        BACK(1, "逆光"),
        NIGHT(2, "夜间"),
        LOW(3, "低光");
        public int index;
        public String name;
        ELight(int index, String name) {
            this.index = index;
            this.name = name;
        }
        public static String getName(int index) {
            for (ELight c : ELight.values()) {
                if (index == c.index) return c.name;
            } return null;
        }
    };

    /**
     * Receives the applied scene id and light id (EContext.index, ELight.index) when the debounced
     * preview result changes or the camera type is set.
     */
    public interface IContextRecognizeCallback {
        void effectChangeCallback(int context, int light);
    }

    private Context mContext = null;
    private Size mPreviewSize = null; //预览数据的尺寸
    /**
     * Holds the caller's array as given. Both recognizers clone it before analysis, so a later
     * setPreviewData does not change a frame mid-detection.
     */
    private byte[] mPreviewData  = null; //预览帧数据
    /**
     * Set to the wall-clock time whenever new preview or JPEG data is supplied. It is compared
     * against mContextTimeStamp and mLightTimeStamp so each recognizer analyses each input once.
     */
    private long mTimestamp = 0; //预览帧数据的有效时间
    /**
     * True from startRecognize until run() finishes, which blocks a second concurrent start.
     */
    private boolean mRunning = false; //是否正在扫描，可能取消

    /**
     * Created per pass with a count of RECOGNIZER_COUNT. Each Worker counts it down when its loop
     * exits, releasing whoever awaits it.
     */
    private CountDownLatch mCountDownLatcher = null;
    private ExecutorService mThreadExecutor = null;

    private Worker mContextRecognizer = null;
    private Worker mLightRecognizer = null;

    /**
     * Static because getEasyEffectAlias uses it; each constructor call replaces it.
     */
    private static GPhotoJNI mGPhotoJNI = null;
    private static final String API_KEI = "YOUR_FACEPP_API_KEY";
    private FaceDetecter mFaceDetecter1 = null; // 0°人脸检测器
    private FaceDetecter mFaceDetecter2 = null; // 90°人脸检测器
    /**
     * Maps keys 0 and 90 to the two detectors once initDetectorThread finishes. It is static so
     * the static JPEG path can use it, and it is null before initFaceDetecters runs and after
     * releaseFaceDetecters.
     */
    private static SparseArray<FaceDetecter> mFaceDetectors = null;
    private boolean mFaceDetectersInited = false;
    /**
     * True between initFaceDetecters and the end of initDetectorThread. Together with
     * mFaceDetectersInited, it prevents a second initialisation.
     */
    private boolean mFaceDetectersIniting = false;
    /**
     * Set by stopFaceDetecters in preview mode, so run() releases the detectors only after its
     * workers have exited.
     */
    private boolean mForceStopFaceDetect = false;

    private boolean mIsCameraTypeSetted = false; //相机类型是否已被设置过
    private boolean mIsFrontCamera = false; //是否是前置
    /**
     * Mirrors mIsFrontCamera for the static getEasyEffectAlias, which has no instance.
     */
    private static boolean mStaticIsFrontCamera = false; //静态变量，用来保存上个变量的值

    /**
     * Chooses the input for both recognizers. True means mJpgBytes/mJpgBitmap, one pass per worker
     * and no debouncing; false means mPreviewData in a loop with sleeps and debouncing.
     */
    private boolean mIsJpgData = false;
    /**
     * Set through setJpgDataInfos and read by getEasyEffectAlias(byte[]), so it must be set before
     * that call.
     */
    private static Size mJpgSize = null;
    
    /**
     * mRecContextId holds the context accepted by setStableContextId's counter. mRecLightId holds
     * the latest raw light reading, which getNextLightId compares against. The applied values are
     * mCurContextId and mCurLightId.
     */
    private int mRecContextId = EContext.SCENERY.index;
    private int mRecLightId = ELight.NORMAL.index;
    private FaceDetecter.Face[] mFaces = null;
    /**
     * Sum of detected face-box areas from the last context pass, or 0 when no faces were returned.
     */
    private float mFaceRecRate = 0.0f;
    private long mContextRecTimeCost = 0;
    private long mLightRecTimeCost = 0;
    /**
     * mContextRecCounter counts every context result since the last adoption; mLightRecCounter
     * counts consecutive equal raw light readings.
     */
    private int mContextRecCounter = 0;
    private int mLightRecCounter = 0;

    /**
     * Timestamp of the input each recognizer last processed; a pass is skipped while this is not
     * older than mTimestamp.
     */
    private long mContextTimeStamp = 0;
    private long mLightTimeStamp = 0;

    /**
     * Values handed to the callback and returned by getCurEffectIds. setIsFrontCamera resets them
     * to PERSON or SCENERY with NORMAL light.
     */
    private int mCurContextId = EContext.SCENERY.index;
    private int mCurLightId = ELight.NORMAL.index;

    private IContextRecognizeCallback mCallback = null;

    /**
     * Static device orientation in degrees, shared with the static getEasyEffectAlias. Recognizers
     * add 90 to it to get the detector rotation.
     */
    private static int mCurOrientation = 0; //当前相机角度

    /**
     * Scaled JPEG bytes for the native light analyser and a scaled bitmap for face detection. Both
     * are produced by setScaledJpgData and dropped by releaseWorkers.
     */
    private byte[] mJpgBytes = null;
    private Bitmap mJpgBitmap = null;

    private static final int MSG_UPDATE_DEBUG_TEXT = 0;
    private static final int RECOGNIZER_COUNT = 2;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * debug messages posted by workers are handled there. The text is only logged in JPEG mode.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DEBUG_TEXT:
                    String text = getDebugContent();
                    if (mIsJpgData) {
                        GLogger.e(TAG, text);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Keeps the context for detector init and release, and builds the pool that runs both the
     * detector initialisation task and this object's run().
     */
    public EasyContextRecognizer(Context context) {
        mContext = context;
        mGPhotoJNI = new GPhotoJNI();
        // With one core thread and a queue of five, submitted tasks run one after another on a
        // single thread; a second thread starts only when the queue is full. Worker threads are
        // created separately and do not use this pool.
        mThreadExecutor = new ThreadPoolExecutor(1, 2, //最多启动2个线程
                1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(5),
                new PriorityThreadFactory("SnapContextRecognizeTF",
                        android.os.Process.THREAD_PRIORITY_DEFAULT));
        GLogger.e(TAG, "EasyContextRecognizer 构造完毕");
    }
    /**
     * main recognition thread, initialize two workers, and wait for workers' complete.
     */
    @Override
    public void run() {
        // Fresh workers and a fresh latch are created on each run, because a Java Thread can be
        // started only once.
        initWorkers();
        if (mContextRecognizer != null) {
            mContextRecognizer.startProcess();
        }
        if (mLightRecognizer != null) {
            mLightRecognizer.startProcess();
        }
        try {
            // Blocks until both workers have counted down. In preview mode that happens only after
            // stopRecognize clears their processing flags.
            mCountDownLatcher.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Worker references and input data are dropped only after both workers have ended, so
        // neither reads them after they are cleared.
        releaseWorkers();
        GLogger.e(TAG, "识别总线程结束");
        // A detector stop requested during preview was deferred to here, so no worker is inside
        // findFaces when the detectors are released.
        if (mForceStopFaceDetect) {
            releaseFaceDetecters();
            GLogger.e(TAG, "人脸检测停止");
        }
        // Cleared last, so startRecognize can launch a new pass only after cleanup is complete.
        mRunning = false;
    }
    /**识别工作者，可并发识别，在初始化时最多会启动两个工作者，分别进行场景与光线识别*/
    private abstract class Worker extends Thread {
        private CountDownLatch mLatch = null;
        /**
         * volatile because stopProcess writes it from another thread while run() reads it on each
         * iteration.
         */
        private volatile boolean mProcessing = false;
        private boolean mIsJpgSrc = false;
        /**每个工作者需要重写的行为*/
        public abstract void processRecognize();

        public Worker(CountDownLatch latcher, String name) {
            super(name);
            mLatch = latcher;
        }
        @Override
        public void run() {
            // The exit check runs at the top of each iteration, so a stop takes effect once the
            // current processRecognize returns.
            while (true) {
                if (!mProcessing) { //结束时做清理工作
                    GLogger.e(TAG, "工作线程结束");
                    if (mLatch != null) {
                        mLatch.countDown(); //计数器递减
                        GLogger.e(TAG, "计数器递减");
                    }
                    break;
                }
                try {

                    // JPEG mode without decoded data ends the worker immediately, so the latch
                    // still counts down.
                    if (mIsJpgData && (mJpgBytes == null || mJpgBitmap == null)) { //jpg模式下，未设置数据
                        mProcessing = false;
                        continue;
                    }

                    // In preview mode with no frame yet, the loop goes back to the exit check and
                    // tries again.
                    if (!mIsJpgData && mPreviewData == null) {
                        continue;
                    }

                    processRecognize(); //进入子类的指定识别逻辑
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }
                // JPEG workers stop after one pass; preview workers keep going.
                if (mIsJpgSrc) {
                    mProcessing = false; //单次启动
                }
            }
        }
        /** 启动工作, 已启动则忽略 */
        public void startProcess() {
            // Guards against calling start() twice on a running worker. A worker whose loop has
            // ended must not be started again, since Thread.start would throw; initWorkers builds
            // new ones instead.
            if (mProcessing) {
                return;
            }
            mProcessing = true;
            start();
        }
        /** 正常中止工作 */
        public void stopProcess() {
            mProcessing = false;
        }
        public void setIsJpgSrc(boolean isJpgSrc) {
            mIsJpgSrc = isJpgSrc;
        }
    }
    /**更新各个工作者*/
    private void initWorkers() {
        // The latch count matches the two workers created below, and both must finish before
        // await() returns.
        mCountDownLatcher = new CountDownLatch(RECOGNIZER_COUNT);
        mContextRecognizer = new Worker(mCountDownLatcher, "ContextRecognizer") { //人脸及场景识别
            @Override
            public void processRecognize() {
                long start = System.currentTimeMillis();
                EContext curSnapContext = getCurSnapContext();
                long cost = System.currentTimeMillis() - start;
                int sleepTime = 0;
                // Cadence rule: if cost ≤ 200, sleep 300 − cost (cost 120 sleeps 180 ms). If 200 <
                // cost < 700, sleep cost / 2 (cost 400 sleeps 200 ms). If cost ≥ 700, the result
                // is 0 and there is no sleep. Sleeps of 10 ms or less, and all sleeps in JPEG
                // mode, are skipped.
                if (cost <= 200) { //根据耗时情况计算间隔时间
                    sleepTime = (int) (CONTEXT_REC_DELAY - cost);
                } else {
                    sleepTime = cost < 700 ? -1 : (cost == 700 ? 0 : 1);
                    sleepTime = sleepTime < 0 ? ((int) cost / 2) : 0;
                }
                if (sleepTime > 10 && !mIsJpgData) {  //jpg不需要等待
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A null result means the pass was skipped (detectors not ready, no data, or input
                // already processed), so the debounce state is left as it was.
                if (curSnapContext != null) {
                    setStableContextId(curSnapContext.index);
                    updateDebugText();
                }
            }
        };
        mLightRecognizer = new Worker(mCountDownLatcher, "LightRecognizer") { //光线识别
            @Override
            public void processRecognize() {
                long start = System.currentTimeMillis();
                ELight curSnapLight = getCurSnapLight();
                long cost = System.currentTimeMillis() - start;
                // Example: analysis taking 50 ms sleeps 150 ms, keeping roughly one light pass per
                // 200 ms. Any cost of 190 ms or more gives no sleep.
                long sleepTime = LIGHT_REC_DELAY - cost;
                if (sleepTime > 10 && !mIsJpgData) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only a fresh reading feeds the light debounce, which is also where a pending
                // context change gets reported.
                if (curSnapLight != null) {
                    setStableLightId(curSnapLight.index);
                    updateDebugText();
                }
            }
        };
        // Passes the current mode to both workers, so JPEG workers end after one pass.
        mContextRecognizer.setIsJpgSrc(mIsJpgData);
        mLightRecognizer.setIsJpgSrc(mIsJpgData);
    }
    /**去掉Worker引用*/
    private void releaseWorkers() {
        mContextRecognizer = null;
        mLightRecognizer = null;
        mCountDownLatcher = null;

        mPreviewData = null;
        mPreviewSize = null;

        mJpgBytes = null;
        // The scaled JPEG bitmap is recycled here, after both workers have finished with it.
        if (mJpgBitmap != null) {
            mJpgBitmap.recycle();
            mJpgBitmap = null;
        }
    }
    /** 根据当前识别结果来计算场景 */
    private EContext getCurSnapContext() {
        EContext context = null;
        // Detectors are initialised asynchronously on the pool. Until that finishes, no scene is
        // produced and the applied value stays as it was.
        if (!mFaceDetectersInited) {
            return null;
        }
        
        if (mIsJpgData && mJpgBitmap == null) {
            return null;
        }
        if (!mIsJpgData && (mPreviewData == null || mPreviewSize == null)) {
            return null;
        }
        
        // Each input is analysed once. The stamp advances to mTimestamp, so later iterations
        // return null until setPreviewData or setScaledJpgData supplies newer data.
        if (mContextTimeStamp >= mTimestamp) {
            return null;
        } 
        mContextTimeStamp = mTimestamp;
        
        // Example: orientation 0 gives 90 and the 90° detector. Orientation 90 gives 180 and
        // orientation 270 gives 0, both using the 0° detector.
        int previewOrientation = (90 + mCurOrientation) % 360; //相对相机预览旋转角度，相机逆时针，faceDetector与系统方向相反
        
        FaceDetecter.Face[] faces = null;
        int previewWidth = 0;
        int previewHeight = 0;
        
        byte[] previewData = null;
        if (!mIsJpgData) {
            previewWidth = mPreviewSize.width;
            previewHeight = mPreviewSize.height;  
            // Cloned so detection reads a stable copy even if setPreviewData swaps the array
            // meanwhile.
            previewData = mPreviewData.clone();
        }
        
        long t1 = System.currentTimeMillis();
        if (mIsJpgData) {
            faces = detectFacesWithJPG(previewOrientation);
        } else {
            faces = detectFacesWithYUV(previewData, previewWidth, 
                    previewHeight, previewOrientation); //调用人脸识别匹配API
        }
        long t2 = System.currentTimeMillis();
        
        mContextRecTimeCost = t2 - t1; //人脸识别耗时
        mFaces = faces;
        
        // Box areas are added as they come; zero faces or a null array gives a rate of 0, and thus
        // SCENERY on the rear camera.
        if (faces != null) {
            float area = 0.0f;
            for (FaceDetecter.Face f : faces) {
                area += (f.right - f.left) * (f.bottom - f.top); //计算人脸占比
            }
            mFaceRecRate = area;   
        } else {
            mFaceRecRate = 0;
        }
        
        // With the front camera the result is always PERSON. Detection has still run and its rate
        // is kept for the debug text.
        if (mIsFrontCamera) { //前置优先认为是人像
            context = EContext.PERSON;
        } else if (mFaceRecRate > FACE_DETECTED_PERSON) { //当前场景是人像 
            context = EContext.PERSON;
        } else if (mFaceRecRate > FACE_DETECTED_PERSON_SCENERY) { //人像与景中
            context = EContext.PERSON_SCENERY;
        } else { //景色
            context = EContext.SCENERY;
        }
        return context;
    }
    /**根据YUV数据来进行人脸识别匹配*/
    private FaceDetecter.Face[] detectFacesWithYUV(byte[] data, int width,
            int height, int orientation) {
        // Returns null, treated as no faces, when the detectors were released or no data was
        // given.
        if (mFaceDetectors == null || data == null) return null;
        FaceDetecter.Face[] faces;
        int limitSize = 300;
        
        //选择将要做人脸检测的旋转角度
        int key = orientation % 180 == 90 ? 90 : 0;
        // Key 90 selects the detector for rotations of 90 or 270, key 0 the one for 0 or 180,
        // matching the two entries initDetectorThread registers.
        FaceDetecter curDetecter = mFaceDetectors.get(key);
        if (curDetecter == null)
            return null;
        
        // Brings a negative angle into 0..359 (e.g. -90 becomes 270) so the switch below sees one
        // of its cases.
        orientation = (orientation + 360) % 360;
        
        // 抽样步长与抽样后的长宽
        int sampleRate = width > height ? (width / limitSize) : (height / limitSize);
        // Only whole steps are used. A 1280x720 frame gives 1280/300 = 4, so 320x180 samples; a
        // 480x320 frame gives 1, so every pixel is used.
        sampleRate = sampleRate > 1 ? sampleRate : 1;
        int sampleWidth = width / sampleRate;
        int sampleHeight = height / sampleRate;

        // Only indices below width*height are read, which in NV21 and other 4:2:0 layouts is the
        // luma plane; chroma bytes are ignored.
        if (sampleRate == 1) { // 未发生抽样（或抽样步长为1）
            byte[] sampleArray = new byte[width * height];
            int index = 0;
            switch (orientation) {
                case 90:
                    //faceDetector是逆时针旋转，系统方向顺时针为正方向，所以对于FaceDetector
                    //来说，上下左右都是相反方向的。90度旋转需要将所有X坐标点作为Y坐标排列
                    //故从X坐标开始遍历
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Column-major copy: each output row is one source column read top to
                            // bottom, so the detector sees an image that is height wide and width
                            // tall.
                            sampleArray[index ++] = data[x + y * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, sampleHeight, sampleWidth);
                    break;
                case 180:
                    //faceDetector是逆时针旋转，系统方向顺时针为正方向，所以对于FaceDetector
                    //来说，上下左右都是相反方向的。180度旋转需要将X坐标倒序，Y坐标倒序
                    for (int y = sampleHeight - 1; y >= 0; y--) {
                        for (int x = sampleWidth - 1; x >= 0; x--) {
                            // Reads rows and columns backwards, giving a 180° turn while keeping
                            // the original width and height.
                            sampleArray[index ++] = data[x + y * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, sampleWidth, sampleHeight);
                    break;
                case 270:
                    //faceDetector是逆时针旋转，系统方向顺时针为正方向，所以对于FaceDetector
                    //来说，上下左右都是相反方向的。270度旋转需要将Y坐标作为X轴排列
                    //故从Y坐标开始遍历
                    for (int y = sampleWidth - 1; y >= 0; y--) {
                        for (int x = sampleHeight - 1; x >= 0; x--) {
                            // The outer loop walks source columns from the right and the inner
                            // loop walks rows from the bottom. The detector again gets a
                            // height-wide image, turned the other way from the 90 case.
                            sampleArray[index ++] = data[y + x * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, sampleHeight, sampleWidth);
                    break;
                default:
                    //对于框口方向与系统方向一致的坐标来说，左上角是原点，依次向右向下为正方向
                    //此处即为默认情况，直接顺序输出即可。
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // Any other angle, including 0, copies the plane unchanged in row
                            // order.
                            sampleArray[index ++] = data[x + y * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, width, height);
                    break;
            }
        } else { // 发生了抽样，步长为sampleRate
            byte[] sampleArray = new byte[sampleWidth * sampleHeight * sampleRate
                    * sampleRate];
            int index = 0;
            int xStart = 0, yStart = 0;
            // Starts each step near the middle of its block. Step 4 gives offset 1, so columns 1,
            // 5, 9, …; step 2 gives offset 0 and step 3 gives offset 1.
            int offset = (sampleRate + 1) / 2 - 1;
            xStart = yStart = offset;
            switch (orientation) {
                case 90:
                    //faceDetector是逆时针旋转，系统方向顺时针为正方向，所以对于FaceDetector
                    //来说，上下左右都是相反方向的。90度旋转需要将所有X坐标点作为Y坐标排列
                    //故从X坐标开始遍历
                    for (int x = xStart; x < sampleWidth * sampleRate; x = x + sampleRate) {
                        for (int y = yStart; y < sampleHeight * sampleRate; y = y + sampleRate) {
                            sampleArray[index ++] = data[x + y * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, sampleHeight, sampleWidth);
                    break;
                case 180:
                    //faceDetector是逆时针旋转，系统方向顺时针为正方向，所以对于FaceDetector
                    //来说，上下左右都是相反方向的。180度旋转需要将X坐标倒序，Y坐标倒序
                    for (int y = sampleHeight * sampleRate - 1; y >= yStart; y = y - sampleRate) {
                        for (int x = sampleWidth * sampleRate - 1; x >= xStart; x = x - sampleRate) {
                            sampleArray[index ++] = data[x + y * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, sampleWidth, sampleHeight);
                    break;
                case 270:
                    //faceDetector是逆时针旋转，系统方向顺时针为正方向，所以对于FaceDetector
                    //来说，上下左右都是相反方向的。270度旋转需要将Y坐标作为X轴排列
                    //故从Y坐标开始遍历
                    for (int x = sampleWidth * sampleRate - 1; x >= xStart; x = x - sampleRate) {
                        for (int y = sampleHeight * sampleRate - 1; y >= yStart; y = y - sampleRate) {
                            sampleArray[index ++] = data[x + y * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, sampleHeight, sampleWidth);
                    break;
                default:
                    //对于框口方向与系统方向一致的坐标来说，左上角是原点，依次向右向下为正方向
                    //此处即为默认情况，直接顺序输出即可。
                    for (int y = yStart; y < sampleHeight * sampleRate; y = y + sampleRate) {
                        for (int x = xStart; x < sampleWidth * sampleRate; x = x + sampleRate) {
                            sampleArray[index ++] = data[x + y * width];
                        }
                    }
                    faces = curDetecter.findFaces(sampleArray, sampleWidth, sampleHeight);
                    break;
            }
        }
        return faces;
    }
    /**根据JPG数据来进行人脸识别匹配*/
    private FaceDetecter.Face[] detectFacesWithJPG(int previewOrientation) {
        FaceDetecter.Face[] faces = null;
        if(null == mFaceDetectors){
            return null;
        }else{
            // Same key choice as the YUV path. The scaled bitmap is rotated by the full angle and
            // handed to the detector as a Bitmap.
            int key = previewOrientation % 180 == 90 ? 90 : 0;
            FaceDetecter curDetecter = mFaceDetectors.get(key);
            
            if (curDetecter == null) {
                return null;
            }
            int position = previewOrientation;
            GLogger.e(TAG, String.format("ori:%d, key:%d", position, key));
            long ts = System.currentTimeMillis();
            Bitmap resizedBitmap = BitmapUtils.rotateBitmap(mJpgBitmap, position);
            GLogger.e(TAG, "scale time cost " + (System.currentTimeMillis() - ts));
            faces = curDetecter.findFaces(resizedBitmap);
        }
        return faces;
    }
    private static String saveSrcToFile(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory() + "/recSrc-" +
                System.currentTimeMillis() + ".png";
        File destFile = new File(path);
        FileOutputStream destFileStream;
        try {
            destFileStream = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, destFileStream);
            destFileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        } 
        return path;
    }
    /**根据YUV或JPG图像数据推算当前光线情况*/
    private ELight getCurSnapLight() {
        if (mIsJpgData && mJpgBytes == null) {
            return null;
        }
        if (!mIsJpgData && (mPreviewData == null || mPreviewSize == null)) {
            return null;
        }

        int lightId = 0;
        
        // Same once-per-input gate as the context pass, but with its own stamp, so the two
        // recognizers do not consume each other's input.
        if (mLightTimeStamp >= mTimestamp) {
            return null;
        }
        mLightTimeStamp = mTimestamp;
        
        byte[] previewData = null;
        int previewWidth = 0;
        int previewHeight = 0;
        
        if (!mIsJpgData) {
            previewWidth = mPreviewSize.width;
            previewHeight = mPreviewSize.height;
            previewData = mPreviewData.clone();
        }
        
        int isNight = 0;
        // The clock-based night hint (see isNight) is passed to the native analyser as 1 or 0.
        if (isNight()) isNight = 1;
        
        long t1 = System.currentTimeMillis();

        if (mIsJpgData) {
            // JPEG mode analyses the re-encoded scaled bytes from setScaledJpgData, not the
            // caller's original JPEG.
            lightId = mGPhotoJNI.AnalyseLightFromJpegFile(mJpgBytes, mJpgBytes.length, isNight);
        } else {
            lightId = mGPhotoJNI.AnalyseLightFromYUV(previewData, //light
                    previewWidth, previewHeight, isNight);
        }

        long t2 = System.currentTimeMillis();

        mLightRecTimeCost = t2 - t1; //光线识别算法耗时
        
        // Reads mRecContextId, the context adopted from the other worker, so the outcome depends
        // on which scene was last adopted. A NIGHT reading while that scene is PERSON or
        // PERSON_SCENERY becomes BACK.
        if (ELight.NIGHT.index == lightId && //非景色时将夜间场景认为是逆光
                EContext.SCENERY.index != mRecContextId) {
            lightId = ELight.BACK.index;
        }
        // The native id is used directly as an index, which works because index equals ordinal for
        // 0 to 3. Any other value throws, and Worker.run catches and logs it.
        return ELight.values()[lightId];
    }
    /**获取JPG数据对应的滤镜****/
    public static String getEasyEffectAlias(byte[] jpgBytes) {
        return getEasyEffectAlias(jpgBytes, mJpgSize, mCurOrientation);
    }
    /**
     * Scales the image, detects faces and analyses light on the caller's thread, without workers
     * or debouncing. With the front camera it skips analysis and answers PERSON with NORMAL light.
     */
    private static String getEasyEffectAlias(byte[] jpgBytes, 
            final Size jpgSize, final int previewOrientation) {
        final int[] ids = new int[2];
        ids[0] = EasyContextRecognizer.EContext.PERSON.index;
        ids[1] = EasyContextRecognizer.ELight.NORMAL.index;
        if (!mStaticIsFrontCamera) {
            long startTime0 = System.currentTimeMillis();
            // Example: a 4000x3000 JPEG has 12,000,000 pixels, 8 times the cap, so scaleBase ≈
            // 2.83 and the targets are about 424x318. The smaller side, 318, is passed to
            // scalePicture.
            long pixCount = jpgSize.width * jpgSize.height;
            float scaleBase = 
                    pixCount / (float) IMAGE_MAX_AREA > 1.0f ? 
                            (float) Math.sqrt(pixCount / (float) IMAGE_MAX_AREA) : 1.0f;
            int dstWidth = (int) ( IMAGE_SCALE_RATE / scaleBase * jpgSize.width);
            int dstHeight = (int) ( IMAGE_SCALE_RATE / scaleBase * jpgSize.height);
            Bitmap bmpTemp = BitmapUtils.scalePicture(jpgBytes, 
                    dstWidth < dstHeight ? dstWidth : dstHeight, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // Re-encoded at quality 100 so the native light analyser receives JPEG bytes of the
            // scaled image.
            bmpTemp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] result = baos.toByteArray();
            GLogger.e(TAG, "缩放图片完成，耗时 " + (System.currentTimeMillis() - startTime0));
            
            long startTime = System.currentTimeMillis();
            FaceDetecter.Face[] faces = null;
            if (mFaceDetectors != null) {
                // Same angle and detector-key rule as getCurSnapContext.
                int previewOrientation1 = (90 + previewOrientation) % 360; //相对相机预览旋转角度，相机逆时针，faceDetector与系统方向相反
                int key = previewOrientation1 % 180 == 90 ? 90 : 0;
                FaceDetecter curDetecter = mFaceDetectors.get(key);
                if (curDetecter != null) {
                    long ts = System.currentTimeMillis();
                    Bitmap temp = BitmapUtils.rotateBitmap(bmpTemp, 
                            previewOrientation1);
                    // Shrinks again by an integer factor, the longest side over 200, before
                    // detection; a 424-pixel side gives factor 2.
                    Bitmap resizedBitmap = getScaledBitmap(temp, 200);
                    GLogger.e(TAG, "first scale time cost " + (System.currentTimeMillis() - ts));
                    faces = curDetecter.findFaces(resizedBitmap);
                    // Only the decoded copy passed to the detector is recycled here.
                    if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                        resizedBitmap.recycle();
                    }
                }
            }
            float FaceRec = 0.0f;
            if (faces != null) {
                float area = 0.0f;
                for (FaceDetecter.Face f : faces) {
                    area += (f.right - f.left) * (f.bottom - f.top); //计算人脸占比
                }
                FaceRec = area;   
            }
            
            //识别人脸
            if (mStaticIsFrontCamera) {
                ids[0] = EasyContextRecognizer.EContext.PERSON.index;
            } else if (FaceRec > FACE_DETECTED_PERSON) { //当前场景是人像 
                ids[0] = EasyContextRecognizer.EContext.PERSON.index;
            } else if (FaceRec > FACE_DETECTED_PERSON_SCENERY) { //人像与景中
                ids[0] = EasyContextRecognizer.EContext.PERSON_SCENERY.index;
            } else { //景色
                ids[0] = EasyContextRecognizer.EContext.SCENERY.index;
            }

            long endTime = System.currentTimeMillis();
            GLogger.e(TAG, "人脸识别完成，耗时 " + (endTime - startTime));
            long startTime2 = System.currentTimeMillis();

            int isNight = 0;
            if (isNight()) isNight = 1;

            // Uses the same night hint and the same NIGHT-to-BACK rule as getCurSnapLight, but
            // applied to this call's own scene result.
            ids[1] = mGPhotoJNI.AnalyseLightFromJpegFile(result, result.length, isNight);
            
            if (ELight.NIGHT.index == ids[1] && //非景色时将夜间场景认为是逆光
                    EasyContextRecognizer.EContext.SCENERY.index != ids[0]) {
                ids[1] = ELight.BACK.index;
            }

            long endTime2 = System.currentTimeMillis();
            GLogger.e(TAG, "光线识别完成，耗时 " + (endTime2 - startTime2));            
        }
        // Both ids always have a value here: the defaults PERSON and NORMAL, or the analysed pair.
        // EffectParamFactory maps the pair to an alias.
        return EffectParamFactory.getSmartSubParamByContext(ids[0], ids[1]);
    }
    /**按最大边长缩放图片，size不大于100时返回null*/
    public static Bitmap getScaledBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 100) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample factor is the longest side divided by size, e.g. 424 / 200 = 2. A factor of 0 or
        // 1 decodes at full size.
        options.inSampleSize = width > height ? (width / size) : (height / size);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is PNG-encoded to memory so BitmapFactory can subsample it on decode; the
        // input bitmap is left as it is.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
    /**按最大边长缩放图片文件*/
    public static Bitmap getScaledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, and the second decodes pixels with the derived
        // sample factor. A size of 0 makes the division throw ArithmeticException.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inSampleSize = width > height ? (width / size) : (height / size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
    /**
     * Uses the default time zone through SimpleDateFormat. Hours 19 to 23 and 0 to 7 count as
     * night, so 07:59 is night and 08:00 is not.
     */
    private static boolean isNight() {
        boolean isNight = false;
        String timeStr = new SimpleDateFormat("HH:mm:ss", 
                Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
        String[] tokens = timeStr.split(":");
        int hour = Integer.valueOf(tokens[0]);
        if (hour >= 19 || hour <= 7) {
            isNight = true;
        }
        return isNight;
    }
    /**抗抖动机制，使应用效果较为稳定，避免疯狂的跳变**/
    private void setStableLightId(int lightId) {
        // JPEG passes take the reading directly, with no debounce and no callback.
        if (mIsJpgData) {
            mRecLightId = lightId;
            mCurLightId = lightId;
        } else {
            // getNextLightId returns the applied light unless the new reading has repeated long
            // enough.
            int reallyLightId = getNextLightId(lightId);
            // A light change is reported at once and also carries along the latest adopted
            // context.
            if (reallyLightId != mCurLightId) { //如果识别到光线变化，立即响应
                mCurContextId = mRecContextId;
                mCurLightId = reallyLightId;
                requestEffectChange();
            } else {          //只有人脸识别到变化时，需要累积一定次数之后才会通知change
                // A context-only change is applied here, on the light worker's cadence. It is
                // reported only for the rear camera; with the front camera the id still changes,
                // silently.
                if (mRecContextId != mCurContextId) { 
                    mCurContextId = mRecContextId;
                    if (!mIsFrontCamera) {
                        requestEffectChange();
                    }
                }
            }
        }

    }
    /**记录人脸识别及场景识别结果，累计一定次数后才更新识别值**/
    private void setStableContextId(int contextId) {
        if (mIsJpgData) {
            mRecContextId = contextId;
            mCurContextId = contextId;
        } else {
            int maxCount = 0; //需要累积的个数
            if (contextId == EContext.PERSON.index ||
                    contextId == EContext.PERSON_SCENERY.index) { //当对象是人像时，需要累积的个数远小于景色
                maxCount = SNAP_PERSON_CHANGE_COUNT;
            } else {
                maxCount = SNAP_SCENERY_CHANGE_COUNT;
            }
            // The counter counts every result, not only repeats, and adopts whatever value arrives
            // on the call that passes maxCount. From 0, four scenery results adopt scenery on the
            // fourth; the sequence scenery, person adopts person on the second call.
            mContextRecCounter ++;
            if (mContextRecCounter > maxCount) { //达到一定条件之后返回
                mContextRecCounter = 0;
                mRecContextId = contextId;
            }
        }

    }
    /**触发一次效果变化请求**/
    private void requestEffectChange() {
        // Suppressed in JPEG mode, where getCurEffectIds returns the results instead.
        if (mCallback != null && !mIsJpgData) {
            mCallback.effectChangeCallback(mCurContextId, mCurLightId);
        }
    }
    /**光线识别值连续一致累积一定的数量后才返回最新的光线值，否则返回当前生效值**/
    private int getNextLightId(int recLightId) {
        int lightId;
        // Example: with NORMAL applied, seven BACK readings arrive. The first resets the counter
        // and returns NORMAL, the next five raise it to 5, and the seventh (6 > 5) returns BACK
        // and resets it.
        if (recLightId != mRecLightId) { //与上次识别值不一致
            mRecLightId = recLightId;
            mLightRecCounter = 0;
            lightId = mCurLightId; //使用当前的已生效的滤镜
        } else { //与上次识别值一致，此时如果与识别连续计数大于一定值，则返回最新的滤镜，否则返回上次生效值
            mLightRecCounter ++;
            if (mLightRecCounter > SNAP_LIGHT_CHANGE_COUNT) {
                mLightRecCounter = 0;
                lightId = mRecLightId;
            } else {
                lightId = mCurLightId;
            }
        }
        return lightId;
    }
    /**更新调试文字内以在前端做调试**/
    private void updateDebugText() {
        // Posts to the Handler so the text is built and logged on the Handler's thread rather than
        // in a worker.
        mHandler.sendEmptyMessage(MSG_UPDATE_DEBUG_TEXT);
    }
    /**
     * 获取当前效果ID, id[0]为场景，id[1]为光线
     */
    public int[] getCurEffectIds(byte[] jpgBytes, final Size jpgSize) {
        return getCurEffectIds(jpgBytes, jpgSize, mCurOrientation);
    }
    /**
     * 获取当前效果ID, id[0]为场景，id[1]为光线，位置方向角度
     */
    public int[] getCurEffectIds(byte[] jpgBytes, final Size jpgSize, 
            final int previewOrientation) {
        int[] ids = new int[2];
        // Front camera: returns the ids set by setIsFrontCamera without analysis.
        if (mIsFrontCamera) { //前置的不自动做智能识别，这里直接返回
            ids[0] = mCurContextId;
            ids[1] = mCurLightId;
            return ids;
        }
        if (jpgBytes != null && jpgSize != null) { //数据可用
            // Switches this instance into JPEG mode, and the flag is not switched back here.
            setIsJpgSource(true); //识别JPG数据
            setScaledJpgData(jpgBytes, jpgSize); //设置图片数据
            // A new timestamp, with both stamps zeroed by setScaledJpgData, makes each worker
            // treat this picture as unprocessed.
            mTimestamp = System.currentTimeMillis(); //设置时间戳
            setOrientation(previewOrientation); //设置旋转角度
            
            // Runs the same two-worker pass as run(), but the caller's thread blocks until both
            // single-pass workers finish.
            initWorkers(); //初始化所有识别者

            if (mContextRecognizer != null) {
                mContextRecognizer.startProcess(); //启动关联人脸与场景的识别者
            }

            if (mLightRecognizer != null) {
                mLightRecognizer.startProcess(); //启动光线识别机制 
            }

            try {
                mCountDownLatcher.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            releaseWorkers();  //销毁所有相关识别对象

            GLogger.e(TAG, "识别总线程结束");

            // In JPEG mode, setStableContextId and setStableLightId copy the readings straight
            // into these fields. A skipped pass, such as detectors not being ready, leaves the
            // earlier value.
            ids[0] = mCurContextId;
            ids[1] = mCurLightId;
        } else {
            // Null input returns the applied ids unchanged.
            ids[0] = mCurContextId;
            ids[1] = mCurLightId;
        }
        return ids;
    }   

    /**获取调试文字*/
    public String getDebugContent() {
        String str1 = String.format(Locale.CHINA, "[%d]Rate:%f 场景(CV): %s 时间：%d", mContextRecCounter, mFaceRecRate,
                EContext.getName(mRecContextId), mContextRecTimeCost);
        String str2 = String.format(Locale.CHINA, "[%d]光线：%s 时间：%d",
                mLightRecCounter, ELight.getName(mRecLightId), mLightRecTimeCost);
        return str1 + "\n" + str2 + "\n";
    }
    /**人脸识别器是否已初始化或正在初始化**/
    public boolean isFaceDetectersInit() {
        // Unlike isFaceDetectersInited, this also counts an initialisation still in progress.
        return mFaceDetectersInited || mFaceDetectersIniting;
    }
    /**人脸识别器是否已初始化**/
    public boolean isFaceDetectersInited() {
        return mFaceDetectersInited;
    }
    /**相机类型是否已被设置过**/
    public boolean isCameraTypeSetted() {
        return mIsCameraTypeSetted;
    }
    /**是否是前置镜头**/
    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }
    /**是否启动了识别总线程**/
    public boolean isRunning() {
        return mRunning;
    }
    /**设置回调函数**/
    public void setContextRecognizerCallback(IContextRecognizeCallback callback) {
        GLogger.e(TAG, "set callback");
        mCallback = callback;
    }
    /**设置图片数据**/
    public void setScaledJpgData(byte[] data, Size size) {
        // Decodes the original JPEG twice at the same target size: once re-encoded as JPEG bytes
        // for light analysis, once kept as a bitmap for faces. size must be non-null.
        mJpgBytes = getSelfScaledBytes(data, size.width, 
                size.height, IMAGE_SCALE_RATE);
        mJpgBitmap = getSelfScaledImage(data, size.width, 
                size.height, IMAGE_SCALE_RATE);
        // Zeroing the per-recognizer stamps guarantees the next mTimestamp is newer.
        mContextTimeStamp = 0;
        mLightTimeStamp = 0;
    }
    /**设置预览尺寸**/
    public void setPreviewSize(Size previewSize) {
        mPreviewSize = previewSize;
    }
    /**设置预览方向**/
    public void setOrientation(int orientation) {
        // Writes the static field, so the orientation also applies to getEasyEffectAlias and to
        // any other instance.
        EasyContextRecognizer.mCurOrientation = orientation;
    }
    /**设置前置镜头或后置镜头，仅用于识别时使用，以便改变识别结果**/
    public void setIsFrontCamera(boolean isFrontCamera) {
        GLogger.e(TAG, "update camera type " + isFrontCamera);
        // Resets the applied ids to the camera's default (front PERSON, rear SCENERY, both with
        // NORMAL light) and notifies the callback at once if one is set.
        mIsCameraTypeSetted = true;
        mIsFrontCamera = isFrontCamera;
        mStaticIsFrontCamera = isFrontCamera;
        if (isFrontCamera) {
            mCurContextId = EContext.PERSON.index;
            mCurLightId = ELight.NORMAL.index;
            if (mCallback != null) {
                GLogger.e(TAG, "update effect type ");
                mCallback.effectChangeCallback(mCurContextId, mCurLightId);
            }
        } else {
            mCurContextId = EContext.SCENERY.index;
            mCurLightId = ELight.NORMAL.index;
            if (mCallback != null) {
                GLogger.e(TAG, "update effect type ");
                mCallback.effectChangeCallback(mCurContextId, mCurLightId);
            }
        }
    }
    /**设置数据是否JPG还是YUV**/
    public void setIsJpgSource(boolean isJpgSrc) {
        mIsJpgData = isJpgSrc;
    }
    /**传递预览时的数据**/
    public void setPreviewData(byte[] data) {
        // Kept by reference; recognizers clone it when they use it. The timestamp marks it as new
        // for both recognizers.
        mPreviewData = data;
        mTimestamp = System.currentTimeMillis();
    }
    /**初始化人脸识别器*/
    public void initFaceDetecters() {
        // The detectors are created here but initialised on the pool by initDetectorThread;
        // isFaceDetectersInited becomes true when that finishes.
        if (!mFaceDetectersIniting && !mFaceDetectersInited) { //不能重复初始化
            mFaceDetectersIniting = true;
            GLogger.e(TAG, "开启人脸识别器初始化线程");
            mFaceDetectors = new SparseArray<FaceDetecter>();
            mFaceDetecter1 = new FaceDetecter();
            mFaceDetecter2 = new FaceDetecter();
            mThreadExecutor.execute(initDetectorThread);
        }
    }
    /**设置JPG图片尺寸**/
    public static void setJpgDataInfos(Size size) {
        mJpgSize  = size;
    }
    
    private Bitmap getSelfScaledImage(byte[] jpgBytes, int width, int height, float rate) {
            // Example: 2000x1500 is 3,000,000 pixels, twice the cap, so scaleBase ≈ 1.414 and the
            // targets are about 424x318. A 1280x960 image is under the cap, so scaleBase is 1 and
            // the targets are 384x288. The smaller target goes to scalePicture.
            long pixCount = width * height;
            float scaleBase = 
                    pixCount / (float) IMAGE_MAX_AREA > 1.0f ? 
                            (float) Math.sqrt(pixCount / (float) IMAGE_MAX_AREA) : 1.0f;

            int dstWidth = (int) ( rate / scaleBase * width);
            int dstHeight = (int) ( rate / scaleBase * height);

            return BitmapUtils.scalePicture(jpgBytes, 
                    dstWidth < dstHeight ? dstWidth : dstHeight, false);
    }
    private byte[] getSelfScaledBytes(byte[] jpgBytes, int width, int height, float rate) {
        Bitmap bmpTemp = getSelfScaledImage(jpgBytes, width, height, rate);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bmpTemp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
    /**开始进行识别操作**/
    public void startRecognize() {
        // Needs initialised detectors and no pass in progress. run() executes as a task on the
        // pool thread, not as this Thread's own start().
        if (!mRunning && mFaceDetectersInited) {
            mRunning = true;
            mThreadExecutor.execute(this);
            GLogger.e(TAG, "开启识别总线程");
        }
    }
    /**终止识别操作**/
    public void stopRecognize() {
        // Only requests a stop. Each worker finishes its current pass and counts down, and run()
        // then does the cleanup.
        if (mContextRecognizer != null) {
            mContextRecognizer.stopProcess();
        }
        if (mLightRecognizer != null) {
            mLightRecognizer.stopProcess();
        }   
        GLogger.e(TAG, "关闭识别总线程");
    }
    /**停止人脸识别**/
    public void stopFaceDetecters() {
        // JPEG recognition runs synchronously, so the detectors are released at once; otherwise
        // the request is deferred to the end of run().
        if (mIsJpgData && mFaceDetectersInited) {
            releaseFaceDetecters();
            GLogger.e(TAG, "人脸检测停止");
        } else {
            mForceStopFaceDetect = true;
        }
    }
    /**释放人脸识别器**/
    public void releaseFaceDetecters() {
        // Also called by run() after a deferred stop. Clearing the static map affects
        // getEasyEffectAlias too, which then finds no faces and on the rear camera answers
        // SCENERY.
        if (mFaceDetecter1 != null) {
            mFaceDetecter1.release(mContext);
            mFaceDetecter1 = null;
        }
        if (mFaceDetecter2 != null) {
            mFaceDetecter2.release(mContext);
            mFaceDetecter2 = null;
        }
        if (mFaceDetectors != null) {
            mFaceDetectors.clear();
            mFaceDetectors = null;
        }
        mFaceDetectersInited = false;
        mForceStopFaceDetect = false;
    }
    private void processEmptydata() { //处理空数据，使第一次调用API加快
        if (mFaceDetecter1 == null || mFaceDetecter2 == null) return;
        int width = mPreviewSize.width < mPreviewSize.height ? 
                mPreviewSize.width : mPreviewSize.height;
        int height = mPreviewSize.width > mPreviewSize.height ? 
                mPreviewSize.width : mPreviewSize.height;
        byte[] dataTemp = new byte[width * height * 2]; //构造黑色数据，用来使API初始化时间加快
        if (!mIsJpgData) {
            mFaceDetecter1.findFaces(dataTemp, width, height);
            mFaceDetecter2.findFaces(dataTemp, height, width);
        } else {
            float scaleBase = width * height / (float) IMAGE_MAX_AREA > 1.0f ? 
                    (float) Math.sqrt(width * height / (float) IMAGE_MAX_AREA) : 1.0f;
            int dstWidth = (int) ( IMAGE_SCALE_RATE / scaleBase * width);
            int dstHeight = (int) ( IMAGE_SCALE_RATE / scaleBase * height);
            
            Bitmap tempBitmap0 = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_4444);
            Bitmap tempBitmap1 = Bitmap.createBitmap(dstHeight, dstWidth, Bitmap.Config.ARGB_4444);
            if (tempBitmap0 != null) {
                mFaceDetecter1.findFaces(tempBitmap0);
            }
            if (tempBitmap1 != null) {
                mFaceDetecter2.findFaces(tempBitmap1);
            }
            if (tempBitmap0 != null) {
                tempBitmap0.recycle();
            }
            if (tempBitmap1 != null) {
                tempBitmap1.recycle();
            }
        }
    }
    /**
     * Runs on the pool via initFaceDetecters, so the caller does not wait for detector
     * initialisation.
     */
    private Thread initDetectorThread = new Thread() {
        @Override
        public void run() {
            long t0 = System.currentTimeMillis();
            mFaceDetecter1.init(mContext, API_KEI);
            mFaceDetecter2.init(mContext, API_KEI);
            GLogger.e(TAG, "face detector init finished.");

            // Tracking mode is turned on only if preview (YUV) mode is selected at the moment this
            // runs.
            if (!mIsJpgData) {
                mFaceDetecter1.setTrackingMode(true);
                mFaceDetecter2.setTrackingMode(true);
                GLogger.e(TAG, "face detector set tracking mode.");
            }
            GLogger.e(TAG, "first init time cost " + (System.currentTimeMillis() - t0));
            // If releaseFaceDetecters ran during init, the map is gone, the detectors are not
            // registered, and mFaceDetectersInited stays false.
            if (mFaceDetectors == null) return;
            mFaceDetectors.put(0, mFaceDetecter1); //0°人脸识别器
            mFaceDetectors.put(90, mFaceDetecter2); //90°人脸识别器
            
            // Set only after both detectors are registered under keys 0 and 90.
            mFaceDetectersInited = true; //人脸识别器已初始化
            mFaceDetectersIniting = false;
            mForceStopFaceDetect = false;
            GLogger.e(TAG, "人脸识别器初始化完毕");
        }
    };
    
    /**
     * Names pool threads as name-0, name-1, and so on, and applies the given Android thread
     * priority to each.
     */
    static class PriorityThreadFactory implements ThreadFactory {

        private final String mName;

        private final AtomicInteger mNumber = new AtomicInteger();

        final int mPriority;

        public PriorityThreadFactory(String name, int priority) {

            mName = name;
            mPriority = priority;
        }

        @Override
        public Thread newThread(final Runnable r) {
            Thread ret = new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
                @Override
                public void run() {

                    // setThreadPriority(int) applies to the calling thread, so it runs inside the
                    // new thread before the task.
                    android.os.Process.setThreadPriority(mPriority);
                    super.run();
                }

            };
            return ret;
        }

    }

}
