/*
 * Callbacks fired as the socket connects or is closed.
 */
package com.teltario.statictouch.bluetooth;

public interface ConnectionListener {
    /** 連接成功后回调 */
    void onConnected();

    /** 连接断开后回调 */
    void onDisconnected(String reason);
}
