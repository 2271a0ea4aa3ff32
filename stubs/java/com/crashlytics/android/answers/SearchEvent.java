// Stand-in for Fabric Answers (com.crashlytics.android.answers.SearchEvent): the analytics event of a search.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent() {
        super("Search");
    }

    public SearchEvent putQuery(String query) {
        return put("query", query);
    }
}
