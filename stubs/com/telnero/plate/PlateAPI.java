/*
 * Stand-in for the licence-plate recognition kernel (a native library that no registry serves).
 * It recognises nothing. Its init is the licence check and always refuses, with the codes that
 * PlateInfoConfig explains: 21 when the licence file can't be read, 22 when its name is not the
 * user id's ".lic", else 24 (verification failed). A kernel that never initialised answers every
 * recognition call with an error code and an empty result.
 */
package com.telnero.plate;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;

public class PlateAPI {
    /** Answer of a recognition call on a kernel that never initialised. */
    public static final int NOT_INITIALISED = -1;

    public int ETInitPlateKernal(String dataPath, String licFile, String userId, int type, int count,
                                 TelephonyManager telephonyManager, Context context) {
        return checkLicence(licFile, userId);
    }

    /** The licence check shared with the VIN kernel's stand-in: no licence is ever accepted here. */
    public static int checkLicence(String licFile, String userId) {
        File file = licFile == null ? null : new File(licFile);
        if (file == null || !file.isFile() || !file.canRead()) {
            return 21;
        }
        if (!file.getName().equals(userId + ".lic")) {
            return 22;
        }
        return 24;
    }

    public void ETUnInitPlateKernal() {
    }

    public void ETSetPlateROI(int[] roi, int objMaxWidth, int objMinWidth) {
    }

    public int RecognizePlateNV21(byte[] data, int width, int height, int format,
                                  char[] result, int maxResultLen, int[] confidence) {
        return NOT_INITIALISED;
    }

    public int RecognizePlateNV21Deep(byte[] data, int width, int height, int format,
                                      char[] result, int maxResultLen, int[] confidence) {
        return NOT_INITIALISED;
    }

    public String GetRecogResult(int index) {
        return "";
    }
}
