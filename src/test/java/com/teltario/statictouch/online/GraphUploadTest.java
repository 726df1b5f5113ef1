/*
 * Uploads a hole from the data viewer's upload button and checks what reaches UploadServer.
 * openHole builds a single-bridge hole, opens it from the hole list and stops the list screen. The
 * first test edits a row on tab 1 before uploading from tab 0, which shows that the upload sends
 * the saved values rather than the ones the hole was built with. The second test uploads a hole
 * with no rows and checks that the progress dialog is closed.
 */
package com.teltario.statictouch.online;

import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.DriListActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.ViewDataSingleAndDoubleBridgeActivity;
import com.teltario.statictouch.util.ProgressDialogUtils;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class GraphUploadTest extends OnlineTestCase {

    /** A single-bridge hole with the given rows, opened from the hole list on its graph tab. */
    private static ViewDataSingleAndDoubleBridgeActivity openHole(String... rows) throws Exception {
        singleBridgeBorehole("P", "H1", rows);
        MainActivity main = openMainWithNetworkUp();
        DriListActivity holes = openHoleList(main);
        tapRow(holes, R.id.swipe_target, 0);
        ViewDataSingleAndDoubleBridgeActivity viewer = next(holes, ViewDataSingleAndDoubleBridgeActivity.class);
        // Stops the hole list as the system would once the viewer covers it.
        covered(holes);
        idle();
        return viewer;
    }

    @Test
    public void graphTabUploadSendsTheRowsShown() throws Exception {
        ViewDataSingleAndDoubleBridgeActivity viewer = openHole("0.1,1.5", "0.2,1.75", "0.3,2.0");
        TabLayout tabs = viewer.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // Row index 2, built as 0.3,2.0, is saved with tip pressure 5.15, so the upload must send
        // 5.15 in place of 2.0.
        save(editRow(viewer, 2, "0.30", "5.15"), R.id.btn_save_single);
        tabs.getTabAt(0).select();
        click(viewer, R.id.btn_upload);
        // The toast is the completion signal the test can observe, so this polls for it.
        waitFor("the upload", () -> "上传完成".equals(lastToast()));
        List<JsonObject> sent = upload.messages();
        assertEquals(1, sent.get(0).get("commandDesc").getAsInt());
        List<JsonObject> rows = upload.readings(1);
        assertEquals(3, rows.size());
        assertEquals(1.75f, rows.get(1).get("tipPressure").getAsFloat(), 0f);
        assertEquals(5.15f, rows.get(2).get("tipPressure").getAsFloat(), 0f);
    }

    @Test
    public void graphTabUploadOfAHoleWithoutRowsEnds() throws Exception {
        ViewDataSingleAndDoubleBridgeActivity viewer = openHole();
        click(viewer, R.id.btn_upload);
        waitFor("the upload", () -> "上传完成".equals(lastToast()));
        // Even with zero rows the upload must finish and close its progress dialog.
        assertFalse(ProgressDialogUtils.isProgressShowing());
    }
}
