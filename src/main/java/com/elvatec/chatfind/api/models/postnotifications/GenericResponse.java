package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the notifications API; result is "true" when the call took effect.
 */
public class GenericResponse {
    /**
     * Text, not a boolean, so compare it with "true" using equals.
     */
    @SerializedName("result")
    String result;

    public String getResult() {
        return result;
    }
}
