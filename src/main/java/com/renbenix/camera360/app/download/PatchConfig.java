package com.renbenix.camera360.app.download;

/**
 * 补丁包配置
 */
public class PatchConfig {
}
