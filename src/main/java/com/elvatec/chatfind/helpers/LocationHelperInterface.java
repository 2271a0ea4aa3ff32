/*
 * Declares two argument-less void callbacks, getLocation and showLocationError, for implementers
 * to supply.
 */
package com.elvatec.chatfind.helpers;

public interface LocationHelperInterface {

    void getLocation();

    void showLocationError();

}
