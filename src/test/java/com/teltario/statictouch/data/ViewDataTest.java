/*
 * Seeds test-data files and walks 查看数据 → test type → hole list → data screen. On the bridge
 * screens, the row-edit dialog must refuse non-numeric input and leave the file alone. A valid
 * edit must rewrite the file, refresh the table and give the graph a new row list, which the test
 * reads through reflection. The cross-board path adds a depth list and a confirm dialog, and its
 * graph keeps the largest shear stress.
 */
package com.teltario.statictouch.data;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.DriDeepListActivity;
import com.teltario.statictouch.activities.DriListActivity;
import com.teltario.statictouch.activities.TestTypeListActivity;
import com.teltario.statictouch.activities.ViewDataCrossBoardActivity;
import com.teltario.statictouch.activities.ViewDataSingleAndDoubleBridgeActivity;
import com.teltario.statictouch.widget.CrossboardTestGraphView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** 查看数据 → test type → holes with data → graph and table, where editing a row rewrites the file. */
public class ViewDataTest extends AppTestCase {

    @Test
    public void bridgeDataShowsInGraphAndTableAndEditsRewriteTheFile() throws Exception {
        // One file per type, so each hole list shows exactly one hole, as openHole asserts.
        write("试验数据/单桥/P---1.txt", "0.10,1.5000\n0.20,2.5000\n");
        write("试验数据/双桥/Q---2.txt", "0.10,1.5000,0.1000\n");
        TestTypeListActivity types = next(openMainAndClickGrid("查看数据"), TestTypeListActivity.class);

        ViewDataSingleAndDoubleBridgeActivity single = openHole(types, 0, ViewDataSingleAndDoubleBridgeActivity.class);
        List<?> shown = graphRows(single);
        assertEquals(2, shown.size());
        // "4,5" uses a comma, which is not a number, so the save is refused.
        save(editRow(single, 1, "0.30", "4,5"), R.id.btn_save_single);
        assertEquals("请输入数字", lastToast());
        save(editRow(single, 1, "0.30", "4"), R.id.btn_save_single);
        // Only row 1 changes: its depth becomes 0.30 and its value is written with four decimals;
        // row 0 is kept.
        assertEquals("0.10,1.5000\n0.30,4.0000\n", read("试验数据/单桥/P---1.txt"));
        // The table shows the same value with two decimals.
        assertEquals("4.00", cell(single, 1, R.id.text_channel_1));
        // The graph must hold a new list object, not the old one changed in place.
        assertNotSame(shown, graphRows(single));
        // The second graph row's "deep" field, read by reflection, now holds the edited 0.30.
        assertEquals(0.3f, ReflectionHelpers.getField(graphRows(single).get(1), "deep"), 0.001f);

        ViewDataSingleAndDoubleBridgeActivity pair = openHole(types, 1, ViewDataSingleAndDoubleBridgeActivity.class);
        assertEquals(1, graphRows(pair).size());
        // editRow fills depth and qc; fs sits in its own field of the double-bridge dialog and is
        // set below.
        Dialog dialog = editRow(pair, 0, "0.10", "2");
        ((TextView) dialog.findViewById(R.id.edit_fs)).setText("0,5");
        save(dialog, R.id.btn_save_double);
        assertEquals("请输入数字", lastToast());
        // After the refused save, the file still holds its original row.
        assertEquals("0.10,1.5000,0.1000\n", read("试验数据/双桥/Q---2.txt"));
        ((TextView) dialog.findViewById(R.id.edit_fs)).setText("0.5");
        save(dialog, R.id.btn_save_double);
        // qc and fs are both rewritten, each with four decimals.
        assertEquals("0.10,2.0000,0.5000\n", read("试验数据/双桥/Q---2.txt"));
        assertEquals("0.50", cell(pair, 0, R.id.text_channel_2));
    }

    @Test
    public void crossBoardDepthSoilGraphAndTable() throws Exception {
        // Cross-board files sit in a folder per hole and are named project---hole---soil---depth.
        write("试验数据/十字板/P---1/P---1---原状土---2.5.txt", "原状土,2.50,10,10.2000\n原状土,2.50,20,10.8000\n");
        TestTypeListActivity types = next(openMainAndClickGrid("查看数据"), TestTypeListActivity.class);
        DriDeepListActivity depths = openHole(types, 2, DriDeepListActivity.class);
        settle();
        ListView list = depths.findViewById(R.id.list_deep_list);
        // The depth list shows the depth taken from the file name, "2.5".
        assertEquals("2.5", list.getAdapter().getItem(0));
        tapRow(depths, R.id.list_deep_list, 0);
        answer(R.id.btn_confirm);
        ViewDataCrossBoardActivity view = next(depths, ViewDataCrossBoardActivity.class);
        settle();

        CrossboardTestGraphView graph = view.findViewById(R.id.test_graph_view);
        // 10.8 is the larger of the two shear values, 10.2 and 10.8.
        assertEquals(10.8f, graph.maxShearStress, 0.001f);
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(graph, "crossBoards")).size());
        // The third field takes only whole numbers: "15.5" is refused here, while "15" is accepted
        // below.
        save(editRow(view, 0, "15.5", "9.5"), R.id.btn_save_single);
        assertEquals("请输入数字", lastToast());
        save(editRow(view, 0, "15", "9.5"), R.id.btn_save_single);
        // Only row 0 is rewritten, with its shear value to four decimals.
        assertEquals("原状土,2.50,15,9.5000\n原状土,2.50,20,10.8000\n",
                read("试验数据/十字板/P---1/P---1---原状土---2.5.txt"));
    }

    /** Taps a test type and the first hole it lists, and opens the screen that hole leads to. */
    private static <T extends android.app.Activity> T openHole(TestTypeListActivity types, int type, Class<T> screen)
            throws Exception {
        // The test-type list uses the view id list_probe_list.
        tapRow(types, R.id.list_probe_list, type);
        DriListActivity holes = next(types, DriListActivity.class);
        settle();
        // Exactly one hole must be listed, so tapping row 0 picks the seeded hole.
        assertEquals(1, ((ListView) holes.findViewById(R.id.swipe_target)).getAdapter().getCount());
        tapRow(holes, R.id.swipe_target, 0);
        T opened = next(holes, screen);
        settle();
        return opened;
    }

    /**
     * Reflection reads singleBridges from the graph and, when that field is null, falls back to
     * doubleBridges, so one helper serves both screens.
     */
    private static List<?> graphRows(ViewDataSingleAndDoubleBridgeActivity screen) {
        View graph = screen.findViewById(R.id.test_graph_view);
        List<?> single = ReflectionHelpers.getField(graph, "singleBridges");
        return single != null ? single : (List<?>) ReflectionHelpers.getField(graph, "doubleBridges");
    }

    /**
     * Builds a fresh row view from the adapter, so the value can be read whether or not that row
     * is laid out on screen.
     */
    private static String cell(android.app.Activity screen, int row, int id) {
        ListView list = screen.findViewById(R.id.list_test_data);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
