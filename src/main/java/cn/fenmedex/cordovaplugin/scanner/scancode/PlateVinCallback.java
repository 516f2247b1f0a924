/*
 * Receives a PlateVinResult, and separately lists of ZXing result points reported during scanning.
 */
package cn.fenmedex.cordovaplugin.scanner.scancode;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface PlateVinCallback {
    void plateVinResult(PlateVinResult lastResult);

    void possibleResultPoints(List<ResultPoint> resultPoints);
}
