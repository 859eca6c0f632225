package com.dorvilin.lavo.bean;

/**
 * 设备类型常量
 */
public class DeviceType {
    /**网关*/
    public static final String GATEWAY = "0";
    /**智能门锁*/
    public static final String LOCK = "1";
    /**门磁*/
    public static final String MAGNETIC = "2";
    /**开关*/
    public static final String SWITCH = "3";
    /**摄像头*/
    public static final String CAMERA = "4";
    /**燃气报警器*/
    public static final String GAS = "5";
    /**甲醛报警器*/
    public static final String HCHO = "6";
    /**烟雾报警器*/
    public static final String SMOKE = "7";
    /**红外报警器*/
    public static final String INFRARED = "8";
}
