/*
 * Process-wide flags; NetworkChangeReceiver clears connected when a network drops.
 */
package com.teltario.statictouch.upload;

public class NetworkState {

    public static boolean connected;

    public static boolean busy;
}
