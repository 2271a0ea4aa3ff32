package com.elvatec.chatfind.api.models;

/**
 * One validation error of a 422 reply on the Retrofit 1 API; the body is a JSON array of these.
 */
public class RestError {

    /**
     * Gson fills this from the "message" key; there is no setter.
     */
    String message;

    public String getMessage() {
        return message;
    }
}
