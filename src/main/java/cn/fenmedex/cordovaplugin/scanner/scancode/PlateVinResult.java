package cn.fenmedex.cordovaplugin.scanner.scancode;

/** A plate or VIN recognition result handed to a PlateVinCallback. */
public class PlateVinResult {
}
