/*
 * Mutable static settings shared across the SDK: the init server URL, two external-storage file
 * paths, a last-click timestamp and two negative error codes.
 */
package com.quarerel.westwu.utils;

public class Cons {
    //初始化地址, 由 gzrparam 设置
    public static String SERVER_INIT_URL = "";
    //设备ID文件
    public static String device_file_name = "/sdcard/.champ_device_id";
    //已验证订单文件
    public static String order_file_name = "/sdcard/.champ_order_records";
    //上次点击Google支付的时间
    public static long CLICKGGOOGLETIME = 0;
    public static final int ERROR_CODE_SYS = -1;
    public static final int ERROR_CODE_NET = -2;
}
