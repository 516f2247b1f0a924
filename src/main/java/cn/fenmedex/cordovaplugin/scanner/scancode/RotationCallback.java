/*
 * Listener called with the new integer rotation whenever it changes.
 */
package cn.fenmedex.cordovaplugin.scanner.scancode;

public interface RotationCallback {

  void onRotationChanged(int rotation);

}
