/*
 * Owns the single text-line socket session to the upload server and the threads around it. connect
 * runs ConnectTask on TaskExecutor's connect executor. On success, ConnectTask starts an
 * UploadThread that drains messageQueue and a HeartbeatThread, and each outcome is posted to the
 * registered Handlers as an empty message whose what is successTag or failTag. Senders only
 * enqueue strings, while UploadHandler routes server lines to the listeners and calls disconnect
 * when the session closes. After startReconnect, ReconnectThread calls connect once a minute.
 */
package com.teltario.statictouch.upload;

import android.os.Handler;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.TaskExecutor;

public class UploadManager {

    private static UploadManager INSTANCE = new UploadManager();
    private static final String SERVER_IP = "203.0.113.10";
    private static final int SERVER_PORT = 10999;
    private IoSession session;
    private UploadThread uploadThread;
    private HeartbeatThread heartbeatThread;
    private ConnectTask connectTask;
    private NioSocketConnector connector;

    private ReconnectThread reconnectThread;
    /**
     * Message.what values posted to handlers on connect success, and on failure or disconnect;
     * they default to 1 and -1 and can be changed by the setters.
     */
    private int successTag = 1;
    private int failTag = -1;

    // Screens add and remove themselves on the UI thread while the I/O and connect threads walk
    // these lists.
    private List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Shared with each UploadThread; it has no capacity bound, and enqueue limits it by clearing.
     */
    private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
    private UploadHandler uploadHandler = new UploadHandler();

    private UploadManager() {
        uploadHandler.setListeners(listeners);
        connectTask = new ConnectTask();
        reconnectThread = new ReconnectThread();
        reconnectThread.setManager(this);
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void setFailTag(int failTag) {
        this.failTag = failTag;
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Past 10240 pending strings, the whole backlog is discarded before the new one goes in: with
     * 10241 queued, the next call leaves a queue of one.
     */
    public void enqueue(String s) {
        if(messageQueue.size()>1024*10){
            messageQueue.clear();
        }
        messageQueue.offer(s);
    }

    private class ConnectTask implements Runnable {

        @Override
        public void run() {
            // Locks the single ConnectTask, so overlapping connect calls run one after another,
            // and a later run finds the live session and does nothing.
            synchronized (this) {
                if (session != null && isConnected()) {
                    Logger.logDebug("UploadManager", "已经有会话了，且会话没有关闭.......");
                } else {

                    /**
                     * 创建连接器
                     */
                    // The connector of the last attempt, failed or closed, is released first.
                    if (connector != null) {
                        connector.dispose();
                    }
                    connector = new NioSocketConnector();

                    /**
                     * 设置过滤器（使用Mina提供的文本换行符编解码器）
                     */
                    connector.getFilterChain().addLast("log", new LoggingFilter());
                    // Each string is written and read as one UTF-8 line, which is why
                    // UploadHandler can cast received messages to String.
                    connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
                            new TextLineCodecFactory(Charset.forName("UTF-8"))));

                    /**
                     * 设置传输通道（时刻监听）
                     */
                    connector.setHandler(uploadHandler);
                    connector.getSessionConfig().setReadBufferSize(1024 * 10);
                    // Seventeen seconds without reads or writes triggers
                    // UploadHandler.sessionIdle.
                    connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 17);

                    connector.setConnectTimeoutMillis(10000);
                    // The statictouch.upload.host and statictouch.upload.port system properties
                    // override the host and port.
                    ConnectFuture connectFuture = connector.connect(new InetSocketAddress(System.getProperty("statictouch.upload.host", SERVER_IP),
                            Integer.getInteger("statictouch.upload.port", SERVER_PORT)));
                    // Blocks the connect thread for up to the 10 s connect timeout.
                    connectFuture.awaitUninterruptibly();

                    try {
                        // getSession throws when the connect failed or timed out, so a failure
                        // skips starting the threads and reaches the catch, which reports failTag.
                        session = connectFuture.getSession();
                        uploadThread = new UploadThread(INSTANCE, messageQueue);
                        uploadThread.start();
                        heartbeatThread = new HeartbeatThread();
                        heartbeatThread.start();
                        notifyHandlers(successTag);
                        Logger.logDebug("UploadManager", "后台连接成功.....");
                    } catch (Exception e) {
                        Logger.logDebug("UploadManager", "获取会话时发生了异常:" + e.toString());
                        notifyHandlers(failTag);
                    }
                }
            }
        }
    }

    public void connect() {
        TaskExecutor.connectExecutor.execute(connectTask);
    }

    public void setSuccessTag(int successTag) {
        this.successTag = successTag;
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Synchronized on the manager, so heartbeat and upload writes don't interleave; without a live
     * session the string is dropped, not requeued.
     */
    synchronized void sendMessage(String s) {
        if (session != null && isConnected()) {
            session.write(s);
        }
    }

    /**
     * Each handler gets only the tag as Message.what, delivered on that handler's own thread.
     */
    public void notifyHandlers(int tag) {
        Logger.logDebug("UploadManager", "tag = " + tag);
        Logger.logDebug("UploadManager", "handlers = " + handlers);
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(tag);
        }
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public boolean containsHandler(Handler handler) {
        return handlers.contains(handler);
    }

    public boolean containsListener(MessageListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Also called from UploadHandler.sessionClosed. The thread loops see their stop flag only at
     * their next check, and close(false) lets already queued writes flush before the session
     * closes.
     */
    public void disconnect() {
        if (uploadThread != null) {
            uploadThread.quit();
            uploadThread = null;
        }
        if (heartbeatThread != null) {
            heartbeatThread.quit();
            heartbeatThread = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (session != null) {
            session.close(false);
            session = null;
        }
        notifyHandlers(failTag);
    }

    /**
     * Starts the one ReconnectThread; a Thread can only be started once, so a second call, or one
     * after stopReconnect, throws IllegalThreadStateException.
     */
    public void startReconnect() {
        reconnectThread.start();
    }

    public void stopReconnect() {
        reconnectThread.quit();
    }

    public void clearQueue() {
        messageQueue.clear();
    }
}
