// Stand-in for Digits (com.digits.sdk.android.internal.PostProcessingTypeAdapterFactory), used only by the in-tree
// com/digits files, which use only its PostProcessable interface: a model that tidies itself after it is read.
package com.digits.sdk.android.internal;

public class PostProcessingTypeAdapterFactory {

    public interface PostProcessable {
        void postProcess();
    }
}
