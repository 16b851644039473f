/*
 * Abstract callback with one method, done, receiving an AVException.
 */
package com.garsalix.edu.kindergartenv2.http;

public abstract class SendCallback {
    public abstract void done(AVException e);

}
