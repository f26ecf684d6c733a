/*
 * Measures how much the accelerometer jitters while the device is left still, and saves that level
 * as a minimum sensor setting. onResume registers the listener at the fastest rate and posts START
 * after one second. START sets the start flag and posts STOP nine seconds later. While start is
 * set, onSensorChanged buckets each event's largest per-axis change into sensorIntArray. STOP
 * calls statistics() to store the result, then finishes with code 103. A large jolt finishes early
 * with RESULT_CANCELED, and onPause returns 104 unless STOP already ran.
 */
package com.renbenix.camera360.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.renbenix.camera360.base.BaseRotateActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import mineRio.Android.Camera360.R;

/**
 * 加速度传感器检测
 */
public class SensorCheckActivity extends BaseRotateActivity implements SensorEventListener{
    // accelerometer values X,Y,Z
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;
    /**
     * Handler message codes: START opens the measuring window and STOP closes it and saves the
     * result.
     */
    private static final int STOP_SENSOR_MSG = 100;
    private static final int START_SENSOR_MSG = 101;
    /**
     * A change of this size or more on any one axis between two events ends the check with
     * RESULT_CANCELED.
     */
    private static final float MAX_SENSOR_VALUE = 2.0f;
    /**
     * Adding half of one hundredth before truncating rounds to the nearest hundredth, so 0.127
     * becomes 0.132 and then bucket 13.
     */
    private static final float SENSOR_CORRECTION_VALUE = 0.005f;
    private SensorManager mSensorManager = null;
    // accelerometer values X,Y,Z
    private float mLastSensorX = 0f, mLastSensorY = 0f, mLastSensorZ = 0f;
    private Rotatable rotatableLayout = null;
    /**
     * Keys are the largest per-event change in hundredths, and values count how many events fell
     * in each bucket.
     */
    private SparseIntArray sensorIntArray = new SparseIntArray();
    /**
     * Stays false for the first second, so events in that time update the last values but are
     * never counted.
     */
    private boolean start = false;
    //传感器达标判定，防止出现情况：还没结束传感器检测时，检测已成功，但是结束时间未到，导致又把退出传感器检测标识变为FAILD
    private boolean success = false;

    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options_check_sensor);
        rotatableLayout = (Rotatable) findViewById(R.id.layOptionSensorCheckDialog);
        handler = new MyHandler(this);
    }

    /**
     * Holds the activity only weakly, so a message that arrives after the activity is gone clears
     * the queue instead of touching it.
     */
    class MyHandler extends Handler{
        WeakReference<SensorCheckActivity> weakActivity;

        public MyHandler(SensorCheckActivity activity) {
            this.weakActivity = new WeakReference<SensorCheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SensorCheckActivity activity = weakActivity.get();
            if (activity == null) {
                removeMessages(STOP_SENSOR_MSG);
                removeMessages(START_SENSOR_MSG);
                return;
            }

            if (msg.what == STOP_SENSOR_MSG) {
                activity.statistics();
                activity.success = true;
                // This overrides the RESULT_OK set in statistics(), so the caller receives 103,
                // and onPause keeps it because success is now true.
                activity.setResult(103);
                activity.finish();
            }else if (msg.what == START_SENSOR_MSG) {
                activity.start = true;
                sendEmptyMessageDelayed(STOP_SENSOR_MSG, 9000);
            }
            super.handleMessage(msg);
        }
    }

	@Override
    protected void setOrientationIndicator(int degree, boolean animation) {
    }
	
    @Override
    protected void onDestroy() {
    	handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The listener must be removed before the manager is dropped, and onResume fetches the
        // manager again.
        mSensorManager.unregisterListener(this);
        mSensorManager = null;
        // Dropping pending START and STOP keeps a timer from firing after the screen is left.
        handler.removeMessages(STOP_SENSOR_MSG);
        handler.removeMessages(START_SENSOR_MSG);
        if(!success) {
            setResult(104);
        } else {
            setResult(103);
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // 注册传感器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
        handler.sendEmptyMessageDelayed(START_SENSOR_MSG, 1000); // 延迟一秒后开始检测
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private float max(float x, float y, float z) {
        x = x > y ? x : y;
        // Returns the largest of the three values, so (0.1, 0.3, 0.2) gives 0.3.
        return x < z ? z : x;
    }

    /**
     * sensorIntArray数据自增
     */
    private void putIntArray(int key) {
        if(sensorIntArray == null) return;
        // A key not yet present counts from 0, so its first hit stores 1.
        int count = sensorIntArray.get(key, 0);
        sensorIntArray.put(key, ++count);
    }

    /**
     * 统计array数据
     */
    private void statistics() {
        if(sensorIntArray == null) return;
        // Only buckets hit more than twice count as real jitter, and the highest of those wins.
        // For example, if bucket 12 has 3 hits and bucket 20 has 1, the result is 12, saved as
        // 0.12. If no bucket qualifies, 0 is saved.
        int max = 0;
        for(int i=0, count = sensorIntArray.size();i<count;i++) {
            //统计数量大于2次也就是有抖动的情况
            if(sensorIntArray.valueAt(i) > 2) {
                int key = sensorIntArray.keyAt(i);
                if(max < key) {
                    max = key;
                }
            }
        }
        //设置传感器配置信息，key为放大100倍的值，这里还原为小数
        CameraBusinessSettingModel.instance().setMinSensorValue(max/100f);
        setResult(RESULT_OK);
    }

    /**
     * 检测应该过一段时间才开始，因为有些机器出来是会抖动的
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // get △x,△y,△z
        float x = event.values[DATA_X] - mLastSensorX;
        float y = event.values[DATA_Y] - mLastSensorY;
        float z = event.values[DATA_Z] - mLastSensorZ;
        float ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        mLastSensorX = event.values[DATA_X];
        mLastSensorY = event.values[DATA_Y];
        mLastSensorZ = event.values[DATA_Z];
        if (start) {
            float max = max(ax, ay, az);
            if(max >= MAX_SENSOR_VALUE) {
                setResult(RESULT_CANCELED);
                finish();
            }
            // For example, a largest change of 0.123 becomes (0.128 × 100), truncated to bucket
            // 12.
            putIntArray((int)((max+SENSOR_CORRECTION_VALUE)*100));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
