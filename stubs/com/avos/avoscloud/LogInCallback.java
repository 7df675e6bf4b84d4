// Stand-in for the cloud SDK (com.avos.avoscloud): login callback, called on the main thread.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
