// Stand-in for Fabric Answers (com.crashlytics.android.answers.CustomEvent): an analytics event named by the app.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        super(eventName);
    }
}
