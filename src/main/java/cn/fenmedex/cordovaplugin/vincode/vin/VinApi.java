/*
 * Wraps a native VIN-recognition kernel. The constructor copies the license asset to the external
 * cache, initialises the kernel with that path and the user ID, and throws VinApiException on any
 * nonzero code, so a constructed object holds an initialised kernel. Recognition calls pass
 * through to the kernel. close releases it and clears the field, after which setROI does nothing
 * and recognizeNV21Android returns -1.
 */
package cn.fenmedex.cordovaplugin.vincode.vin;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.telnero.vin.VINAPI;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Vin识别操作API，通过VINAPI直接库进行操作。
 * 
 */
public class VinApi implements Closeable {
	/**
	 * 用户ID
	 */
	public static final String UserID = "YOUR_VIN_USER_ID";

	/**
	 * Vin识别内核操作类
	 */
	private VINAPI vinApi;

	/**
	 * 构造方法，vin识别操作类
	 * 
	 * @param activity Activity对象
	 */
	public VinApi(final Activity activity) {
		String lic_path = this.copyLicFile(activity);

		VINAPI vinapi = VINAPI.getVinInstance();
		// The kernel receives the internal cache directory as its first argument, which is a
		// different directory from the external cache holding the license file.
		int ret = vinapi.VinKernalInit(activity.getCacheDir().toString(), lic_path, UserID, 1,
				3, (TelephonyManager) activity.getSystemService("phone"), activity);

		if (ret != 0) {
			throw new VinApiException("VIN 识别模块初始化失败(" + ret + ")");
		}

		// The field is assigned only after a successful init, so a failed construction leaves
		// nothing to release.
		this.vinApi = vinapi;
	}

	@Override
	public void close() {
		if (this.vinApi != null) {
			this.vinApi.releaseKernal();
			// Clearing the field after release makes a second close a no-op.
			this.vinApi = null;
		}
	}

	/**
	 * 设置识别区域
	 */
	public void setROI(int[] roi_points, int imageW, int imageH) {
		if (this.vinApi != null) {
			this.vinApi.VinSetROI(roi_points, imageW, imageH);
		}
	}

	public int recognizeNV21Android(byte[] imgNV21, int screen_width, int scan_width, char[] carModel,
			int len, int[] ints, int i3) {
		if (this.vinApi == null) {
			return -1;
		}
		return this.vinApi.VinRecognizeNV21Android(imgNV21, screen_width, scan_width,
				carModel, len, ints, i3);
	}

	public void recognizeImageFile(String imgFilePath) {
		int ret = this.vinApi.VinRecognizeImageFile(imgFilePath);
		// As with init, only code 0 counts as success.
		if (ret != 0) {
			throw new VinApiException("Vin识别失败(" + ret + ")");
		}
	}

	/**
	 * 获取识别结果
	 */
	public String getResult() {
		return this.vinApi.VinGetResult();
	}

	/**
	 * 将离线授权文件从资产复制到外部缓存目录
	 * 
	 * @param activity
	 * @return 授权文件路径
	 */
	private String copyLicFile(Activity activity) {
		
		// The file name is built from UserID, like the asset name, and the constructor passes the
		// returned path to the kernel.
		String lic_path = activity.getExternalCacheDir().getPath() + "/" + UserID + ".lic";
		File targetFile = new File(lic_path);
		if (targetFile.exists()) {
			activity.deleteFile(targetFile.getName());
		}

		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			myInput = activity.getAssets().open(UserID + ".lic");
			myOutput = new FileOutputStream(lic_path);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
		catch (IOException e) {
			// Any IOException from opening, creating or copying becomes an unchecked
			// VinApiException, which propagates out of the constructor before the kernel is
			// initialised.
			throw new VinApiException("VIN 识别模块获取授权失败: " + e.getMessage());
		}
		finally {
			// Each stream is closed in its own try, with close failures ignored, so a failure
			// closing the input does not stop the output from being closed.
			if (myInput != null) {
				try {
					myInput.close();
				}
				catch (IOException ex) {
					;
				}
			}
			if (myOutput != null) {
				try {
					myOutput.close();
				}
				catch (IOException ex) {
					;
				}
			}
		}
		return lic_path;
	}
}
