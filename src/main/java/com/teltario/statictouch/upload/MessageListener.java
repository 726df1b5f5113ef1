/*
 * Receives each trimmed server line other than the "_" heartbeat reply.
 */
package com.teltario.statictouch.upload;

public interface MessageListener {

    void onMessage(String message);
}
