/*
 * Holds the list of error strings read from a failed response body; the no-arg constructor leaves
 * that list null.
 */
package com.elvatec.chatfind.api.exceptions;

import java.util.List;

public class AWSApiError {

    private List<String> errors;

    public AWSApiError()
    {
    }

    public AWSApiError(List<String> errors)
    {
        this.errors = errors;
    }

    public List<String> getErrors()
    {
        return this.errors;
    }
}
