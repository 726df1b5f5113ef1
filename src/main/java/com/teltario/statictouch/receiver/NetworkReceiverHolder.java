/*
 * Keeps one NetworkChangeReceiver for the process, so whoever registers it can unregister that
 * same instance, as Android requires.
 */
package com.teltario.statictouch.receiver;

import android.content.BroadcastReceiver;

public class NetworkReceiverHolder {

    private static NetworkReceiverHolder INSTANCE = new NetworkReceiverHolder();

    private BroadcastReceiver receiver;

    private NetworkReceiverHolder() {
        receiver = new NetworkChangeReceiver();
    }

    public static NetworkReceiverHolder getInstance() {
        return INSTANCE;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }
}
