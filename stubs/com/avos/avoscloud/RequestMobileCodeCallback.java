// Stand-in for the cloud SDK (com.avos.avoscloud): callback, called on the main thread.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
