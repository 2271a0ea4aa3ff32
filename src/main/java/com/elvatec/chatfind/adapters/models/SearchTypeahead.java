package com.elvatec.chatfind.adapters.models;

/**
 * One typeahead suggestion: the suggested text, how many results it has, and the category that is
 * handed back when it is picked.
 */
public class SearchTypeahead {

    private String suggestion;
    private int count;
    private String url;

    /**
     * All fields are set once here and only read afterwards.
     */
    public SearchTypeahead(String suggestion, int count, String url) {
        this.suggestion = suggestion;
        this.count = count;
        this.url = url;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }
}
