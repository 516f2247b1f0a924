/*
 * Unchecked exception for VIN kernel failures, so callers need not declare it; it offers message,
 * cause and message-plus-cause constructors.
 */
package cn.fenmedex.cordovaplugin.vincode.vin;

public class VinApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VinApiException(String message) {
		super(message);
	}

	public VinApiException(Throwable cause) {
		super(cause);
	}

	public VinApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
