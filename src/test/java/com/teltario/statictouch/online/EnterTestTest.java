package com.teltario.statictouch.online;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.BlueListActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.upload.NetworkState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class EnterTestTest extends OnlineTestCase {

    @Test
    public void onlineEnterClearsOldDataStoresZidAndOpensBluetooth() throws Exception {
        singleBridgeBorehole("P", "H1", "0.1,1.5");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        networkUp();
        clickGrid(main, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the Bluetooth list", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BlueListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("entertest", intent.getStringExtra("keyfromwhere"));
        assertFalse(dataFile("试验数据/单桥/P---H1.txt").exists());
        JsonObject borehole = upload.messages().get(0);
        assertEquals(1, borehole.get("commandDesc").getAsInt());
        assertEquals("H1", borehole.getAsJsonObject("data").get("mDriNumber").getAsString());
        waitFor("the zid in the parameter file", () -> new String(Files.readAllBytes(
                dataFile("参数/单桥/P---H1.txt").toPath())).startsWith("zid：1\n"));
    }
}
