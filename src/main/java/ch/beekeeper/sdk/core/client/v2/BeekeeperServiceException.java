/*
 * Error type for API calls. It holds either an HTTP status code with a message, or code 0 with a
 * cause for failures that produced no HTTP response. The helper methods test the code.
 */
package ch.beekeeper.sdk.core.client.v2;

public class BeekeeperServiceException extends Exception {

    private final int code;
    private final String message;

    public BeekeeperServiceException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public BeekeeperServiceException(String message, Throwable throwable) {
        super(message, throwable);
        code = 0;
        this.message = message;
    }


    public int getCode() {
        return code;
    }

    /**
     * Overridden because the code-based constructor does not pass the message to the superclass.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public boolean isBadRequest() {
        return code == 400;
    }

    public boolean isConflict() {
        return code == 409;
    }

    public boolean isAuthenticationError() {
        return code == 401;
    }

    public boolean isNotFoundError() {
        return code == 404;
    }

    public boolean isHttpError() {
        return code != 0;
    }

}
