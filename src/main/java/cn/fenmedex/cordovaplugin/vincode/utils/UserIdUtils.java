package cn.fenmedex.cordovaplugin.vincode.utils;

/**
 * 固定用户编号
 */
public class UserIdUtils {

	/**
	 * 用户ID
	 */
	public static final String UserID = "YOUR_VIN_USER_ID";
}
