// Stand-in for Fabric Answers (com.crashlytics.android.answers.LoginEvent): the analytics event of a login.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent() {
        super("Login");
    }
}
