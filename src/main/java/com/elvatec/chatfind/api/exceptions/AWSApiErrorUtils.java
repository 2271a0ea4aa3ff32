/*
 * Turns the error body of a failed Retrofit response into an AWSApiError, using the response body
 * converter that the shared PaymentsClient instance supplies for that class.
 */
package com.elvatec.chatfind.api.exceptions;

import com.elvatec.chatfind.api.clients.PaymentsClient;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Parses the error body of a failed API response.
 */
public class AWSApiErrorUtils {

    public static AWSApiError parseError(Response<?> response)
    {
        Converter<ResponseBody, AWSApiError> converter =
                PaymentsClient.getInstance()
                        .responseBodyConverter(AWSApiError.class, new Annotation[0]);

        AWSApiError error;
        try
        {
            error = converter.convert(response.errorBody());
        } catch (IOException exception)
        {
            // A body that cannot be read or converted gives an AWSApiError with a null error list
            // instead of throwing.
            return new AWSApiError();
        }

        return error;
    }
}
