// Stands in for the Fast Android Networking library's com.androidnetworking.error.ANError.
package com.androidnetworking.error;

/**
 * A failed request: a connection failure (code 0), an HTTP status of 400 or more (that code, with
 * the reply body), or a reply that is not the JSON asked for.
 */
public class ANError extends Exception {
    /**
     * This stub has no getters, unlike the library, whose getErrorCode, getErrorDetail and
     * getErrorBody return these fields.
     */
    private final int errorCode;
    private final String errorDetail;
    private final String errorBody;

    public ANError(int errorCode, String errorDetail, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("ANError{code=").append(errorCode)
                .append(", detail=").append(errorDetail);
        if (getCause() != null) {
            text.append(", cause=").append(getCause());
        }
        if (errorBody != null) {
            text.append(", body=").append(errorBody);
        }
        return text.append('}').toString();
    }
}
