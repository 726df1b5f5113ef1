/*
 * Opens the probe-type list and runs one scenario in each of the three probe editors through
 * editor(). Each editor adds two rows, is refused for a blank row and then for a non-numeric
 * coefficient, saves both rows, and deletes one. After each save and delete, the file is compared
 * with text built by lines().
 */
package com.teltario.statictouch.data;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.ProbeInfoCrossBoardActivity;
import com.teltario.statictouch.activities.ProbeInfoDoubleBridgeActivity;
import com.teltario.statictouch.activities.ProbeInfoSingleBridgeActivity;
import com.teltario.statictouch.activities.ProbeTypeListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** 探头信息 → the probe types → each editor adds, checks, saves and deletes rows. */
public class ProbeInfoTest extends AppTestCase {

    @Test
    public void eachEditorSavesChecksAndDeletesRows() throws Exception {
        ProbeTypeListActivity types = next(openMainAndClickGrid("探头信息"), ProbeTypeListActivity.class);
        // List positions 0, 1 and 2 lead to the single-bridge, double-bridge and cross-board
        // editors, and each key array follows its file's field order.
        editor(types, 0, ProbeInfoSingleBridgeActivity.class, "单桥探头.txt",
                new String[]{"探头编号", "系数ps"}, new String[]{"S1", "1.5"}, new String[]{"S2", "2"});
        editor(types, 1, ProbeInfoDoubleBridgeActivity.class, "双桥探头.txt",
                new String[]{"探头编号", "系数qc", "系数fs"}, new String[]{"D1", "1.1", "0.2"}, new String[]{"D2", "3", "4"});
        editor(types, 2, ProbeInfoCrossBoardActivity.class, "十字板探头.txt",
                new String[]{"探头编号", "板头系数"}, new String[]{"C1", "7.5"}, new String[]{"C2", "8"});
    }

    private void editor(ProbeTypeListActivity types, int position, Class<? extends Activity> type, String file,
                        String[] keys, String[] first, String[] second) throws Exception {
        tapRow(types, R.id.list_probe_list, position);
        Activity editor = next(types, type);
        // Two clicks add two empty rows. Data rows start at table index 1: fill writes rows 1 and
        // 2, and after one delete the table still has two children.
        click(editor, R.id.btn_create);
        click(editor, R.id.btn_create);
        fill(editor, 1, first);
        click(editor, R.id.btn_save);
        // Row 2 is still blank, so saving is refused.
        assertEquals("您有数据忘记填写了", lastToast());

        // The clone keeps the caller's second array intact for the valid save below.
        String[] notNumber = second.clone();
        notNumber[1] = "x";
        fill(editor, 2, notNumber);
        click(editor, R.id.btn_save);
        assertEquals("请在系数中输入数字...", lastToast());

        fill(editor, 2, second);
        click(editor, R.id.btn_save);
        settle();
        assertEquals("保存成功", lastToast());
        // The file holds both rows in table order, each as key：value lines.
        assertEquals(lines(keys, first) + lines(keys, second), read("探头信息/" + file));

        // Deleting leaves only the first row, both in the file and in the table.
        click(editor, R.id.btn_detete);
        settle();
        assertEquals(lines(keys, first), read("探头信息/" + file));
        assertEquals(2, ((TableLayout) editor.findViewById(R.id.tab_layout)).getChildCount());
    }

    /**
     * Within a row, value i goes to the view tagged i+1, so tags "1", "2", … must follow the order
     * of the keys.
     */
    private static void fill(Activity editor, int row, String[] values) {
        TableLayout table = editor.findViewById(R.id.tab_layout);
        for (int i = 0; i < values.length; i++) {
            ((TextView) table.getChildAt(row).findViewWithTag(String.valueOf(i + 1))).setText(values[i]);
        }
    }

    /**
     * For example, keys {探头编号, 系数ps} with values {S1, 1.5} give "探头编号：S1\n系数ps：1.5\n", with a
     * full-width colon.
     */
    private static String lines(String[] keys, String[] values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            text.append(keys[i]).append('：').append(values[i]).append('\n');
        }
        return text.toString();
    }
}
