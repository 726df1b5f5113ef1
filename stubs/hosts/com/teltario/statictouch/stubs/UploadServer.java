// Stands in for the upload server of UploadManager: a MINA text-line (UTF-8) service of JSON lines.
package com.teltario.statictouch.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers the heartbeat "_" with "_". A borehole (type 0) sent with commandDesc 1 or 2 gets its zid
 * (a new one for zid -1) in {"status":1,"zid":N}; commandDesc 1 also clears the readings kept under
 * that zid. Readings (type 1) are kept under their borehole's zid. commandDesc 3 and readings get
 * no answer. Every message but the heartbeat is kept in order.
 */
public class UploadServer extends IoHandlerAdapter {

    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    private final AtomicLong lastZid = new AtomicLong();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final Map<Long, List<JsonObject>> readings = new ConcurrentHashMap<>();

    public UploadServer start() throws IOException {
        TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8);
        codec.setDecoderMaxLineLength(64 * 1024);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        acceptor.setHandler(this);
        acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        return this;
    }

    public int port() {
        return acceptor.getLocalAddress().getPort();
    }

    /** Closes the open sessions too, as a server going away would. */
    public void stop() {
        acceptor.unbind();
        acceptor.dispose(true);
    }

    public int heartbeats() {
        return heartbeats.get();
    }

    /** Every envelope received, heartbeats left out. */
    public List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    /** The data objects of the readings kept under a zid. */
    public List<JsonObject> readings(long zid) {
        List<JsonObject> kept = readings.get(zid);
        return kept == null ? new ArrayList<JsonObject>() : new ArrayList<>(kept);
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        String line = message.toString().trim();
        if ("_".equals(line)) {
            heartbeats.incrementAndGet();
            session.write("_");
            return;
        }
        JsonObject envelope = new JsonParser().parse(line).getAsJsonObject();
        messages.add(envelope);
        JsonObject data = envelope.getAsJsonObject("data");
        if (envelope.get("type").getAsInt() == 1) {
            long zid = data.getAsJsonObject("drilling").get("zid").getAsLong();
            readings.computeIfAbsent(zid, k -> new CopyOnWriteArrayList<>()).add(data);
            return;
        }
        int command = envelope.get("commandDesc").getAsInt();
        if (command == 1 || command == 2) {
            long zid = data.get("zid").getAsLong();
            if (zid == -1) {
                zid = lastZid.incrementAndGet();
            }
            if (command == 1) {
                readings.remove(zid);
            }
            session.write("{\"status\":1,\"zid\":" + zid + "}");
        }
    }
}
