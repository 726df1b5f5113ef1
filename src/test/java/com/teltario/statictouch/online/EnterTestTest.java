/*
 * Checks that 进入试验 in online mode, after both confirmations, does four things: it removes the
 * hole's old data file, sends the borehole to UploadServer with commandDesc 1, writes the returned
 * zid into the parameter file, and opens BlueListActivity with keyfromwhere set to entertest.
 */
package com.teltario.statictouch.online;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.BlueListActivity;
import com.teltario.statictouch.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class EnterTestTest extends OnlineTestCase {

    @Test
    public void onlineEnterClearsOldDataStoresZidAndOpensBluetooth() throws Exception {
        // The project name contains '&', so the test also checks that it comes through unchanged
        // in both the file names and the JSON.
        singleBridgeBorehole("一期&二期", "H1", "0.1,1.5");
        MainActivity main = openMainWithNetworkUp();
        clickGrid(main, "进入试验");
        answer(R.id.btn_confirm);
        // The second confirmation is an AlertDialog; its positive button starts the flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the Bluetooth list", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BlueListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("entertest", intent.getStringExtra("keyfromwhere"));
        assertFalse(dataFile("试验数据/单桥/一期&二期---H1.txt").exists());
        JsonObject borehole = upload.messages().get(0);
        assertEquals(1, borehole.get("commandDesc").getAsInt());
        assertEquals("H1", borehole.getAsJsonObject("data").get("mDriNumber").getAsString());
        assertEquals("一期&二期", borehole.getAsJsonObject("data").get("mProjectName").getAsString());
        // The zid is written only after the server replies, so this polls; the parameter file's
        // first line must change from zid：-1 to zid：1.
        waitFor("the zid in the parameter file", () -> read("参数/单桥/一期&二期---H1.txt").startsWith("zid：1\n"));
    }
}
