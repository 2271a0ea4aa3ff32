/*
 * Turns the error body of a failed Retrofit response into a PaymentsAPIError, using the converter
 * that PaymentsClient.getInstance() supplies for that type.
 */
package com.elvatec.chatfind.api.models.payments.errorhandling;

import com.elvatec.chatfind.api.clients.PaymentsClient;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class PaymentsErrorUtils {
    public static PaymentsAPIError parseError(Response<?> response) {
        Converter<ResponseBody, PaymentsAPIError> converter =
                PaymentsClient.getInstance()
                        .responseBodyConverter(PaymentsAPIError.class, new Annotation[0]);

        PaymentsAPIError error;

        try {
            // If reading or converting the error body throws IOException, the exception is not
            // propagated; an empty PaymentsAPIError with all three fields null is returned
            // instead.
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new PaymentsAPIError();
        }

        return error;
    }
}
