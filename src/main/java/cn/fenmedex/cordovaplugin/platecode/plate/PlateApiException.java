/*
 * Unchecked exception that PlateApi throws when copying the licence or initialising the engine
 * fails.
 */
package cn.fenmedex.cordovaplugin.platecode.plate;

public class PlateApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PlateApiException(String message) {
        super(message);
    }

    public PlateApiException(Throwable throwable) {
        super(throwable);
    }

    public PlateApiException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
