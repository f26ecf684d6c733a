/*
 * Sets up process-wide state when the app starts and serves shared services to the rest of the
 * program. onCreate installs a crash handler, records the singleton that the static getters
 * return, and initializes preferences, then runs library and network setup only when the process
 * name is the main package name or cannot be read. The album and gallery services are created
 * lazily on first request while holding the instance lock, so each exists once per process. A
 * performance overlay reads a key/value map on a background thread every two seconds and shows it
 * on the main thread, and a separate thread dumps heap snapshots at a fixed interval.
 */
package com.renbenix.camera360;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renbenix.Camera360Lib.network.HttpRequestQueue;
import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.cache.CloudBlobCacheService;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.adv.AdvertisementModel;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.LocalBlobCacheService;
import com.renbenix.camera360.imagedownloader.C360BaseImageDownloader;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.mycenter.PGMessageManager;
import com.renbenix.camera360.performance.Performance;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.sony.model.ServerDeviceInstance;
import com.renbenix.camera360.video.util.Utils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.lib.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.home.HomeShowSwitcher;

public class PgCameraApplication extends Application implements PGAlbumApp {
    // Debug Tag.
    private static final String TAG = PgCameraApplication.class.getSimpleName();
    // Application.
    private static PgCameraApplication sAppInstance = null;
    // Camera.
    private int mOrientation = 0;
    // Photo Edit.
    public Bitmap effectBitmap;
    public PictureInfo pictureInfo;
    public byte[] bigPhotoArray;
    public byte[] prePhotoArray;
    /**
     * Overlay text view created by showPerformanceWindow; its text is only set from runnables
     * posted through mHandler.
     */
    private TextView mTextPerformance = null;
    /**
     * Album service.
     */
    private LocalBlobCacheService mLocalBlobCacheService;
    private CloudBlobCacheService mCloudBlobCacheService;
    private DataManager mDataManager;
    private AlbumDataManager mAblumDataManager;
    private AlbumThreadPool mAlbumThreadPool;

    private AppCrashHandler mAppCrashHandler;

    /**
     * Null until showPerformanceWindow runs. It is a concurrent map because PerformanceWriteThread
     * writes it through scanAppInfo while reading it in the same loop.
     */
    private Map<String, String> mMapPerformance = null;

    /**
     * While false, setPerformanceInfo drops every value, and PerformanceWriteThread exits at its
     * next loop check.
     */
    private boolean mPerformanceInit = false;
    /**
     * Created while the Application object is constructed, which happens on the main thread, so
     * posted runnables run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Throws until onCreate has assigned sAppInstance.
     */
    static public Context getAppContext() {
        if (sAppInstance == null) {
            throw new NullPointerException("App getInstance not create or be terminated");
        }
        return sAppInstance.getApplicationContext();
    }

    static public PgCameraApplication getAppInstance() {
        if (sAppInstance == null) {
            throw new NullPointerException("App getInstance not create or be terminated");
        }
        return sAppInstance;
    }

    /**
     * Builds the same intent that startCameraActivity launches, but returns it to the caller. The
     * destroy notice is still sent first.
     */
    static public Intent getStartCameraIntent(Context aContext) {
        ActivityDestroyReceiver.notifyActivityDestroy(aContext);
        Intent intent = new Intent(aContext, CameraMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
    
    /**
     * Keeps only process names that start with the package prefix, then divides each memory figure
     * by 1024 to get KB. For example, availMem of 2,097,152 bytes is shown as 2048. The three
     * results are stored under their keys through setPerformanceInfo.
     */
    private void scanAppInfo() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("\n");
    	List<String> appPidNameList = new ArrayList<String>();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
    	for (ActivityManager.RunningAppProcessInfo process : list) { 
    		if (process.processName != null && process.processName.startsWith("mineRio.Android.Camera360")) {
    			appPidNameList.add(process.processName);
    		}
    	}
    	for (String appPidName : appPidNameList) {
    		sb.append(appPidName).append("\n");
    	}
    	sb.append("\n");   	
    	setPerformanceInfo("应用列表", sb.toString());
    	
    	StringBuilder sb2 = new StringBuilder();
    	sb2.append("\n");
        MemoryInfo mi = new MemoryInfo();

        am.getMemoryInfo(mi);
        sb2.append("剩余内存:").append((mi.availMem / 1024)).append("KB\n");
        sb2.append("临界值:").append((mi.threshold / 1024)).append("KB\n");
        sb2.append("低内存状态:").append((mi.lowMemory)).append("\n");
        long heapFreeSize = Debug.getNativeHeapFreeSize() / 1024;
        long heapAllocatedSize = Debug.getNativeHeapAllocatedSize() / 1024;
        long heapSize = Debug.getNativeHeapSize() / 1024;
        sb2.append("堆内存(Free/Allocated/ALL):").append(heapFreeSize).append("/").append(heapAllocatedSize).append("/").
        	append(heapSize).append("\n");
        long dalvikTotalSize = Runtime.getRuntime().totalMemory() / 1024;
        long dalvikFreeSize = Runtime.getRuntime().freeMemory() / 1024;
        long dalvikMaxSize = Runtime.getRuntime().maxMemory() / 1024;
        sb2.append("Dalvik(Free/Total/MAX):").append(dalvikFreeSize).append("/").append(dalvikTotalSize).append("/").
        	append(dalvikMaxSize).append("\n");
        sb2.append("\n");
        setPerformanceInfo("内存", sb2.toString());
        
        String powerInfo = "无法获取";
        setPerformanceInfo("耗电", powerInfo + "\n");
    }
    
    /**
     * Polling loop for the overlay: sleep two seconds, refresh the stats, then format the map in a
     * fixed order.
     */
    private class PerformanceWriteThread extends Thread {

		StringBuilder sb = null;

		@Override
		public void run() {
			while (mPerformanceInit) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				scanAppInfo();				
				sb = new StringBuilder(4096);
				// Entries follow the order of Performance.KEY_SORT_ARRAY. Keys with no value yet
				// are left out of the text.
				for (String key : Performance.KEY_SORT_ARRAY) {
					String value = mMapPerformance.get(key);
					if (value != null) {
						sb.append(key).append(":").append(value).append("\n");
					}
				}
				// A TextView may only be changed on the main thread, so the finished text is
				// handed over through mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTextPerformance.setText(sb.toString());
					}
				});
			}
		}
    } 
    
    /**
     * Adds a full-screen text overlay over other windows, then turns on collection and starts the
     * polling thread.
     */
    private void showPerformanceWindow() {
    	mTextPerformance = new TextView(this);
    	mTextPerformance.setTextColor(0xff00ff00);
    	DisplayMetrics dm = new DisplayMetrics();
    	((WindowManager) getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
    	// Scales the size by screen density. At density 2.0 the value passed is 16.
    	mTextPerformance.setTextSize(8.0f  * dm.density);
    	mMapPerformance = new ConcurrentHashMap<String, String>();
    	
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touchable, so key and touch input pass through the overlay to the
		// windows beneath it.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE |
				LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; 
		wmParams.x = 0;
		wmParams.y = 0;
		wm.addView(mTextPerformance, wmParams);
		// Set before the thread starts, so its while check passes on the first pass.
		mPerformanceInit = true;
		new PerformanceWriteThread().start();

    }
   
    public void setPerformanceInfo(String key, String value) {
    	if (!mPerformanceInit) {
    		return ;
    	}
    	mMapPerformance.put(key, value);
    }

    /**
     * Writes a heap dump under the debug folder on external storage every five minutes until
     * interrupted.
     */
    static private class DebugThread extends Thread {
        private static final String DEBUG_PATH = Environment.getExternalStorageDirectory() + "/camera360/debug/";
        private static final String HPROF_PATH = DEBUG_PATH + "hprof/";
        /**
         * 5 × 60 × 1000 = 300,000 ms.
         */
        private static final int DUMP_HPROF_INTERVAL_MS = 5 * 60 * 1000;

        private void beforeRun() {
            File file = new File(HPROF_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        private void afterRun() {

        }

        /**
         * For count 3 the name is the timestamp followed by "(3).hprof" inside HPROF_PATH.
         */
        private String genFileName(int count) {
            return HPROF_PATH + Utils.createName(System.currentTimeMillis(), "MM-dd-hh-mm-ss") + "(" + count + ")" + ".hprof";
        }

        private void dumpHprof(int count) {
            try {
                Debug.dumpHprofData(genFileName(count));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            beforeRun();
            int count = 0;
            // count is already 1 when the first dump is written, which happens after the first
            // full interval. An interrupt during sleep ends the loop.
            while (true) {
                try {
                    count++;
                    sleep(DUMP_HPROF_INTERVAL_MS);
                    dumpHprof(count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            afterRun();
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing camera activity in the task has the activities
     * above it finished and receives this intent, instead of a new instance being created.
     */
    public static void startCameraActivity(Context aContext) {
        ActivityDestroyReceiver.notifyActivityDestroy(aContext);
        Intent intent = new Intent(aContext, CameraMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        aContext.startActivity(intent);
    }

    /**
     * Locking on the instance means two threads calling at the same time still get one manager.
     * The source map is filled once, inside the lock, before any caller sees the object.
     */
    @Override
    public AlbumDataManager getAlbumDataManager() {
        synchronized (this) {
            if (mAblumDataManager == null) {
                mAblumDataManager = new AlbumDataManager(this);
                mAblumDataManager.initializeSourceMap();
            }
            return mAblumDataManager;
        }
    }

    /**
     * Same lazy, locked creation as the other service getters, so one pool is shared by all
     * callers.
     */
    @Override
    public AlbumThreadPool getAlbumThreadPool() {
        synchronized (this) {
            if (mAlbumThreadPool == null) {
                mAlbumThreadPool = new AlbumThreadPool();
            }
            return mAlbumThreadPool;
        }

    }

    @Override
    public Context getAndroidContext() {
        // The application itself serves as the context for album code.
        return this;
    }

    @Override
    public CloudBlobCacheService getCloudImageCacheService() {

        synchronized (this) {
            if (mCloudBlobCacheService == null) {
                mCloudBlobCacheService = new CloudBlobCacheService(this);
            }
            return mCloudBlobCacheService;
        }
    }

    /**
     * Not part of the album interface, but created lazily under the same lock as the services.
     */
    public DataManager getDataManager() {
        synchronized (this) {
            if (mDataManager == null) {
                mDataManager = new DataManager(this);
            }
            return mDataManager;
        }
    }

    @Override
    public LocalBlobCacheService getLocalImageCacheService() {
        synchronized (this) {
            if (mLocalBlobCacheService == null) {
                mLocalBlobCacheService = new LocalBlobCacheService(this);
            }
            return mLocalBlobCacheService;
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * LIFO processing starts the most recently requested image first. Priority NORM_PRIORITY − 2 =
     * 3 keeps loader threads below normal, and 11 threads may run at once. The memory cache keeps
     * one size per image, and disk cache files are named by MD5 hash.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new C360BaseImageDownloader(context))
                .threadPoolSize(11)
                .build();
        // The singleton must be initialized like this before other code asks it to load images.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {

        GLogger.i(TAG, "onCreate");
        super.onCreate();

        // Installed before any other setup, so an exception thrown during the rest of startup
        // reaches this handler.
        mAppCrashHandler = new AppCrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(mAppCrashHandler);

        // Assigned before preferences and main-process setup, so code they reach can call
        // getAppContext and getAppInstance without the NullPointerException.
        sAppInstance = this;

        PGCameraPreferences.initInApp();
        // Only the main process (or an unknown one) runs the full initialization
        String curProcessName = SystemUtils.getCurProcessName(this);
        // A null process name is treated as the main process, so setup still runs when the name
        // cannot be found.
        boolean isMainProcess = (curProcessName == null
                || "mineRio.Android.Camera360".equals(curProcessName));

        if(isMainProcess) {
            onCreateByMainProcess();
        }
    }

    /**
     * Runs only from onCreate in the main process. Image loading, messages and utilities are set
     * up before the network steps that may fail.
     */
    public void onCreateByMainProcess() {
        // Initialize ImageLoader with configuration
        initImageLoader(this);

        // 初始化 MessageManager
        PGMessageManager.getInstance().setContext(this);

        Util.initialize(this);

        // Any exception in these steps is caught and ignored, so album setup and the calls after
        // it still run.
        try {
            CookieSyncManager.createInstance(this);
            MobclickAgent.updateOnlineConfig(this);

            // Set up the network to use HttpURLConnection as the HTTP client.
            HttpRequestQueue.setInstance(Volley.newRequestQueue(this, new HurlStack()));
            // Created after the shared request queue has been installed.
            AdvertisementModel.createInstance(this);
        } catch (Exception e) {
        }

        // Runs whether or not the network steps above succeeded.
        PGAlbumUtils.initialize(this);
        ServerDeviceInstance.clear();
        HomeShowSwitcher.updateShouldShowHome();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
