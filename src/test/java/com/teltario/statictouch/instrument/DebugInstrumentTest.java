/*
 * Follows 调试仪器 through the Bluetooth list to the debug screen. A bonded device is listed; another
 * device appears through an ACTION_FOUND broadcast, is tapped and then bonded by a broadcast, and
 * this opens the debug screen. With the instrument stub attached, the test checks the stored maker
 * and device id, live readings and the sensor reset. It also checks which disconnects raise a
 * dialog, and that closing the screen ends the SendThread.
 */
package com.teltario.statictouch.instrument;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.BlueListActivity;
import com.teltario.statictouch.activities.DebugInstrumentActivityNew;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.bluetooth.SendThread;
import com.teltario.statictouch.stubs.Instrument;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DebugInstrumentTest extends InstrumentTestCase {

    @Test
    public void debugFindsPairsConnectsReadsAndResets() throws Exception {
        MainActivity main = openMainAndClickGrid("调试仪器");
        BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // The bonded set must be in place before the list opens, since the list fills from it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(paired));
        BlueListActivity list = next(main, BlueListActivity.class);
        // Accepts the request to turn Bluetooth on, which the list starts when it opens.
        enable(list);
        assertEquals("蓝牙开启成功", lastToast());
        assertEquals(1, ((ListView) list.findViewById(R.id.list_blutooth_bound)).getCount());

        BluetoothDevice found = device();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        assertEquals(1, ((ListView) list.findViewById(R.id.list_blutooth)).getCount());
        tapRow(list, R.id.list_blutooth, 0);
        // Pairing is simulated by setting the bond state and then sending the bond-state
        // broadcast.
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();

        DebugInstrumentActivityNew debug = next(list, DebugInstrumentActivityNew.class);
        attachInstrument(debug);
        SharedPreferences prefs = debug.getSharedPreferences("deviceNum", Context.MODE_PRIVATE);
        // The maker and the id are stored in the "deviceNum" preferences under KEY_COMPANY and
        // keyDeviceNum.
        waitFor("the maker", () -> Instrument.MAKER.equals(prefs.getString("KEY_COMPANY", null)));
        assertEquals(Instrument.ID, prefs.getString("keyDeviceNum", null));
        assertEquals("已连接", text(debug, R.id.text_connect_status));

        click(debug, R.id.btn_start);
        // The first reading from the stub is 1.20 m with channel 1 at 1480.
        waitFor("the first reading", () -> "1.20".equals(text(debug, R.id.text_deep)));
        assertEquals("1480", text(debug, R.id.text_channel_1));
        run("a deeper reading", () -> "1.30".equals(text(debug, R.id.text_deep)));

        // After the reset, depth reads 0.00 and channel 1 reads 1000.
        click(debug, R.id.btn_reset_sensor);
        waitFor("the reset", () -> "0.00".equals(text(debug, R.id.text_deep)));
        assertEquals("重置成功", lastToast());
        assertEquals("1000", text(debug, R.id.text_channel_1));

        // The bonded device is not the one connected, so losing it shows no dialog.
        linkLost(paired);
        assertEquals("", dialogText());
        // The discovered device is the connected one, so losing it shows the disconnect dialog.
        linkLost(found);
        assertEquals("远程蓝牙设备已经断开连接，请检查远程蓝牙设备是否还在工作", dialogText());
        close(debug);
        // Scans every live thread until none is a SendThread.
        waitFor("the command thread to end",
                () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof SendThread));
    }

    private static String text(DebugInstrumentActivityNew debug, int id) {
        return ((TextView) debug.findViewById(id)).getText().toString();
    }
}
