/*
 * Callback carrying the outcome of a two-copy image upload and its local resized paths.
 */
package com.elvatec.chatfind.aws;

import java.net.URL;

public interface AmazonAWSListener {
    void uploadComplete(Integer id, URL url, boolean success, String thumbFileName, String fileName);
}
