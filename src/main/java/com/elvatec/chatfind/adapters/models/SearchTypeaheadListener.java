/*
 * Callback that receives the keyword and category of a clicked search suggestion.
 */
package com.elvatec.chatfind.adapters.models;

public interface SearchTypeaheadListener {
    void searchTypeaheadItemClick(String keyword,
                                  String category);

}
