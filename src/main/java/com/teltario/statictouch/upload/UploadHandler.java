/*
 * Handles MINA events for the upload session. Incoming text lines are trimmed and, unless they are
 * heartbeat replies, passed in order to every registered MessageListener. A closed session makes
 * UploadManager tear down its threads and report failure, while other events are only logged or
 * ignored. UploadManager installs this as the connector handler and gives it its own listener
 * list.
 */
package com.teltario.statictouch.upload;

import java.util.List;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

import com.teltario.statictouch.util.Logger;
import com.google.gson.Gson;

public class UploadHandler implements IoHandler {

    private Gson gson;
    /**
     * The same CopyOnWriteArrayList that UploadManager owns, so screens can add or remove
     * listeners while a message is being delivered; it is null until setListeners runs.
     */
    private List<MessageListener> listeners;

    public UploadHandler() {
        gson = new Gson();
    }

    public void notifyListeners(String msg) {
        for (MessageListener listener : listeners) {
            listener.onMessage(msg);
        }
    }

    public void setListeners(List<MessageListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        Logger.logDebug("UploadHandler", "exceptionCaught...........");
        cause.printStackTrace();
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // The cast holds because the connector's text-line codec decodes each line into a String.
        String msg = (String) message;
        msg = msg.trim();
        Logger.logDebug("UploadHandler", "收到的消息msg = " + msg);
        // heartbeat reply, not passed to listeners
        if ("_".equals(msg)) {
            return;
        }
        notifyListeners(msg);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {

    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        Logger.logDebug("UploadHandler", "sessionClosed...........");
        // disconnect stops the upload and heartbeat threads, drops the session and sends failTag
        // to the handlers; the next connect builds a fresh session.
        UploadManager.getInstance().disconnect();
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {

    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        // Fires after 17 seconds with no reads or writes, as set on the connector; it is only
        // logged and the session stays open.
        Logger.logDebug("UploadHandler", "sessionIdle...........");
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {

    }
}
