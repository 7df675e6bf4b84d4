// Stand-in for the cloud SDK's feedback part (com.avos.avoscloud.feedback): the app's one feedback
// thread, holding the contact sent with each message.
package com.avos.avoscloud.feedback;

public class FeedbackThread {
    String contact;

    public void setContact(String contact) {
        this.contact = contact;
    }
}
