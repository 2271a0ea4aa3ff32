// Stand-in for Fabric Answers (com.crashlytics.android.answers.SignUpEvent): the analytics event of a sign-up.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent() {
        super("SignUp");
    }
}
