package com.renbenix.camera360.camera.model.plugin;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;

import java.util.List;

/**
 * 插件的Manager
 */
public interface ICameraPluginManager {

    /**
     * 获取所有已经安装好的模式列表
     * 
     * @return 模式列表
     */
    List<CameraMode> getCameraModeList();

    /**
     * 根据模式key获取一个模式对象
     * 
     * @return 模式对象
     */
    CameraMode getCameraModeByKey(String key);

    /**
     * 清理指定模式层的new标识
     */
    boolean clearNewFlagInDB(String themeId);

    /**
     * 批量卸载插件模式
     * 
     * @param cameraModes 将要被卸载的模式列表
     * @return true：卸载被成功处理，false，卸载没有被成功处理
     */
    boolean uninstallBatch(List<CameraMode> cameraModes);

    /**
     * 卸载某个模式
     * 
     * @param cameraMode 被卸载的插件模式
     * @return true：卸载被成功处理，false，卸载没有被成功处理
     */
    boolean uninstall(CameraMode cameraMode);

    /**
     * 安装指定位置的插件模式
     * 
     * @param cameraMode 被安装的模式
     * @param loadCallback 用于返回安装过程的回调
     * @return true：安装被成功处理，false，安装没有被成功处理
     */
    boolean install(CameraMode cameraMode, BaseModel.Callback loadCallback);

    /**
     * 读取本地模式信息给模式列表中的置灰状态赋值
     * 
     * @param cameraModes 模式列表
     * @param installingmodes 正在安装的模式列表
     */
    boolean updateCameraModeList(List<CameraMode> cameraModes, List<CameraMode> installingmodes);

    /**
     * 释放Manager的一些资源,Manager 在将被销毁时请务必调用此函数
     */
    void destroy();
}
