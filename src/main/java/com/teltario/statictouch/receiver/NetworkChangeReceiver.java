/*
 * Reacts to connectivity broadcasts: a connected, available Wi-Fi or mobile network asks
 * UploadManager to connect, and a network that is not connected or not available clears
 * NetworkState.connected. Other connected network types, a missing network extra and other actions
 * are ignored.
 */
package com.teltario.statictouch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // Both must hold; a network that is connected but unavailable falls to the else
                // branch and counts as lost.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Logger.logDebug("NetWorkBroadcastReceive", info.getType() + "连上");
                        // connect only queues the connect task, which does nothing when a live
                        // session already exists.
                        UploadManager.getInstance().connect();
                    }
                } else {
                    Logger.logDebug("NetWorkBroadcastReceive", info.getType() + "断开");
                    NetworkState.connected = false;
                }
            }
        }
    }
}
