/*
 * Receives each sent command together with the reply line.
 */
package com.teltario.statictouch.bluetooth;

public interface ResponseCallback {
    void onResponse(String request, String response);
}
