// Stand-in for Answers' login event (analytics), which no registry serves.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
