/*
 * Single-method callback that reports a connection outcome through an Exception argument.
 */
package com.Galvovik.ui.homeActivity.ably;

public interface ConnectionCallback {
    void onConnectionCallback(Exception e);
}
