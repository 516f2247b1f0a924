/*
 * Holds process-wide settings for plate recognition (the license file name, the recognition type,
 * image-saving flags, the save folder and crop ratios for portrait and landscape preview) and maps
 * authorization result codes to display messages. Any caller can change the non-final fields at
 * runtime.
 */
package com.telnero.plate.utils;

import android.os.Environment;

import java.util.HashMap;

public class PlateInfoConfig {
    /*配置第三方库授权文件名称*/
    public   static final String licenseId = "7332DBAFD2FD18301EF6.lic";
    /*选择需要识别的车牌类型*/
    public   static final int nAultType = 3;
    /*是否启动外置的TF卡*/
    public   static boolean isTFCardAult = false;
    public   static boolean isMotorRecog = false;
    /*这个值当为true时返回的是log中显示信息的参数*/
    public  static boolean isLogMessage = false;
    /*是否保存识别成功的截图图片>*/
    public   static final Boolean isSaveImage = true;
    /*是否保存原始截取图片>*/
    public   static final Boolean isSaveBaseImage = isSaveImage;
    /*是否保存识别区域图片>*/
    public   static final Boolean isSaveAreaImage = isSaveImage;
    /*是否横向播放图片*/
    public   static boolean isHorizontal = false;
    /*是否从外部导入图片*/
    public   static boolean isImportCrop = true;

    /**
     * The path is resolved once, when the class loads, and ends in a slash so file names can be
     * appended directly.
     */
    public  static final String saveImagePath = Environment.getExternalStorageDirectory()+"/PlateNumber/";

    /*设置视频图像区域左侧竖屏时的裁剪区域的比例*/
    public   static double LEFT_V_SCALE = 0.26;
      /*设置视频图像区域右侧竖屏时的裁剪区域的比例*/
    public   static double RIGHT_V_SCALE = 0.63;
    /*设置视频图像区域左侧横屏时的裁剪区域的比例*/
    public   static double LEFT_H_SCALE = 0.15;
    /*设置视频图像区域右侧横屏时的裁剪区域的比例*/
    public   static double RIGHT_H_SCALE = 0.80;
    /*设置视频图像区域顶侧横屏时的裁剪区域的比例*/
    public   static double TOP_H_SCALE = 0.21;

    public  static  String getErrorInfo(int code)
    {
        String ret="";
        // Only codes 20 to 30 are looked up; others return an empty string. Codes 26 to 29 pass
        // this check but have no entry, so they return null, while 25 returns its message.
        if(code>19&&code<31){
            HashMap map_info = new HashMap();
            map_info.put(20,"请参考开发文档");
            map_info.put(21, "未读取到授权文件");
            map_info.put(22, "授权文件名称不能修改");
            map_info.put(23, "请参考开发文档");
            map_info.put(24, "授权信息验证失败");
            map_info.put(25, "授权已到期");
            map_info.put(30, "授权版本与核心一致");
            ret = (String) map_info.get(code);
        }
        return ret;
    }
}
