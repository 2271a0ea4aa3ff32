/*
 * Carries the error, data and status strings of a failed payments response; with no setters, a
 * response converter fills the private fields by reflection.
 */
package com.elvatec.chatfind.api.models.payments.errorhandling;

public class PaymentsAPIError {


    private String error;
    private String data;
    private String status;

    public String getError() {
        return error;
    }

    public String getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }


}
