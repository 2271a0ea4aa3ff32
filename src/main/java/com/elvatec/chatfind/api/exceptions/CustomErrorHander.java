/*
 * Maps each failed Retrofit call to a plain Exception whose message is text for the user. Network
 * failures and HTTP 403, 500 and 408 get fixed string resources. HTTP 422 joins the server's own
 * validation messages. Conversion, unexpected and other HTTP errors reuse the RetrofitError's own
 * message.
 */
package com.elvatec.chatfind.api.exceptions;

import android.content.Context;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.RestError;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class CustomErrorHander implements ErrorHandler {
    private final Context mContext;

    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int REQUEST_TIME_OUT = 408;
    private static final int FORBIDDEN = 403;
    private static final int DATA_VALIDATION = 422;

    public CustomErrorHander(Context context) {
        mContext = context;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        // Stays null for any kind not matched below, so the returned Exception then has a null
        // message.
        String errorDescription = null;

        switch (cause.getKind()) {
            case NETWORK:
                errorDescription = mContext.getString(R.string.error_network_error);
                break;
            case CONVERSION:
                errorDescription = cause.getMessage();
                break;
            case HTTP:
                // Checking for a missing response first keeps the getStatus calls below from
                // running on null.
                if (cause.getResponse() == null)
                    errorDescription = mContext.getString(R.string.error_no_response);
                else if (cause.getResponse().getStatus() == FORBIDDEN) {
                    errorDescription = mContext.getString(R.string.error_invalid_credentials);
                } else if (cause.getResponse().getStatus() == INTERNAL_SERVER_ERROR) {
                    errorDescription = mContext.getString(R.string.error_internal_server_error);
                } else if (cause.getResponse().getStatus() == REQUEST_TIME_OUT) {
                    errorDescription = mContext.getString(R.string.error_request_time_out);
                } else if (cause.getResponse().getStatus() == DATA_VALIDATION) {
                    // Validation errors: one message per line
                    String errorMessage = "";
                    // The 422 body is converted to an array of RestError. Two errors "a" and "b"
                    // give "a\nb\n", so the text always ends with a newline when any error is
                    // present.
                    RestError[] errors = (RestError[]) cause.getBodyAs(RestError[].class);
                    for (int i = 0; i < errors.length; i++) {
                        errorMessage += errors[i].getMessage() + "\n";
                    }
                    errorDescription = errorMessage;
                } else {
                    errorDescription = cause.getMessage();
                }
                break;
            case UNEXPECTED:
                errorDescription = cause.getMessage();
                break;
            default:
                break;
        }
        // The Exception is returned, not thrown; Retrofit delivers it in place of the original
        // RetrofitError.
        return new Exception(errorDescription);
    }
}
