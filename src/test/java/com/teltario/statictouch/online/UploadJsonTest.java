/*
 * Builds one borehole, one double-bridge reading and one vane reading by hand, sends them through
 * UploadHelper over an UploadManager connection, and checks the JSON lines UploadServer receives.
 * The test fixes the envelope fields type, commandDesc and testMethod for each kind of line. It
 * also fixes how sendDrilling maps Drilling fields into data: the stored uid, the device and
 * company strings, and numeric text that does not parse.
 */
package com.teltario.statictouch.online;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.upload.UploadHelper;
import com.teltario.statictouch.upload.UploadManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The JSON lines the upload server receives, as UploadHelper builds them. */
public class UploadJsonTest extends OnlineTestCase {

    @Test
    public void boreholeAndReadingEnvelopes() throws Exception {
        // The uid 7 is stored first because the borehole line must carry it as data.user.uid.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putLong("keyUid", 7L).commit();
        UploadManager manager = UploadManager.getInstance();
        // No screen is opened here: the session is connected directly, and awaitConnectAttempt
        // waits for the attempt to finish.
        manager.connect();
        awaitConnectAttempt();
        Drilling hole = new Drilling();
        hole.setMProjectName("一期&二期");
        hole.setMDriNumber("H1");
        hole.setMTestMethod("双桥");
        // 'abc' and the empty string do not parse, and both arrive as 0; '1.5' arrives as 1.5.
        hole.setMEvelation("abc");
        hole.setMProbeQC("1.5");
        hole.setMProbeFS("");
        // The part after ':' or '=' is sent: ID:12345 arrives as deviceNum 12345, and CPY=Maker
        // arrives as company Maker with companyIdentifier 1.
        hole.setmDeviceNum("ID:12345");
        hole.setmCompany("CPY=Maker");
        // The last argument appears as commandDesc 2 in the envelope; the hole has no id yet, and
        // data.zid arrives as -1.
        UploadHelper.sendDrilling(manager, new Gson(), hole, 2);
        // The id set after the borehole is sent shows up as drilling.zid in both readings sent
        // later.
        hole.setId(9L);
        DoubleBridge row = new DoubleBridge();
        row.setDrilling(hole);
        row.setSideWallPressure(20f);
        row.setFirstValue(true);
        // A double-bridge reading goes out with type 1, commandDesc -1 and testMethod 1; the vane
        // reading below uses testMethod 2 and has no commandDesc.
        UploadHelper.sendDoubleBridge(manager, row);
        CrossBoard vane = new CrossBoard();
        vane.setDrilling(hole);
        vane.setSoilType("原状土");
        vane.setTime(30L);
        UploadHelper.sendCrossBoard(manager, new Gson(), vane);
        // Lines arrive asynchronously, so the test waits until all three have been received.
        waitFor("three lines", () -> upload.messages().size() == 3);

        List<JsonObject> sent = upload.messages();
        JsonObject borehole = sent.get(0);
        assertEquals("{\"type\":0,\"commandDesc\":2,\"testMethod\":1}", envelope(borehole));
        JsonObject data = borehole.getAsJsonObject("data");
        assertEquals(-1, data.get("zid").getAsLong());
        assertEquals(7, data.getAsJsonObject("user").get("uid").getAsLong());
        assertEquals("12345", data.get("deviceNum").getAsString());
        assertEquals(1, data.get("companyIdentifier").getAsInt());
        assertEquals("Maker", data.get("company").getAsString());
        assertEquals(0f, data.get("mEvelation").getAsFloat(), 0f);
        assertEquals(1.5f, data.get("mProbeQC").getAsFloat(), 0f);
        assertEquals(0f, data.get("mProbeFS").getAsFloat(), 0f);
        assertEquals("一期&二期", data.get("mProjectName").getAsString());

        JsonObject reading = sent.get(1);
        assertEquals("{\"type\":1,\"commandDesc\":-1,\"testMethod\":1}", envelope(reading));
        assertEquals(20f, reading.getAsJsonObject("data").get("sideWallPressure").getAsFloat(), 0f);
        // firstValue is sent under the key isFirstValue.
        assertEquals(true, reading.getAsJsonObject("data").get("isFirstValue").getAsBoolean());
        assertEquals(9, reading.getAsJsonObject("data").getAsJsonObject("drilling").get("zid").getAsLong());

        JsonObject cross = sent.get(2);
        assertEquals("{\"type\":1,\"testMethod\":2}", envelope(cross));
        assertEquals("原状土", cross.getAsJsonObject("data").get("soilType").getAsString());
        assertEquals(30, cross.getAsJsonObject("data").get("time").getAsLong());
        assertEquals(9, cross.getAsJsonObject("data").getAsJsonObject("drilling").get("zid").getAsLong());
    }

    /** The envelope without its data, keys in a fixed order. */
    private static String envelope(JsonObject line) {
        // Copying the known keys in a fixed order gives a stable string to compare, whatever order
        // the line used; a missing key, such as commandDesc on the vane line, is left out.
        JsonObject head = new JsonObject();
        for (String key : new String[]{"type", "commandDesc", "testMethod"}) {
            if (line.has(key)) {
                head.add(key, line.get(key));
            }
        }
        // Each line checked this way must also carry a data value that is not JSON null.
        assertFalse(line.get("data").isJsonNull());
        return head.toString();
    }
}
