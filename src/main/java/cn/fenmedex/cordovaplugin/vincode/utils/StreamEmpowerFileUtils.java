/*
 * Copies the bundled license asset, byte for byte, into the app's external cache directory under
 * the same file name, reading through a 1 KB buffer; any exception raised inside the try block is
 * caught within the method.
 */
package cn.fenmedex.cordovaplugin.vincode.utils;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 原始二进制加载文件
 */
public class StreamEmpowerFileUtils {

	public static void copyDataBase(Activity activity) throws IOException{
		String tfPath_str = activity.getExternalCacheDir().getPath() + "/YOUR_VIN_USER_ID.lic";
		File targetFile = new File(tfPath_str);

		if (targetFile.exists()) {
			activity.deleteFile(targetFile.getName());
		}
		try {
			InputStream myInput = activity.getAssets().open("YOUR_VIN_USER_ID.lic");
			OutputStream myOutput;

			myOutput = new FileOutputStream(tfPath_str);
			byte[] buffer = new byte[1024];
			int length;
			// The loop stops when read returns zero or -1, and each pass writes only the bytes
			// just read rather than the whole buffer.
			while ((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
		}
   	}
}
