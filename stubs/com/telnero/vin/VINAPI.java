/*
 * Stand-in for the VIN recognition kernel (a native library that no registry serves). It
 * recognises nothing. Its init is the licence check, the same as the plate kernel's stand-in, and
 * always refuses (21 unreadable licence file, 22 wrong file name, else 24). A kernel that never
 * initialised answers every recognition call with an error code and an empty result.
 */
package com.telnero.vin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telnero.plate.PlateAPI;

public class VINAPI {
    private static final VINAPI instance = new VINAPI();

    public static VINAPI getVinInstance() {
        return instance;
    }

    public int VinKernalInit(String dataPath, String licFile, String userId, int type, int count,
                             TelephonyManager telephonyManager, Context context) {
        return PlateAPI.checkLicence(licFile, userId);
    }

    public void releaseKernal() {
    }

    public void VinSetROI(int[] roi, int imageWidth, int imageHeight) {
    }

    public int VinRecognizeNV21Android(byte[] data, int width, int scanWidth, char[] result, int len,
                                       int[] confidence, int rotation) {
        return PlateAPI.NOT_INITIALISED;
    }

    public int VinRecognizeImageFile(String path) {
        return PlateAPI.NOT_INITIALISED;
    }

    public String VinGetResult() {
        return "";
    }
}
