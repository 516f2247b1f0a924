/*
 * Wraps a native licence-plate recognition engine. The constructor copies a licence file from the
 * app assets into the external cache directory, then initialises the engine with that file and the
 * telephony service. Any nonzero init code becomes a PlateApiException. After construction, the
 * ROI setter, the two NV21 recognisers and getResult forward directly to the engine. close
 * uninitialises it and nulls the field, so close must come last; a second close does nothing.
 */
package cn.fenmedex.cordovaplugin.platecode.plate;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.telnero.plate.PlateAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PlateApi {
    /**
     * The same value names the licence asset and its cache copy, as UserID + ".lic".
     */
    public static final String UserID = "YOUR_USER_ID";//这里输入自己的USER ID，需要自己申请
    private PlateAPI plateApi;

    public PlateApi(Activity activity) {
        String licFile = copyLicFile(activity);
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        PlateAPI plateApi = new PlateAPI();
        // The engine goes into a local variable and reaches the field only after a zero return, so
        // a failed init leaves no instance holding it.
        int res = plateApi.ETInitPlateKernal("", licFile, UserID, 6, 3, telephonyManager, activity);
        // Zero means success; the nonzero code is put in the message so the cause stays visible.
        if (res != 0) {
            throw new PlateApiException("车牌识别模块初始化失败(" + res + ")");
        }
        this.plateApi = plateApi;
    }

    public void close() {
        if (plateApi != null) {
            // Setting the field to null afterwards makes repeated close calls skip the uninit.
            plateApi.ETUnInitPlateKernal();
            plateApi = null;
        }
    }

    /**
     * 设置识别区域
     */
    public void setPlateROI(int[] roi, int obj_max_width, int obj_min_width) {
        plateApi.ETSetPlateROI(roi, obj_max_width, obj_min_width);
    }

    /**
     * NV21字节数组识别车牌
     */
    public int recognizePlateNV21(byte[] pData, int nWidth, int nHeight, int nFormat,
                                  char[] pResult, int nMaxResultLen, int[] pnConfidence) {
        // The engine's return value is passed through unchanged, and the caller's arrays are
        // handed straight to it.
        return plateApi.RecognizePlateNV21(pData, nWidth, nHeight, nFormat, pResult, nMaxResultLen, pnConfidence);
    }

    /**
     * NV21字节数组识别车牌（深度识别）
     */
    public int recognizePlateNV21Deep(byte[] pData, int nWidth, int nHeight, int nFormat,
                                      char[] pResult, int nMaxResultLen, int[] pnConfidence) {
        return plateApi.RecognizePlateNV21Deep(pData, nWidth, nHeight, nFormat, pResult, nMaxResultLen, pnConfidence);
    }

    public String getResult(int nIndex) {
        return plateApi.GetRecogResult(nIndex);
    }

    private String copyLicFile(Activity context) {
        // For example, a cache dir of /x/cache gives /x/cache/<UserID>.lic, which is also the
        // returned path.
        String path = context.getExternalCacheDir().getPath() + "/" + UserID + ".lic";
        File file = new File(path);
        if (file.exists()) {
            context.deleteFile(file.getName());
        }
        InputStream myInpiut = null;
        OutputStream myOutput = null;
        try {
            myInpiut = context.getAssets().open(UserID + ".lic");
            // FileOutputStream truncates an existing file, so each copy starts from empty rather
            // than appending.
            myOutput = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int length = myInpiut.read(buffer);
            // read returns -1 at end of stream, so the loop stops there and copies each chunk of
            // up to 1024 bytes.
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInpiut.read(buffer);
            }

            myOutput.flush();
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so the constructor fails without
            // declaring it.
            throw new PlateApiException("车牌识别模块获取授权失败: " + e.getMessage());
        } finally {
            // Close failures are ignored so they cannot replace an earlier exception or the
            // returned path.
            if (myInpiut != null) {
                try {
                    myInpiut.close();
                } catch (IOException e) {
                    //ignore
                }
            }

            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return path;
    }

}
