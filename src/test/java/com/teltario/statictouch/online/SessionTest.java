/*
 * Covers the upload session itself. Bringing the network up connects to UploadServer and
 * heartbeats start to reach it. Stopping UploadServer turns the app offline and shows a toast.
 * UploadHandler trims each received line, including its trailing carriage return, and passes
 * heartbeat replies to no listener.
 */
package com.teltario.statictouch.online;

import com.teltario.statictouch.upload.MessageListener;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadHandler;
import com.teltario.statictouch.upload.UploadManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionTest extends OnlineTestCase {

    @Test
    public void networkUpConnectsAndHeartbeatsFlow() throws Exception {
        openMainWithNetworkUp();
        assertEquals("获取服务器会话成功...", lastToast());
        assertTrue(NetworkState.connected);
        waitFor("a heartbeat", () -> upload.heartbeats() > 0);
    }

    @Test
    public void serverGoingAwayTurnsMainOffline() throws Exception {
        openMainWithNetworkUp();
        // The server goes away mid-session; the wait gives the app time to notice the loss and
        // report it.
        upload.stop();
        waitFor("the offline report", () -> "连接服务器超时...".equals(lastToast()));
        assertFalse(NetworkState.connected);
        assertFalse(UploadManager.getInstance().isConnected());
    }

    @Test
    public void heartbeatRepliesReachNoListener() throws Exception {
        List<String> heard = new ArrayList<>();
        UploadHandler handler = new UploadHandler();
        // heard::add is the only listener, and it records each message it is given.
        handler.setListeners(Collections.<MessageListener>singletonList(heard::add));
        // After trimming, the heartbeat line is dropped, while the JSON line reaches the listener
        // without its leading space and \r.
        handler.messageReceived(null, " _\r");
        handler.messageReceived(null, " {\"status\":1,\"zid\":3}\r");
        assertEquals(Collections.singletonList("{\"status\":1,\"zid\":3}"), heard);
    }
}
