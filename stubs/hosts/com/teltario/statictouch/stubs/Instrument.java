// Stands in for the cone-penetration instrument (a device) that the app reaches over Bluetooth SPP.
package com.teltario.statictouch.stubs;

import android.bluetooth.BluetoothSocket;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.teltario.statictouch.bluetooth.BluetoothService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The instrument stand-in, speaking its line protocol. Under Robolectric it takes the RFCOMM socket the app opened and, on its own thread,
 * answers every command line with one line computed from its state: the depth (in 0.1 m) rises by
 * one every second GET+DATA, the tip and sleeve channels grow with the depth and the vane channel
 * with the number of polls.
 */
public class Instrument extends Thread {

    public static final String ID = "ID=20481";
    public static final String MAKER = "CPY=Teltario";

    /** Depth in 0.1 m; a device keeps the depth of its last use, so it starts above 0. */
    private int depth = 12;
    private int polls;
    private final BluetoothSocket socket;

    private Instrument(BluetoothSocket socket) {
        this.socket = socket;
        setDaemon(true);
    }

    /** Answers on the socket of the BluetoothService held by the given screen, or by its fragments. */
    public static Instrument attach(Object screen) throws Exception {
        Instrument instrument = new Instrument(socketOf(screen));
        instrument.start();
        return instrument;
    }

    private static BluetoothSocket socketOf(Object screen) throws Exception {
        for (Class<?> c = screen.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == BluetoothService.class) {
                    return (BluetoothSocket) field(field(screen, f), "connection", "socket");
                }
            }
        }
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                return socketOf(fragment);
            }
        }
        throw new IllegalArgumentException("no Bluetooth connection in " + screen);
    }

    private static Object field(Object owner, Field f) throws Exception {
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object field(Object owner, String... path) throws Exception {
        for (String name : path) {
            owner = field(owner, owner.getClass().getDeclaredField(name));
        }
        return owner;
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    shadowOf(socket).getOutputStreamSink(), StandardCharsets.US_ASCII));
            OutputStream out = shadowOf(socket).getInputStreamFeeder();
            String line;
            while ((line = in.readLine()) != null) {
                out.write((answer(line.trim()) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (Exception e) {
            // the app closed the socket
        }
    }

    private String answer(String command) {
        if (command.equals("CPT_CMD:CONNECT")) {
            return "CONNECT=OK";
        } else if (command.startsWith("CPT_CMD:SET+DEPTH=")) {
            depth = Integer.parseInt(command.substring(command.indexOf('=') + 1));
            polls = 0;
            return "DEPTH=" + depth;
        } else if (command.equals("CPT_CMD:GET+DATA")) {
            String data = "DATA=87|" + depth + "|" + (1000 + 40 * depth) + "|" + (20 + 2 * depth) + "|" + (100 + 3 * polls);
            depth += polls++ % 2;
            return data;
        } else if (command.equals("CPT_CMD:GET+ID")) {
            return ID;
        } else if (command.equals("CPT_CMD:GET+CPY")) {
            return MAKER;
        }
        return "ERROR";
    }
}
