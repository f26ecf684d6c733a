package com.renbenix.camera360.shop.model.entity;

/**
 * @description 相机信息
 */
public class Camera extends Product {

}
