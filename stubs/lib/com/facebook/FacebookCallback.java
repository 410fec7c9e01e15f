// Stand-in for the Facebook SDK's FacebookCallback: the sign-in service can't be had here; the
// result callback the stand-in LoginManager answers.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
