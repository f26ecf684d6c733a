package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public interface SchemeInterface <T> {

    /**
     * 解析摄像头参数, 并存储对应的值
     * 
     * @param params
     * @return 返回参数列表, 返回的数组对象应为序列对象, 否则内部会出错
     */
    public T[] analyse(Camera.Parameters params) throws Exception;


    /**
     * 返回camera pamameters设置过程中保持的原始对象
     * 
     * @param params
     * @return
     */
    public T getCurrValue(Camera.Parameters params);

    /**
     * 设置camera 参数
     * 
     * @param params
     * @param value
     * @return
     */
    public Camera.Parameters setParams(Camera.Parameters params, T value) throws Exception ;

    /**
     * Applies the value to the Camera itself rather than to a detached Parameters object.
     */
    public void setParam(Camera params, T value) throws Exception;

}
