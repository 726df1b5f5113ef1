/*
 * Runs single- and double-bridge tests against the instrument stub, using the helpers of
 * InstrumentTestCase. A borehole and an alarm file are saved first; enterTest then reaches the
 * test screen, accepts the depth reset and reads the initial value. run() advances the main looper
 * so the timed polls go out until a condition holds. Each row read back from the hole's data file
 * is a depth followed by readings, all with two decimals.
 */
package com.teltario.statictouch.instrument;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.BlueListActivity;
import com.teltario.statictouch.activities.DriListActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.TestSingleAndDoubleBridgeActivity;
import com.teltario.statictouch.activities.TestTypeListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BridgeTestTest extends InstrumentTestCase {

    /** 进入试验 offline, then 单桥: one row per 0.1 m until the depth alarm pauses the test. */
    @Test
    public void singleBridgeRunsUntilTheDepthAlarm() throws Exception {
        borehole("单桥", "1");
        // Alarm order is ps, qc, fs, shear, deep; only the 0.5 m depth alarm is within reach.
        alarms("500", "500", "500", "500", "0.5");
        TestSingleAndDoubleBridgeActivity test = enterTest();
        click(test, R.id.btn_start);
        assertEquals("开始试验成功", lastToast());
        run("the depth alarm", () -> dialogText().startsWith("深度达到报警值了"));
        assertEquals("暂停试验成功", lastToast());
        List<String> rows = rows("试验数据/单桥/P---1.txt");
        // Rows are 0.10 m apart and the value rises 0.04 per row, until the row at 0.50 m sets off
        // the alarm.
        assertEquals(Arrays.asList("0.00,0.00", "0.10,0.04", "0.20,0.08", "0.30,0.12", "0.40,0.16", "0.50,0.20"), rows);
        // button2 declines going on, so no new rows may appear while time passes.
        answer(android.R.id.button2);
        letTimePass();
        assertEquals(rows, rows("试验数据/单桥/P---1.txt"));

        // This address is not the instrument's (…:55), so losing it must not raise a dialog.
        linkLost(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
        assertEquals("", dialogText());
        Fragment fragment = test.getSupportFragmentManager().getFragments().get(0);
        close(test);
        // Closing the screen must unregister its test fragment from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }

    /** 双桥: the side-wall alarm, going on past it, and the pause button. */
    @Test
    public void doubleBridgeGoesOnPastTheSideWallAlarmAndPauses() throws Exception {
        borehole("双桥", "2");
        // The side-wall alarm is 6; the depth alarm of 100 is out of reach.
        alarms("500", "500", "6", "500", "100");
        TestSingleAndDoubleBridgeActivity test = enterTest();
        click(test, R.id.btn_start);
        run("the side-wall alarm", () -> dialogText().startsWith("侧壁压力达到报警值了"));
        // fs rises 2 per row, reaching 6.00 at 0.30 m.
        assertEquals("0.30,0.12,6.00", last(rows("试验数据/双桥/P---2.txt")));
        // button1 goes on past the alarm.
        answer(android.R.id.button1);
        // Detaches the graph and puts it back at its old index; the test must keep writing rows
        // afterwards.
        View graph = test.findViewById(R.id.test_graph_view);
        ViewGroup parent = (ViewGroup) graph.getParent();
        int at = parent.indexOfChild(graph);
        parent.removeView(graph);
        parent.addView(graph, at);
        run("rows past the alarm", () -> rows("试验数据/双桥/P---2.txt").size() >= 6);
        // Row index 5 is at 0.50 m, with fs two rows on from 6.00, at 10.00.
        assertEquals("0.50,0.20,10.00", rows("试验数据/双桥/P---2.txt").get(5));
        // A second click on the start button pauses the test.
        click(test, R.id.btn_start);
        assertEquals("暂停试验成功", lastToast());
        List<String> paused = rows("试验数据/双桥/P---2.txt");
        letTimePass();
        assertEquals(paused, rows("试验数据/双桥/P---2.txt"));
    }

    /** 二次测量 of a listed hole goes on from its deepest point and appends to its file. */
    @Test
    public void retestGoesOnFromTheDeepestPoint() throws Exception {
        borehole("单桥", "1");
        // Existing rows reach 0.20 m, which is what the offer to go on must report.
        write("试验数据/单桥/P---1.txt", "0.00,0.00\n0.10,0.04\n0.20,0.08\n");
        MainActivity main = openMainAndClickGrid("二次测量");
        TestTypeListActivity types = next(main, TestTypeListActivity.class);
        tapRow(types, R.id.list_probe_list, 0);
        DriListActivity holes = next(types, DriListActivity.class);
        waitFor("the hole list", () -> ((ListView) holes.findViewById(R.id.swipe_target)).getCount() == 1);
        tapRow(holes, R.id.swipe_target, 0);
        TestSingleAndDoubleBridgeActivity test = next(pickPaired(holes), TestSingleAndDoubleBridgeActivity.class);
        attachInstrument(test);
        waitFor("the offer to go on", () -> dialogText().startsWith("二次测量开始深度为:0.20M"));
        answer(android.R.id.button1);
        waitFor("the depth set", () -> "设置深度成功".equals(lastToast()));
        readInitialValue(test);
        click(test, R.id.btn_start);
        run("new rows", () -> rows("试验数据/单桥/P---1.txt").size() >= 5);
        click(test, R.id.btn_start);
        // Depths go on from 0.20 m, while the readings start over at 0.04 and 0.08.
        assertEquals(Arrays.asList("0.00,0.00", "0.10,0.04", "0.20,0.08", "0.30,0.04", "0.40,0.08"),
                rows("试验数据/单桥/P---1.txt").subList(0, 5));
    }

    /** From the main grid's 进入试验 through the borehole dialog and the Bluetooth list; resets the depth and reads the initial value. */
    private static TestSingleAndDoubleBridgeActivity enterTest() throws Exception {
        MainActivity main = openMainAndClickGrid("进入试验");
        answer(R.id.btn_confirm);
        BlueListActivity list = pickPaired(main);
        TestSingleAndDoubleBridgeActivity test = next(list, TestSingleAndDoubleBridgeActivity.class);
        attachInstrument(test);
        // The instrument stub reports a recorded depth of 1.20 m.
        waitFor("the depth question", () -> dialogText().contains("仪器当前记录深度是:1.20m"));
        answer(android.R.id.button1);
        waitFor("the depth reset", () -> "设置深度成功".equals(lastToast()));
        readInitialValue(test);
        return test;
    }

    private static String last(List<String> rows) {
        // Returns an empty string for an empty list, so the assertion fails with a message instead
        // of an exception.
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
    }
}
