// Stand-in for Fabric Answers (com.crashlytics.android.answers.InviteEvent): the analytics event of an invite sent.
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {

    public InviteEvent() {
        super("Invite");
    }
}
