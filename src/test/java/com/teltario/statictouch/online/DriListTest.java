/*
 * Drives the hole list's long-press context menu for one single-bridge borehole with two rows, and
 * checks each of its three actions. Upload sends messages to UploadServer, export writes an RTF
 * report under word/ and offers it through a share chooser, and share offers the raw data file.
 * Each test builds the borehole, opens MainActivity with the network up and opens the hole list,
 * all through longPressFirstHole; offered then waits for the chooser intent and unwraps it.
 */
package com.teltario.statictouch.online;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.DriListActivity;
import com.teltario.statictouch.activities.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriListTest extends OnlineTestCase {

    /** Long-presses the first hole and picks a menu item: 0 上传, 1 分享, 2 输出word. */
    private DriListActivity longPressFirstHole(int menuItem) throws Exception {
        // Two rows of depth then tip pressure; the upload test reads 1.75 back as the second row's
        // tipPressure.
        singleBridgeBorehole("P", "H1", "0.1,1.5", "0.2,1.75");
        MainActivity main = openMainWithNetworkUp();
        DriListActivity holes = openHoleList(main);
        ListView list = (ListView) holes.findViewById(R.id.swipe_target);
        // Calls the listener directly with position 0, so the context menu targets the first hole
        // before the item is picked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        holes.onContextItemSelected(new RoboMenuItem(menuItem));
        idle();
        return holes;
    }

    private static Intent offered(DriListActivity holes) throws Exception {
        // The chooser is started asynchronously, so this polls until a start is recorded; peek
        // leaves it in place for the get below.
        waitFor("the share chooser", () -> shadowOf(holes).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(holes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void uploadSendsBoreholeThenRowsThenEnd() throws Exception {
        longPressFirstHole(0);
        // Waits for four messages; the first must carry commandDesc 1 and the last commandDesc 3
        // with zid 1.
        waitFor("the closing borehole", () -> upload.messages().size() == 4);
        List<JsonObject> sent = upload.messages();
        assertEquals(1, sent.get(0).get("commandDesc").getAsInt());
        assertEquals(3, sent.get(3).get("commandDesc").getAsInt());
        assertEquals(1, sent.get(3).getAsJsonObject("data").get("zid").getAsLong());
        List<JsonObject> rows = upload.readings(1);
        assertEquals(2, rows.size());
        assertEquals(1.75f, rows.get(1).get("tipPressure").getAsFloat(), 0f);
        assertEquals("上传完成", lastToast());
    }

    @Test
    public void wordReportIsSavedAndOffered() throws Exception {
        DriListActivity holes = longPressFirstHole(2);
        Intent send = offered(holes);
        File doc = dataFile("word/P---H1.doc");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(doc), send.getParcelableExtra(Intent.EXTRA_STREAM));
        String rtf = read("word/P---H1.doc");
        // The .doc file holds RTF text; the check looks for the second row's cells 0.2 and 1.75
        // side by side in one table row.
        assertTrue(rtf, rtf.startsWith("{\\rtf1") && rtf.contains("\\intbl 0.2\\cell\\pard\\intbl 1.75\\cell"));
    }

    @Test
    public void shareOffersTheDataFile() throws Exception {
        Intent send = offered(longPressFirstHole(1));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(dataFile("试验数据/单桥/P---H1.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
