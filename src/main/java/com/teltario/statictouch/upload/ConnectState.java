/*
 * Three connection states: connected, connecting, or a failed attempt.
 */
package com.teltario.statictouch.upload;

public enum  ConnectState {
    CONNECTED,
    CONNECTING,
    CONNECT_ERROR
}
