package com.elvatec.chatfind.api.models.postnotifications;

/**
 * Shared-your-post notification; it has no properties.
 */
public class SharedYourPost {


}
