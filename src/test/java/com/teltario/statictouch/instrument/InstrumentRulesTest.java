/*
 * Checks rules of the instrument screens that the main walkthroughs do not cover. These include
 * how replies are parsed, declining the depth reset, and declining to go on with a hole that has
 * data. The online run starts only once the server has given a zid, and the readings must reach a
 * local stub server. A hole without saved parameters must be refused on both test screens. open()
 * builds the bridge screen straight from an intent and attaches the instrument stub.
 */
package com.teltario.statictouch.instrument;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.TestCrossBoardActivity;
import com.teltario.statictouch.activities.TestSingleAndDoubleBridgeActivity;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.stubs.UploadServer;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.ResponseParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InstrumentRulesTest extends InstrumentTestCase {

    @Test
    public void repliesAreParsedAsTheInstrumentSendsThem() {
        // Spaces around "=" are accepted, and missing fields are filled with zeros up to five
        // values.
        assertArrayEquals(new int[] {87, 12, 1480, 0, 0}, ResponseParser.parseIntArray("DATA = 87|12|1480"));
        assertEquals("20481", ResponseParser.extractValue("ID=20481"));
        // Replies may also use a colon, and extractValue handles both forms.
        assertTrue(ResponseParser.isColonFormat("ID:20481"));
        assertEquals("20481", ResponseParser.extractValue("ID:20481"));
        assertEquals("Teltario", ResponseParser.extractValueOrEmpty("CPY=Teltario"));
        // The literal text "null" gives an empty string.
        assertEquals("", ResponseParser.extractValueOrEmpty("null"));
    }

    /** Declining the reset keeps the depth the instrument reports. */
    @Test
    public void declinedResetKeepsTheInstrumentDepth() throws Exception {
        TestSingleAndDoubleBridgeActivity test = open(borehole("单桥", "1"));
        waitFor("the depth question", () -> dialogText().contains("是否将仪器记录深度重置为0m"));
        // Declining keeps the instrument's 1.20 m, so the first row is at 1.30 m, not 0.00.
        answer(android.R.id.button2);
        readInitialValue(test);
        click(test, R.id.btn_start);
        run("a row", () -> rows("试验数据/单桥/P---1.txt").size() > 0);
        assertEquals("1.30,0.04", rows("试验数据/单桥/P---1.txt").get(0));
    }

    /** A hole with data is offered to go on from its deepest point; declining closes the screen. */
    @Test
    public void declinedGoingOnClosesTheScreen() throws Exception {
        Drilling hole = borehole("单桥", "1");
        write("试验数据/单桥/P---1.txt", "0.00,0.00\n0.10,0.04\n");
        TestSingleAndDoubleBridgeActivity test = open(hole);
        // The deepest saved row is at 0.10 m, so that is the depth offered.
        waitFor("the offer to go on", () -> dialogText().startsWith("二次测量开始深度为:0.10M"));
        answer(android.R.id.button2);
        assertTrue(test.isFinishing());
    }

    /** Online, 开始试验 waits for the server's zid, then the readings reach the server under it; closing sends commandDesc 3. */
    @Test
    public void onlineTheStartWaitsForTheZidAndReadingsReachTheServer() throws Exception {
        UploadServer server = new UploadServer().start();
        try {
            // Points uploads at the stub server; the finally block clears these properties again.
            System.setProperty("statictouch.upload.host", "127.0.0.1");
            System.setProperty("statictouch.upload.port", String.valueOf(server.port()));
            UploadManager.getInstance().connect();
            // Waits for the connection attempt before forcing NetworkState below.
            awaitConnectAttempt();
            // Forces the network flags, so the screen runs in online mode.
            NetworkState.busy = true;
            NetworkState.connected = true;
            TestSingleAndDoubleBridgeActivity test = open(borehole("单桥", "1"));
            waitFor("the depth question", () -> dialogText().contains("是否将仪器记录深度重置为0m"));
            answer(android.R.id.button1);
            readInitialValue(test);
            click(test, R.id.btn_start);
            // The start toast appears only after the server has sent its zid.
            waitFor("the server's zid", () -> "开始试验成功".equals(lastToast()));
            // The first message to the server carries commandDesc 2.
            assertEquals(2, server.messages().get(0).get("commandDesc").getAsInt());
            run("readings on the server", () -> server.readings(1).size() >= 3);
            // Readings are stored under zid 1; the third of them is at depth 0.2.
            assertEquals("0.2", server.readings(1).get(2).get("deep").getAsString());
            // No reply may still be on its way when the screen closes.
            awaitLastReading(test);
            close(test);
            waitFor("commandDesc 3", () -> server.messages().stream().anyMatch(m -> m.has("commandDesc") && m.get("commandDesc").getAsInt() == 3));
        } finally {
            // Disconnects before stopping the server, and always clears the properties, even when
            // an assertion fails.
            UploadManager.getInstance().disconnect();
            server.stop();
            System.clearProperty("statictouch.upload.host");
            System.clearProperty("statictouch.upload.port");
        }
    }

    /**
     * A hole without saved parameters: both test screens say so, also for their buttons, and stay open without a
     * crash; recreated, as on turning the device, they keep one test fragment.
     */
    @Test
    public void holeWithoutParametersIsRefused() {
        // A hole with a project and number but no saved parameter file.
        Drilling hole = new Drilling();
        hole.setMProjectName("P");
        hole.setMDriNumber("9");
        for (String method : new String[] {"单桥", "十字板"}) {
            hole.setMTestMethod(method);
            // 单桥 opens the bridge screen; 十字板 opens the cross-board screen.
            Class<? extends Activity> screen = method.equals("单桥") ? TestSingleAndDoubleBridgeActivity.class : TestCrossBoardActivity.class;
            // The extra keys "blueDevice" and "dringlling" are spelled as the screens read them.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("blueDevice", device()).putExtra("dringlling", hole);
            ActivityController<? extends Activity> test = Robolectric.buildActivity(screen, intent).setup();
            assertEquals("请先设置钻孔参数", lastToast());
            // Clears the toast, so the next assertion can only pass on a new toast from the
            // button.
            ShadowToast.reset();
            click(test.get(), R.id.btn_read_init_value);
            assertEquals("请先设置钻孔参数", lastToast());
            test.recreate();
            // After recreate, exactly one fragment must remain, not a second copy.
            assertEquals(1, ((FragmentActivity) test.get()).getSupportFragmentManager().getFragments().size());
            close(test.get());
        }
    }

    /**
     * Skips the main grid and the Bluetooth list; the caller must save the borehole first for the
     * screen to accept it.
     */
    private static TestSingleAndDoubleBridgeActivity open(Drilling hole) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestSingleAndDoubleBridgeActivity.class)
                .putExtra("blueDevice", device()).putExtra("dringlling", hole);
        TestSingleAndDoubleBridgeActivity test = Robolectric.buildActivity(TestSingleAndDoubleBridgeActivity.class, intent).setup().get();
        attachInstrument(test);
        return test;
    }
}
